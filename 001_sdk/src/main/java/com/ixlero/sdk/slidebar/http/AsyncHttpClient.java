package com.ixlero.sdk.slidebar.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 侧边栏的网络请求客户端: loopj 的 AsyncHttpClient, 但请求结束后仍持有请求及其回调, 直到主线程处理完它发来的消息。
 * loopj 1.4.4 只以弱引用持有回调, 请求结束与主线程处理之间的一次垃圾回收会使结果丢失。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
				return new FutureTask<T>(request, value) {
					@Override
					protected void done() {
						// 请求的消息都已发往主线程, 此消息排在它们之后
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								request.hashCode();
							}
						});
					}
				};
			}
		});
	}
}
