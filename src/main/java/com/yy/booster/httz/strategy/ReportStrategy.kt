/*
 * Holds reporting settings built through Builder: each fluent setter changes the builder and
 * returns it, and build copies the values into this object's read-only properties. The YYp
 * whitelist is kept as a raw JSON string. It becomes a SparseArray keyed by integer only when
 * parseYypWhiteListHost is called, and each call parses the string again. Defaults come from the
 * builder: reporting off, report on any failure on, success rate 0.0001, debug log off with a 1000
 * threshold, an empty HTTP list, no YYp whitelist and needyyp false.
 */
package com.yy.booster.httz.strategy

import android.util.Log
import android.util.SparseArray
import org.json.JSONArray
import org.json.JSONObject

class ReportStrategy(builder: Builder) {
    /**
     * 是否直接上报
     */
    val isCanReport = builder.canReport

    /**
     * 是否在任何的状态下都上报
     * 默认true
     */
    val isReportOnAnyFailed = builder.reportOnAnyFailed

    /**
     * 静默上报成功的概率，范围为[0, 1.0f],0为不上报
     */
    val reportOnSuccessRate = builder.reportOnSuccessRate

    /**
     * 调试日志的开关，默认为false
     */
    val debugLogOpen = builder.debugLogOpen

    /**
     * 调试日志的耗时阈值
     */
    val debugLogThreshold = builder.debugLogThreshold

    /**
     * Http请求组件的白名单列表
     */
    val httpWhiteListHost = builder.httpWhiteListHost

    /**
     * Yyp通信组件的白名单列表
     */
    val yypWhiteListHostStr = builder.yypWhiteListHost

    /**
     * False unless the builder was given needyyp(true).
     */
    val needyyp = builder.needyyp

    open class Builder {
        var canReport = false
            private set
        var reportOnAnyFailed = true
            private set
        var reportOnSuccessRate = 0.0001f  //万分之一
            private set
        var debugLogOpen = false
            private set
        var debugLogThreshold: Long = 1000   //默认为1000
            private set
        var httpWhiteListHost: ArrayList<String> = ArrayList()
            private set
        var yypWhiteListHost: String? = null
            private set
        var needyyp = false
            private set

        fun needyyp(needyyp: Boolean): Builder {
            this.needyyp = needyyp
            return this
        }

        fun reportOnAnyFailed(reportOnAnyFailed: Boolean): Builder {
            this.reportOnAnyFailed = reportOnAnyFailed
            return this
        }

        fun reportOnSuccessRate(reportOnSuccessRate: Float): Builder {
            this.reportOnSuccessRate = reportOnSuccessRate
            return this
        }

        fun canReport(isCanReport: Boolean): Builder {
            this.canReport = isCanReport
            return this
        }

        fun setDebugLogOpen(debugLogOpen: Boolean): Builder {
            this.debugLogOpen = debugLogOpen
            return this
        }

        /**
         * This overload takes a Long and sets the debug log threshold, not the switch; Kotlin
         * picks the overload by argument type, so setDebugLogOpen(500L) changes only
         * debugLogThreshold.
         */
        fun setDebugLogOpen(debugLogThreshold: Long): Builder {
            this.debugLogThreshold = debugLogThreshold
            return this
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up in the built strategy.
         */
        fun setHttpWhiteListHost(httpWhiteListHost: ArrayList<String>): Builder {
            this.httpWhiteListHost = httpWhiteListHost
            return this
        }

        /**
         *
         * @param yypWhiteListHostStr JsonString
         */
        fun setYypWhiteListHost(yypWhiteListHostStr: String?): Builder {
            this.yypWhiteListHost = yypWhiteListHostStr
            return this
        }

        fun build(): ReportStrategy {
            return ReportStrategy(this)
        }
    }

    /**
     * Expects a JSON object mapping numeric keys to arrays. Keys that are not integers and values
     * that are not arrays are skipped, so {"5":["a","*"],"x":["b"],"6":"c"} yields only 5 →
     * ["a","*"]. If parsing throws, the error is logged and any entries collected before the
     * failure are returned; otherwise an empty or fully filled array comes back.
     */
    fun parseYypWhiteListHost(): SparseArray<List<String>> {
        val result = SparseArray<List<String>>()
        try {
            with(JSONObject(yypWhiteListHostStr)) {
                val iterator = keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val keyInt = key.toIntOrNull() ?: continue
                    when (val value = get(key)) {
                        is JSONArray -> {
                            val values = ArrayList<String>()
                            (0 until value.length()).forEach {
                                // Each element is turned into a string, so a numeric entry 1 is
                                // stored as "1".
                                values.add(value[it].toString())
                            }
                            result.put(keyInt, values)
                        }
                    }
                }
            }
            Log.i("YocksMonitor", "yypWhiteList:$result")
        } catch (e: Exception) {
            Log.e("YocksMonitor", "parseYypWhiteListHost error:$e")
        }
        return result
    }


}
