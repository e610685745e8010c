/*
 * Lets a test thread wait for reports delivered on the monitor thread: report records the calling
 * thread and queues the event with its map, and next blocks for the oldest one.
 */
package com.yy.booster.httz

import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.interfaces.ReportEvent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull

/**
 * The test's own IYocksReport: tags of its own, and a queue of the reports it receives.
 */
class RecordingReport : IYocksReport {
    override val channelId = "channel-7"
    override val currentNetType = "wifi"
    override val currentPage = "LivePage"
    override val currentLocalIP: String? = "local-ip"

    val reports = LinkedBlockingQueue<Pair<ReportEvent, Map<String, Any>>>()
    /**
     * Volatile because the monitor thread writes it and the test thread reads it.
     */
    @Volatile var lastThread: Thread? = null

    override fun report(event: ReportEvent, detailMap: Map<String, Any>) {
        lastThread = Thread.currentThread()
        reports.put(event to detailMap)
    }

    /**
     * Returns maps in arrival order. assertNotNull throws when poll times out with null, so the !!
     * is reached only with a report.
     */
    fun next(): Map<String, Any> {
        val report = reports.poll(10, TimeUnit.SECONDS)
        assertNotNull("no report arrived", report)
        return report!!.second
    }
}
