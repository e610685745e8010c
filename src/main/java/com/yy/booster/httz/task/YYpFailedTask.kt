package com.yy.booster.httz.task

import com.yy.booster.httz.factory.YYpEventFactory

/**
 * Failure of a YYP call: ends the call, so its handlers are removed as they get it.
 */
class YYpFailedTask(min: Int, max: Int, val code: Int, msg: String) : BaseTask() {
    override fun execute() {
        YYpEventFactory.eventHandleListenerMap.remove(traceIdL ?: return)?.forEach { it.onFailed(this) }
    }
}
