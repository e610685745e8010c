package com.yy.booster.httz.example

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.interfaces.ReportEvent
import com.yy.booster.httz.strategy.ReportStrategy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: an app's part, with Robolectric as its Android host. Run it with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class YocksExample {
    @Test
    fun run() {
        val arrived = CountDownLatch(2)
        YocksMonitor.reportStrategy = ReportStrategy.Builder()
            .canReport(true)
            .setYypWhiteListHost("""{"12":["3|5","4|5"]}""")
            .build()
        YocksMonitor.iYocksReport = object : IYocksReport {
            override val channelId = "example-channel"
            override val currentNetType = "wifi"
            override val currentPage = "RoomPage"
            override val currentLocalIP: String? = "127.0.0.1"

            override fun report(event: ReportEvent, detailMap: Map<String, Any>) {
                println("report ${event.name} on ${Thread.currentThread().name}: ${detailMap.toSortedMap()}")
                arrived.countDown()
            }
        }
        YocksMonitor.markBusiness("live-room")

        val factory = YYpEventFactory.getInstance()
        // Service type 99 is not whitelisted and needyyp is false: this call is not reported. Tasks run in
        // order, so a report of it would come before the two below.
        factory.create(99, 1, 1, "call-not-listed").apply { onRequest(1, 1, 64L); onResponse(1, 1, 512L) }
        factory.create(12, 5, 3, "call-answered").apply { onRequest(5, 3, 128L); onResponse(5, 3, 2048L) }
        factory.create(12, 5, 4, "call-failed").apply { onRequest(5, 4, 256L); onFailed(5, 4, 504, "timeout") }

        println(if (arrived.await(10, TimeUnit.SECONDS)) "both reports arrived" else "reports missing")
    }
}
