package com.yy.booster.httz.interfaces

import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask

/**
 * Per-call handler. The monitor thread hands it the call's request task, then its response or failure task.
 */
interface IYYpEventHandleListener {
    fun onRequest(requestTask: YYpRequestTask)

    fun onResponse(responseTask: YYpResponseTask)

    fun onFailed(failedTask: YYpFailedTask)
}
