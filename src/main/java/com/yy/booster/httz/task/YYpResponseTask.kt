package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

/**
 * Answer of a YYP call: ends the call, so its handlers are removed as they get it.
 */
class YYpResponseTask(min: Int, max: Int, val byteCount: Long) : BaseTask() {
    override fun execute() {
        YYpEventFactory.eventHandleListenerMap.remove(traceIdL ?: return)?.forEach { it.onResponse(this) }
    }
}
