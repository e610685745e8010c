package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

/**
 * Start of a YYP call: hands itself to the call's handlers, which keep it until the response or failure.
 */
class YYpRequestTask(min: Int, max: Int, val byteCount: Long) : BaseTask() {
    var currentNet = ""
        private set
    var currentPage = ""
        private set
    var localIps: String? = null
        private set

    fun setCurrentNet(currentNet: String): YYpRequestTask {
        this.currentNet = currentNet
        return this
    }

    fun setCurrentPage(currentPage: String): YYpRequestTask {
        this.currentPage = currentPage
        return this
    }

    fun setLocalIps(localIps: String?): YYpRequestTask {
        this.localIps = localIps
        return this
    }

    override fun execute() {
        YYpEventFactory.eventHandleListenerMap[traceIdL ?: return]?.forEach { it.onRequest(this) }
    }
}
