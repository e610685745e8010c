/*
 * Turns YYp request, response and failure events into monitoring reports. onRequest stores the
 * latest request task, and onResponse or onFailed later reads its byte count, event time, page,
 * network and local IPs to fill a detail map. Each report is sent only if
 * ReportStrategyControl.canYypReport accepts srvType and a "max|min" string, and is then queued on
 * YocksMonitor. onRequest must run before the outcome callback, or the zeroed placeholder request
 * is used.
 */
package com.yy.booster.httz.interfaces

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.strategy.ReportStrategyControl
import com.yy.booster.httz.task.ReportTask
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask

class YYpEventHandleListenerImpl(private val srvType: Int,
                                 private val min: Int,
                                 private val max: Int,
                                 private val traceIds: String) : IYYpEventHandleListener {
    /**
     * Placeholder until onRequest is called; with it the request size reads 0 and the duration
     * equals the outcome's event time minus 0.
     */
    private var requestTask = YYpRequestTask(0, 0, 0L)

    override fun onRequest(requestTask: YYpRequestTask) {
        this.requestTask = requestTask
    }

    override fun onResponse(responseTask: YYpResponseTask) {
        // With max = 3 and min = 7 this gives "3|7"; the same string is used for the whitelist
        // check and as the URL field.
        val uri = "$max|$min"
        if (ReportStrategyControl.canYypReport(srvType, uri)) {
            val detailMap = HashMap<String, Any>()
            detailMap[REQUEST_SIZE] = requestTask.byteCount.toString()
            // Duration is the gap between the two event times, e.g. 1500 - 1200 gives "300".
            detailMap[TOTAL_DUR] = (responseTask.eventTime - requestTask.eventTime).toString()
            // A response is always recorded with status "200"; only this path adds the response
            // size.
            detailMap[STATUS_CODE] = "200"
            detailMap[TRACE_ID] = traceIds
            detailMap[RESPONSE_SIZE] = responseTask.byteCount.toString()
            detailMap[URL] = uri
            detailMap[PROTYPE] = ReportEvent.yyp.name
            detailMap[PROMED] = srvType.toString()
            detailMap[SDK_VER] = "1.0.5.9-202110291015"
            detailMap[CUR_PAGE] = requestTask.currentPage
            detailMap[NET_TYPE] = requestTask.currentNet
            detailMap[IP_OUT] = requestTask.localIps.toString()
            detailMap[CHANNELID] = YocksMonitor.iYocksReport?.channelId ?: ""
            detailMap[BUSINESS] = YocksMonitor.business
            YocksMonitor.enqueue(ReportTask(responseTask.traceIdL, ReportEvent.yyp, detailMap))
        }
    }

    override fun onFailed(failedTask: YYpFailedTask) {
        val uri = "$max|$min"
        if (ReportStrategyControl.canYypReport(srvType, uri)) {
            val detailMap = HashMap<String, Any>()
            detailMap[REQUEST_SIZE] = requestTask.byteCount.toString()
            detailMap[TOTAL_DUR] = (failedTask.eventTime - requestTask.eventTime).toString()
            // The failure path reports the failure's own code instead of "200" and has no response
            // size entry.
            detailMap[STATUS_CODE] = failedTask.code.toString()
            detailMap[TRACE_ID] = traceIds
            detailMap[URL] = uri
            detailMap[PROTYPE] = ReportEvent.yyp.name
            detailMap[PROMED] = srvType.toString()
            detailMap[SDK_VER] = "1.0.5.9-202110291015"
            detailMap[CUR_PAGE] = requestTask.currentPage
            detailMap[NET_TYPE] = requestTask.currentNet
            detailMap[IP_OUT] = requestTask.localIps.toString()
            detailMap[CHANNELID] = YocksMonitor.iYocksReport?.channelId ?: ""
            detailMap[BUSINESS] = YocksMonitor.business
            YocksMonitor.enqueue(ReportTask(failedTask.traceIdL, ReportEvent.yyp, detailMap))
        }
    }


}
