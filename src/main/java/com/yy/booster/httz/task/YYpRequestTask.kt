package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

/**
 * Start of a YYP call: hands itself to the call's handlers, which keep it until the response or failure.
 */
class YYpRequestTask(min: Int, max: Int, val byteCount: Long) : BaseTask() {
    // Private fields: a var's own setter would clash with the chainable setCurrentNet and the others.
    private var net = ""
    private var page = ""
    private var ips: String? = null

    val currentNet: String get() = net
    val currentPage: String get() = page
    val localIps: String? get() = ips

    fun setCurrentNet(currentNet: String): YYpRequestTask {
        net = currentNet
        return this
    }

    fun setCurrentPage(currentPage: String): YYpRequestTask {
        page = currentPage
        return this
    }

    fun setLocalIps(localIps: String?): YYpRequestTask {
        ips = localIps
        return this
    }

    override fun execute() {
        YYpEventFactory.eventHandleListenerMap[traceIdL ?: return]?.forEach { it.onRequest(this) }
    }
}
