package com.yy.booster.httz.interfaces

/**
 * The app's side: the app implements it and hands it in through YocksMonitor.iYocksReport.
 */
interface IYocksReport {
    val channelId: String

    val currentNetType: String

    val currentPage: String

    val currentLocalIP: String?

    /**
     * Receives each finished report, on the monitor's handler thread.
     */
    fun report(event: ReportEvent, detailMap: Map<String, Any>)
}
