package com.lanrato.riversdk.request

/** Outcome of one request on an API host, for the host failover's bookkeeping. */
class RequestResult(val host: String?, val excludedHost: String?, val isSuccess: Boolean)
