/*
 * Lazily builds one shared thread pool on first use and passes work to it through execute and
 * submit. getExecutor uses double-checked locking on a volatile field, so concurrent first callers
 * create just one executor. Core threads may also time out after keepAliveTime seconds idle, so an
 * unused pool can shrink to zero threads.
 */
package com.talvovan.ocr.utils

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

object ThreadPoolUtil {
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * Core size is the CPU count minus one, clamped to 2..4: 8 CPUs gives min(7, 4) = 4, and 2
     * CPUs gives max(2, 1) = 2.
     */
    private val corePoolSize = max(2, min(CPU_COUNT - 1, 4))
    private val maximumPoolSize = CPU_COUNT * 2 + 1
    private var keepAliveTime = 300
    @Volatile
    private var executor: ThreadPoolExecutor? = null
    private fun getExecutor(): ThreadPoolExecutor {
        if (executor == null) {
            synchronized(ThreadPoolUtil::class.java) {
                if (executor == null) {
                    // With a queue bound of Int.MAX_VALUE, threads beyond corePoolSize start only
                    // once the queue is full. DiscardOldestPolicy then drops the oldest queued
                    // task to make room.
                    executor = ThreadPoolExecutor(
                        corePoolSize,
                        maximumPoolSize,
                        keepAliveTime.toLong(),
                        TimeUnit.SECONDS,
                        LinkedBlockingDeque(Int.MAX_VALUE),
                        object : ThreadFactory {
                            private val mCount = AtomicInteger(1)
                            override fun newThread(r: Runnable): Thread {
                                // The counter starts at 1 and is atomic, so threads created
                                // concurrently still get distinct names.
                                return Thread(r, "IMThreadPoolUtil #" + mCount.getAndIncrement())
                            }
                        },
                        DiscardOldestPolicy()
                    )
                    (executor as ThreadPoolExecutor).allowCoreThreadTimeOut(true)
                }
            }
        }
        return executor!!
    }

    fun execute(runnable: Runnable) {
        getExecutor().execute(runnable)
    }

    fun <T> submit(callable: Callable<T>): Future<T> {
        return getExecutor().submit(callable)
    }
}
