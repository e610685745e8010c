package com.yy.booster.httz.task

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.ReportEvent

/**
 * A finished report: hands it to the app's IYocksReport, or drops it when none is set.
 */
class ReportTask(traceIdL: Long?, private val event: ReportEvent, private val detailMap: Map<String, Any>) :
    BaseTask(traceIdL) {
    override fun execute() {
        YocksMonitor.iYocksReport?.report(event, detailMap)
    }
}
