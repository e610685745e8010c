/*
 * Runs monitoring tasks on one shared background looper thread and holds the global state those
 * tasks read: the report strategy, the reporter and the business name. Callers hand a BaseTask to
 * enqueue, which wraps it in a Message; handleMessage then runs it on the handler thread. The
 * handler is created lazily on the first enqueue, unless initHandler supplied a thread before
 * that. getTraceId issues process-wide increasing ids for tagging tasks.
 */
package com.yy.booster.httz

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.util.Log
import android.util.SparseArray
import com.yy.booster.httz.interfaces.IYocksReport
import com.yy.booster.httz.strategy.ReportStrategy
import com.yy.booster.httz.strategy.ReportStrategyControl
import com.yy.booster.httz.task.BaseTask
import java.util.concurrent.atomic.AtomicLong

object YocksMonitor : Handler.Callback {
    /**
     * getAndIncrement returns the old value, so callers receive 0, 1, 2, … and no two threads get
     * the same id.
     */
    private val mTraceId = AtomicLong(0)

    fun getTraceId(): Long {
        return mTraceId.getAndIncrement()
    }

    /**
     * Assigning a strategy first pushes its sample rate and whitelists into ReportStrategyControl.
     * Assigning null resets the rate to 0f and both whitelists to empty.
     */
    var reportStrategy: ReportStrategy? = null
        set(value) {
            ReportStrategyControl.updateSampleRate(value?.reportOnSuccessRate ?: 0f)
            ReportStrategyControl.updateHttpWhiteListHost(value?.httpWhiteListHost ?: arrayListOf())
            ReportStrategyControl.updateYypWhiteListHost(value?.parseYypWhiteListHost() ?: SparseArray())
            field = value
        }

    public var iYocksReport: IYocksReport? = null
    public var business: String = ""

    private var mHandler: Handler? = null
    private val lock = Any()
    /**
     * The task runs later on the handler thread, not on the caller's thread, so the caller returns
     * before the task executes.
     */
    fun enqueue(baseEntry: BaseTask) {
        ensureQueue()
        val msg: Message = Message.obtain()
        msg.obj = baseEntry
        mHandler?.sendMessage(msg)

        if(YocksMonitor.reportStrategy?.debugLogOpen == true) {
            Log.d(
                    "YocksMonitor",
                    "msg.obj:$baseEntry[${baseEntry.traceIdL}:${baseEntry.traceIdS}]"
            )
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the handler exists, and the
     * inner check stops two racing callers from each starting a thread.
     */
    private fun ensureQueue() {
        if (mHandler == null) {
            synchronized(lock) {
                if (mHandler == null) {
                    // background-priority thread used when no thread was supplied via initHandler
                    val newQueue = HandlerThread("yocks-handler-thread", Process.THREAD_PRIORITY_BACKGROUND)
                    newQueue.start()
                    mHandler = Handler(newQueue.looper, this)
                }
            }
        }
    }

    /**
     * This only takes effect while no handler exists. If enqueue has already created the default
     * thread, the supplied thread is ignored, and a null argument does nothing.
     */
    public fun initHandler(newQueue: HandlerThread?) {
        if (newQueue == null) {
            return
        }
        if (mHandler == null) {
            synchronized(lock) {
                if (mHandler == null) {
                    if (newQueue.isAlive) {
                        //pass
                    } else {
                        try {
                            newQueue.start()
                            Log.i("YocksMonitor", "thread [$newQueue] start")
                        } catch (e: Exception) {
                            Log.i("YocksMonitor", "start fail because ${e.message}")
                        }
                    }
                    mHandler = Handler(newQueue.looper, this)
                }
            }
        }
    }

    /**
     * Returning true marks every message as handled, including ones whose obj is null or not a
     * BaseTask; those are dropped without running.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.obj == null) {
            return true
        }
        if (msg.obj !is BaseTask) {
            return true
        }

        (msg.obj as Runnable).run()

        return true
    }

    /**
     * Sets the current business name; it stays empty if never marked.
     */
    fun markBusiness(business: String) {
        this.business = business
    }
}
