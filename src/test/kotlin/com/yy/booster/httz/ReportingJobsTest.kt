/*
 * Drives whole calls through YYpEventFactory listeners as an app would, then checks what
 * RecordingReport receives. The checks cover the report fields, gating by strategy, whitelist and
 * needyyp, the app's tags, registered handlers and the empty listener. Listener calls reach the
 * report only through the monitor thread, so each check first waits in report.next(). Tasks run in
 * order, so when a whitelisted barrier call is the next report, the calls made before it produced
 * no report.
 */
package com.yy.booster.httz

import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.interfaces.*
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2, 3, 4, 5, 7 and 9 of JOBS.md, as an app drives them, on the monitor's own thread. */
@RunWith(RobolectricTestRunner::class)
class ReportingJobsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh queue, and
     * setUp installs it.
     */
    private val report = RecordingReport()
    private val factory = YYpEventFactory.getInstance()

    @Before
    fun setUp() {
        YocksMonitor.iYocksReport = report
        // Each test starts with reporting on, needyyp off and only pair 3|5 of service type 12
        // whitelisted.
        YocksMonitor.reportStrategy = strategy(needyyp = false)
    }

    private fun strategy(canReport: Boolean = true, needyyp: Boolean) = ReportStrategy.Builder()
        .canReport(canReport).needyyp(needyyp).setYypWhiteListHost("""{"12":["3|5"]}""").build()

    /** A whitelisted call answered at once; its report shows that the calls before it made none. */
    private fun answeredCall(): Map<String, Any> {
        // The assert fails if the report of an earlier call is still queued ahead of the barrier.
        factory.create(12, 5, 3, "barrier").apply { onRequest(5, 3, 1L); onResponse(5, 3, 1L) }
        return report.next().also { assertEquals("barrier", it[TRACE_ID]) }
    }

    @Test
    fun successfulCallIsReported() {
        val start = System.currentTimeMillis()
        val listener = factory.create(12, 5, 3, "trace-ok")
        listener.onRequest(5, 3, 120L)
        Thread.sleep(100)
        listener.onResponse(5, 3, 480L)
        val map = report.next()
        val elapsed = System.currentTimeMillis() - start

        // Sizes and status arrive as strings, and an answered call reports 200. For create(12, 5,
        // 3), url is the max|min pair "3|5" and proMed is the service type "12".
        assertEquals("120", map[REQUEST_SIZE])
        assertEquals("480", map[RESPONSE_SIZE])
        assertEquals("200", map[STATUS_CODE])
        assertEquals("trace-ok", map[TRACE_ID])
        assertEquals("3|5", map[URL])
        assertEquals(ReportEvent.yyp.name, map[PROTYPE])
        assertEquals("12", map[PROMED])
        assertEquals("1.0.5.9-202110291015", map[SDK_VER])
        // start is taken before the request, so the duration must lie between 50, which is below
        // the 100 ms sleep, and the time measured around the whole call.
        assertTrue("duration ${map[TOTAL_DUR]}", map[TOTAL_DUR].toString().toLong() in 50..elapsed)
    }

    @Test
    fun failedCallIsReportedWithItsCode() {
        val listener = factory.create(12, 5, 3, "trace-fail")
        listener.onRequest(5, 3, 64L)
        listener.onFailed(5, 3, 408, "timeout")
        val map = report.next()

        // A failure reports its own code as the status and keeps the request size, but carries no
        // response size.
        assertEquals("408", map[STATUS_CODE])
        assertEquals("64", map[REQUEST_SIZE])
        assertEquals("trace-fail", map[TRACE_ID])
        assertFalse(map.containsKey(RESPONSE_SIZE))
        assertTrue(map[TOTAL_DUR].toString().toLong() >= 0)
    }

    @Test
    fun reportsAreGatedByStrategyAndWhitelist() {
        // With no strategy, or with canReport false even when needyyp is on, create returns the
        // shared EMPTY listener.
        YocksMonitor.reportStrategy = null
        assertSame(YYpEventListener.EMPTY, factory.create(12, 5, 3, "no-strategy"))
        YocksMonitor.reportStrategy = strategy(canReport = false, needyyp = true)
        assertSame(YYpEventListener.EMPTY, factory.create(12, 5, 3, "cannot-report"))

        YocksMonitor.reportStrategy = strategy(needyyp = false)
        // This call's pair is 3|6, which is not whitelisted, and needyyp is off, so the barrier
        // must be the next report.
        factory.create(12, 6, 3, "not-listed").apply { onRequest(6, 3, 1L); onResponse(6, 3, 1L) }
        answeredCall()

        YocksMonitor.reportStrategy = strategy(needyyp = true)
        // With needyyp on, the same unlisted pair is reported, here through a failure.
        factory.create(12, 6, 3, "needyyp").apply { onRequest(6, 3, 1L); onFailed(6, 3, 500, "") }
        assertEquals("needyyp", report.next()[TRACE_ID])
    }

    @Test
    fun registeredHandlerGetsEveryTask() {
        val tasks = LinkedBlockingQueue<Any>()
        // The fetched handler gets each call's request and then its response or failure, in call
        // order. The usual reports for a and b still follow.
        YYpEventFactory.registerEventListener(object : IYYpEventFetcher {
            override fun fetch(srvType: Int, min: Int, max: Int, traceIds: String) =
                object : IYYpEventHandleListener {
                    override fun onRequest(requestTask: YYpRequestTask) { tasks.put(requestTask) }
                    override fun onResponse(responseTask: YYpResponseTask) { tasks.put(responseTask) }
                    override fun onFailed(failedTask: YYpFailedTask) { tasks.put(failedTask) }
                }
        })
        factory.create(12, 5, 3, "a").apply { onRequest(5, 3, 10L); onResponse(5, 3, 20L) }
        factory.create(12, 5, 3, "b").apply { onRequest(5, 3, 30L); onFailed(5, 3, 404, "gone") }

        // Each poll waits up to 10 s. A missing task yields null, and the cast below then fails.
        val received = List(4) { tasks.poll(10, TimeUnit.SECONDS) }
        assertEquals(10L, (received[0] as YYpRequestTask).byteCount)
        assertEquals(20L, (received[1] as YYpResponseTask).byteCount)
        assertEquals(30L, (received[2] as YYpRequestTask).byteCount)
        assertEquals(404, (received[3] as YYpFailedTask).code)
        assertEquals(listOf("a", "b"), List(2) { report.next()[TRACE_ID] })
    }

    @Test
    fun reportsCarryTheAppsTags() {
        // The business set here appears in the next report, together with the channel, net type,
        // page and local IP taken from RecordingReport.
        YocksMonitor.markBusiness("gift")
        val map = answeredCall()

        assertEquals("channel-7", map[CHANNELID])
        assertEquals("wifi", map[NET_TYPE])
        assertEquals("LivePage", map[CUR_PAGE])
        assertEquals("local-ip", map[IP_OUT])
        assertEquals("gift", map[BUSINESS])
    }

    @Test
    fun sharedListenerFactoryAndEmptyListener() {
        val shared = factory.create(12, 5, 3, "shared")
        // The returned factory gives back the same listener from create, whatever the service
        // type, range or trace id.
        val sharedFactory = YYpEventListener.EMPTY.factory(shared)
        assertSame(shared, sharedFactory.create(1, 2, 3, "x"))
        assertSame(shared, sharedFactory.create(4, 5, 6, "y"))

        // EMPTY accepts every call but reports nothing, so the barrier must be the next report.
        YYpEventListener.EMPTY.apply { onRequest(5, 3, 1L); onResponse(5, 3, 1L); onFailed(5, 3, 1, "") }
        answeredCall()
    }
}
