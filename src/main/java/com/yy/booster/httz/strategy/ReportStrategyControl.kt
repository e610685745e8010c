/*
 * Decides whether HTTP and YYp events get reported. An HTTP event is always reported when its
 * payload is in the host whitelist. Otherwise it is reported either without condition or, when
 * sampling is requested, only if a rolling counter lands on one of the slots chosen out of 10000.
 * A YYp event is reported when its srvType's whitelist holds the payload or "*"; otherwise the
 * global needyyp flag decides. Each update method replaces the whole collection, so readers see
 * either the old collection or the new one.
 */
package com.yy.booster.httz.strategy

import android.util.Log
import android.util.SparseArray
import com.yy.booster.httz.YocksMonitor
import java.util.Random
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicLong

object ReportStrategyControl {
    //采样控制
    private var sampleSet = ConcurrentSkipListSet<Long>()
    private var httpWhiteListHost = ArrayList<String>()

    private var yypWhiteListHost = SparseArray<List<String>>()

    private val successRspSample = AtomicLong(0)

    fun canHttpReport(needSample: Boolean, payload: String): Boolean {
        if (payload.isNotEmpty() && httpWhiteListHost.contains(payload)) {
            return true
        }
        // Without sampling, every non-whitelisted HTTP event is reported.
        return if (needSample) isInSampleSet() else true
    }

    fun canYypReport(srvType: Int, payload: String): Boolean {
        // SparseArray returns null for a srvType with no entry, which skips straight to the
        // needyyp fallback.
        yypWhiteListHost[srvType]?.run {
            if (contains(payload) || contains("*")) {
                return true
            }
        }
        return YocksMonitor.reportStrategy?.needyyp ?: false
    }

    private fun isInSampleSet(): Boolean {
        //白名单或者100%采样率的不进行令牌桶的更新
        return when (sampleSet.size) {
            0 -> false
            ACCURACY.toInt() -> true
            else -> {
                val current = successRspSample.getAndIncrement()
                sampleSet.contains(current % ACCURACY)
            }
        }
    }

    private const val ACCURACY: Long = 10000

    fun updateSampleRate(rate: Float = 0.0001f) {
        if (rate < 0 || rate > 1) {
            Log.e("YocksMonitor", "updateSampleRate failed:$rate")
            return
        }
        // The slot count is truncated, so a rate of 0.01 gives 100 slots and a rate of 0.00005
        // gives 0, which turns sampling off completely.
        sampleSet = ConcurrentSkipListSet(makeSample(ACCURACY.toInt(), (ACCURACY * rate).toInt()))
    }

    fun updateHttpWhiteListHost(httpWhiteListHost: ArrayList<String>) {
        this.httpWhiteListHost = httpWhiteListHost
    }

    fun updateYypWhiteListHost(yypWhiteListHost: SparseArray<List<String>>) {
        this.yypWhiteListHost = yypWhiteListHost
    }

    /**
     * 采样法：Robert-Floyd采样算法
     *
     * @param n 元素数目
     * @param k 采样数目
     */
    private fun makeSample(n: Int = 100, k: Int): Set<Long> {
        // A k larger than n is capped so that at most all n values are chosen.
        var K = k
        if (K > n) {
            K = n
        }
        val r = Random()
        val sub = HashSet<Long>()
        // Floyd's method: for each i from n-K to n-1, a random j in [0, i] is taken, or i itself
        // if j is already chosen. This yields exactly K distinct values in [0, n) from K random
        // draws.
        for (i in n - K until n) {
            val j = r.nextInt(i + 1)
            if (sub.contains(j.toLong())) {
                sub.add(i.toLong())
            } else {
                sub.add(j.toLong())
            }
        }
        return sub
    }

}
