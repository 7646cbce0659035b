package com.pelritec.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：网络请求放到线程池，界面操作回到主线程
 */
public enum PelriTecThreadUtils {
    INSTANCE;

    private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void cachedThreadPool(Runnable runnable) {
        cachedThreadPool.execute(runnable);
    }

    public void executeInMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
