/*
 * Checks which thread the monitor's tasks run on: the test expects initHandler to pass over null,
 * start the first thread it is given and leave a later one unstarted. The test also expects a
 * report to arrive on that first thread.
 */
package com.yy.booster.httz

import android.os.HandlerThread
import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.strategy.ReportStrategy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8 of JOBS.md. It needs a monitor that has run no task yet: surefire gives each test class its own JVM. */
@RunWith(RobolectricTestRunner::class)
class InitHandlerTest {
    @Test
    fun tasksRunOnTheAppsThread() {
        val appThread = HandlerThread("app-thread")
        val lateThread = HandlerThread("late-thread")
        // If the null were taken as a setting, appThread would not become the handler's thread and
        // the later assertSame would fail.
        YocksMonitor.initHandler(null)
        YocksMonitor.initHandler(appThread)
        YocksMonitor.initHandler(lateThread)
        assertTrue(appThread.isAlive)
        assertFalse(lateThread.isAlive)

        val report = RecordingReport()
        YocksMonitor.iYocksReport = report
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(true).needyyp(true).build()
        // With needyyp on, service type 1 is reported although no whitelist names it. next waits
        // up to 10 s for the report.
        YYpEventFactory.getInstance().create(1, 2, 3, "t").apply { onRequest(2, 3, 1L); onResponse(2, 3, 1L) }
        report.next()
        assertSame(appThread, report.lastThread)
    }
}
