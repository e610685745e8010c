/*
 * Builds YYpEventListener instances that turn request, response and failure callbacks into tasks
 * queued on YocksMonitor. Each create call draws a new numeric trace id and asks every registered
 * fetcher for a handle listener. It stores that list under the id in a shared map. If reporting is
 * disabled or the list is empty, create returns the shared EMPTY listener and writes no map entry.
 */
package com.yy.booster.httz.factory

import android.util.Log
import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.IYYpEventFetcher
import com.yy.booster.httz.interfaces.IYYpEventHandleListener
import com.yy.booster.httz.interfaces.YYpEventHandleListenerImpl
import com.yy.booster.httz.interfaces.YYpEventListener
import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object YYpEventFactory  {

    /**
     * Keyed by the numeric trace id the queued tasks carry. Each value holds one handle listener
     * per fetcher, in registration order.
     */
    public val eventHandleListenerMap = ConcurrentHashMap<Long, List<IYYpEventHandleListener>>()
    private val iEventFetcherList = CopyOnWriteArrayList<IYYpEventFetcher>()

    /**
     * The built-in fetcher is added first, so each stored list begins with a
     * YYpEventHandleListenerImpl built from the create arguments.
     */
    init{
       iEventFetcherList.add(object : IYYpEventFetcher {
           override fun fetch(
                   srvType: Int,
                   min: Int,
                   max: Int,
                   traceIds: String
           ): IYYpEventHandleListener {
               return YYpEventHandleListenerImpl(srvType, min, max, traceIds)
           }
       })
    }

    fun registerEventListener(iyYpEventFetcher:IYYpEventFetcher) {
        iEventFetcherList.add(iyYpEventFetcher)
    }

    /**
     * Every callback is stamped with both the numeric id and the string ids. Tasks can therefore
     * be matched to the map entry saved under the same numeric id.
     */
    private class InnerYYpEventListener(val traceIdL:Long, traceIds:String):YYpEventListener(traceIds){

        override fun onRequest(min: Int, max: Int, byteCount: Long) {
            // Only request tasks capture network type, page and local IP. With no reporter set,
            // network type and page become empty strings.
            YocksMonitor.enqueue(
                    YYpRequestTask(min, max, byteCount)
                            .setCurrentNet(YocksMonitor.iYocksReport?.currentNetType ?: "")
                            .setCurrentPage(YocksMonitor.iYocksReport?.currentPage ?: "")
                            .setLocalIps(YocksMonitor.iYocksReport?.currentLocalIP)
                            .setTraceIdL(traceIdL)
                            .setTraceIdS(traceIds)
            )
        }

        override fun onResponse(min: Int, max: Int, byteCount: Long) {
            YocksMonitor.enqueue(
                    YYpResponseTask(min, max, byteCount)
                            .setTraceIdL(traceIdL)
                            .setTraceIdS(traceIds)
            )
        }

        override fun onFailed(min: Int, max: Int, code: Int, msg: String) {
            YocksMonitor.enqueue(
                    YYpFailedTask(min, max, code, msg)
                            .setTraceIdL(traceIdL)
                            .setTraceIdS(traceIds)
            )
        }

    }

    fun getInstance(): YYpEventListener.Factory {
        return object : YYpEventListener.Factory {
            override fun create(
                    srvType: Int,
                    min: Int,
                    max: Int,
                    traceIds: String
            ): YYpEventListener {
                // The id is drawn before the reporting check, so calls that end up returning EMPTY
                // still use one up.
                val traceIdL = YocksMonitor.getTraceId()
                val eventHandleListenerTmpList = arrayListOf<IYYpEventHandleListener>()
                for(iEventFetcher in iEventFetcherList){
                    eventHandleListenerTmpList.add(iEventFetcher.fetch(srvType, min, max, traceIds))
                }

                // A null strategy counts as not allowed to report.
                val canReport = YocksMonitor.reportStrategy?.isCanReport ?: false

                if (eventHandleListenerTmpList.isEmpty() || !canReport) {
                    Log.d("YocksMonitor", "can report:${canReport}")
                    return YYpEventListener.EMPTY
                }
                YYpEventFactory.eventHandleListenerMap.put(traceIdL, eventHandleListenerTmpList)
                return InnerYYpEventListener(traceIdL,traceIds)
            }
        }
    }

}
