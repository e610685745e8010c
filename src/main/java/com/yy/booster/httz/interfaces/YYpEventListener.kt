/*
 * Base class for YYp request, response and failure callbacks; each callback has an empty default
 * body, so subclasses override only what they need. factory wraps an existing listener in a
 * Factory whose create ignores its arguments and always returns that same instance.
 */
package com.yy.booster.httz.interfaces

abstract class YYpEventListener(val traceIds: String) {

    interface Factory {
        fun create(srvType: Int, min: Int, max: Int, traceIds: String): YYpEventListener
    }

    fun factory(listener: YYpEventListener): Factory {
        return object : Factory {
            override fun create(srvType: Int, min: Int, max: Int, traceIds: String): YYpEventListener {
                return listener
            }
        }
    }

    open fun onRequest(min: Int, max: Int, byteCount: Long) {}

    open fun onResponse(min: Int, max: Int, byteCount: Long) {}

    open fun onFailed(min: Int, max: Int, code: Int, msg: String) {}

    companion object {
        /**
         * Shared listener whose callbacks all do nothing.
         */
        val EMPTY: YYpEventListener = object : YYpEventListener("trace-id-empty") {}
    }
}
