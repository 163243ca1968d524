package com.lanrato.riversdk.sharehandler

/**
 * Facebook share through its app.
 */
class FacebookShareHandler : AppShareHandler("com.facebook.katana")
