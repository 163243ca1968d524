package com.lanrato.riversdk.sharehandler

/**
 * Kakao share through its app.
 */
class KakaoShareHandler : AppShareHandler("com.kakao.talk")
