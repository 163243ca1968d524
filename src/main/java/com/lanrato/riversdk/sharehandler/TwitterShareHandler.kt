package com.lanrato.riversdk.sharehandler

/**
 * Twitter share through its app.
 */
class TwitterShareHandler : AppShareHandler("com.twitter.android")
