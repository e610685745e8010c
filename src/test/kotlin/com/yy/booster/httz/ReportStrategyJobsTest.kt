/*
 * Tests how a ReportStrategy set on YocksMonitor reaches ReportStrategyControl: HTTP reports gated
 * by whitelist or sample rate, YYP calls gated by their whitelist, refused rates, parsing of the
 * whitelist JSON and the star entry. The control is reached through static calls, so its state is
 * shared across the tests in one JVM.
 */
package com.yy.booster.httz

import com.yy.booster.httz.factory.YYpEventFactory
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.strategy.ReportStrategyControl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Jobs 1 and 6 of JOBS.md, and the strategy rules that the reporting jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ReportStrategyJobsTest {
    /**
     * True if any message that ShadowLog keeps under the tag YocksMonitor contains text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("YocksMonitor").any { text in it.msg }

    /**
     * Counts how many of 10000 calls pass. The tests expect exact counts, such as 2500 at rate
     * 0.25 on each of two runs, so sampling must pass a fixed share and not a random one.
     */
    private fun passes(needSample: Boolean = true, payload: String = "") =
        (1..10000).count { ReportStrategyControl.canHttpReport(needSample, payload) }

    @Test
    fun strategySetOnTheMonitorReachesTheControl() {
        // The test expects rate 1 to pass every sampled HTTP call here, even without
        // canReport(true).
        YocksMonitor.reportStrategy = ReportStrategy.Builder().reportOnSuccessRate(1f).build()
        assertTrue(ReportStrategyControl.canHttpReport(true, "other.host"))

        // Rate 0 leaves only the whitelists: api.host passes and other.host does not. For service
        // type 12, only the listed pair 3|5 passes.
        YocksMonitor.reportStrategy = ReportStrategy.Builder().canReport(true).reportOnSuccessRate(0f)
            .setHttpWhiteListHost(arrayListOf("api.host")).setYypWhiteListHost("""{"12":["3|5"]}""")
            .setDebugLogOpen(true).build()
        assertTrue(ReportStrategyControl.canHttpReport(true, "api.host"))
        assertFalse(ReportStrategyControl.canHttpReport(true, "other.host"))
        assertTrue(ReportStrategyControl.canYypReport(12, "3|5"))
        assertFalse(ReportStrategyControl.canYypReport(12, "4|5"))

        // With debug log on, the test expects the request to be logged as a number and the trace
        // id in brackets, such as [17:logged].
        YYpEventFactory.getInstance().create(12, 5, 3, "logged").onRequest(5, 3, 1L)
        assertTrue(ShadowLog.getLogsForTag("YocksMonitor").any { Regex("""\[\d+:logged]""") in it.msg })
    }

    @Test
    fun httpReportsPassByWhitelistOrSample() {
        ReportStrategyControl.updateHttpWhiteListHost(arrayListOf("api.host"))
        ReportStrategyControl.updateSampleRate(0.25f)
        // A whitelisted payload or needSample false passes all 10000 calls. Any other call passes
        // at rate 0.25, exactly 2500 on each run.
        assertEquals(10000, passes(payload = "api.host"))
        assertEquals(10000, passes(needSample = false))
        assertEquals(listOf(2500, 2500), List(2) { passes() })
    }

    @Test
    fun sampleRateBoundsAndRefusedRates() {
        ReportStrategyControl.updateSampleRate(1f)
        assertEquals(10000, passes())
        ReportStrategyControl.updateSampleRate(0f)
        assertEquals(0, passes())

        // Rates above 1 or below 0 are refused and logged, so the earlier rate 0 stays in force
        // and nothing passes.
        ReportStrategyControl.updateSampleRate(1.5f)
        ReportStrategyControl.updateSampleRate(-0.1f)
        assertEquals(0, passes())
        assertTrue(logged("updateSampleRate failed:1.5") && logged("updateSampleRate failed:-0.1"))
    }

    @Test
    fun yypWhitelistParsing() {
        // Entries are dropped when their key is not an integer ("x") or their value is not an
        // array ("13"), which leaves only 12. The number 7 is kept as the string "7".
        val parsed = ReportStrategy.Builder().setYypWhiteListHost("""{"12":["3|5",7],"x":["1|1"],"13":"3|5"}""")
            .build().parseYypWhiteListHost()
        assertEquals(1, parsed.size())
        assertEquals(listOf("3|5", "7"), parsed[12])

        YocksMonitor.reportStrategy = ReportStrategy.Builder().setYypWhiteListHost("""{"12":["3|5"]}""").build()
        // Bad JSON in a later strategy clears the whitelist that the first one set, so 3|5 no
        // longer passes, and the parse error is logged.
        YocksMonitor.reportStrategy = ReportStrategy.Builder().setYypWhiteListHost("{not json").build()
        assertFalse(ReportStrategyControl.canYypReport(12, "3|5"))
        assertTrue(logged("parseYypWhiteListHost error"))
    }

    @Test
    fun starWhitelistsEveryCallOfItsServiceTypeOnly() {
        // A star entry passes any call of type 13 but does not widen the whitelist of type 12.
        YocksMonitor.reportStrategy = ReportStrategy.Builder().setYypWhiteListHost("""{"13":["*"]}""").build()
        assertTrue(ReportStrategyControl.canYypReport(13, "9|9"))
        assertFalse(ReportStrategyControl.canYypReport(12, "9|9"))
    }
}
