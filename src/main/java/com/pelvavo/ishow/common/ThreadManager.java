/*
 * Lazily creates and shares the app's threads. Each creating method is synchronized on the class,
 * so concurrent first calls still make one instance. Sub-thread and file jobs run one at a time,
 * in post order, on their own HandlerThread. Network jobs run in parallel on a cached pool.
 * Nothing in this class stops any of them.
 */
package com.pelvavo.ishow.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main thread, one background thread for short jobs, one for file work,
 * and a pool for network work.
 */
public class ThreadManager {

    private static Handler mainHandler;
    private static HandlerThread subThread;
    private static Handler subThreadHandler;
    private static HandlerThread fileThread;
    private static Handler fileThreadHandler;
    private static ExecutorService netWorkExecutor;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * getLooper() waits until the started thread has its looper, so the handler built from it can
     * post right away.
     */
    public static synchronized Looper getSubThreadLooper() {
        if (subThread == null) {
            subThread = new HandlerThread("ishow-sub");
            subThread.start();
        }
        return subThread.getLooper();
    }

    public static synchronized Handler getSubThreadHandler() {
        if (subThreadHandler == null) {
            subThreadHandler = new Handler(getSubThreadLooper());
        }
        return subThreadHandler;
    }

    public static synchronized Handler getFileThreadHandler() {
        if (fileThreadHandler == null) {
            fileThread = new HandlerThread("ishow-file");
            fileThread.start();
            fileThreadHandler = new Handler(fileThread.getLooper());
        }
        return fileThreadHandler;
    }

    public static void executeOnSubThread(Runnable runnable) {
        getSubThreadHandler().post(runnable);
    }

    public static synchronized void executeOnNetWorkThread(Runnable runnable) {
        if (netWorkExecutor == null) {
            // A cached pool adds a thread whenever none is idle, with no upper limit, and reuses
            // idle ones.
            netWorkExecutor = Executors.newCachedThreadPool();
        }
        netWorkExecutor.execute(runnable);
    }
}
