/*
 * Names the one report event kind, yyp, and the string keys under which a report's detail map
 * carries its values to the app's IYocksReport.
 */
package com.yy.booster.httz.interfaces

enum class ReportEvent {
    yyp
}

// Keys of a report's detail map.
const val REQUEST_SIZE = "reqSize"
const val TOTAL_DUR = "totalDur"
const val STATUS_CODE = "statusCode"
const val TRACE_ID = "traceId"
const val RESPONSE_SIZE = "rspSize"
const val URL = "url"
const val PROTYPE = "proType"
const val PROMED = "proMed"
const val SDK_VER = "sdkVer"
const val CUR_PAGE = "curPage"
const val NET_TYPE = "netType"
const val IP_OUT = "ipOut"
const val CHANNELID = "channelId"
const val BUSINESS = "business"
