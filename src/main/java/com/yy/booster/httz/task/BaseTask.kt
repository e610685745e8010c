package com.yy.booster.httz.task

/**
 * A unit of work for YocksMonitor.enqueue. It runs on the monitor's handler thread, which stamps its event time.
 */
abstract class BaseTask(traceIdL: Long? = null) : Runnable {
    var traceIdL: Long? = traceIdL
        private set
    var traceIdS: String? = null
        private set

    /**
     * Time in ms at which the task ran; 0 until then.
     */
    var eventTime: Long = 0
        private set

    fun setTraceIdL(traceIdL: Long): BaseTask {
        this.traceIdL = traceIdL
        return this
    }

    fun setTraceIdS(traceIdS: String): BaseTask {
        this.traceIdS = traceIdS
        return this
    }

    override fun run() {
        eventTime = System.currentTimeMillis()
        execute()
    }

    protected abstract fun execute()
}
