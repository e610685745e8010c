package com.yy.booster.httz.interfaces

/**
 * Gives the handler of one call; YYpEventFactory asks each registered fetcher once per created listener.
 */
interface IYYpEventFetcher {
    fun fetch(srvType: Int, min: Int, max: Int, traceIds: String): IYYpEventHandleListener
}
