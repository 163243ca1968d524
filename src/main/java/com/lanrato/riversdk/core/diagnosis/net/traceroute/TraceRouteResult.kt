/*
 * Carries a traceroute outcome as a mutable code and message pair.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

data class TraceRouteResult (var code:Int,var message:String) {
    companion object {
        /**
         * Returns a new object each call, starting at code -1 with an empty message.
         */
        fun instance ():TraceRouteResult {
            return TraceRouteResult(-1,"");
        }
    }
}
