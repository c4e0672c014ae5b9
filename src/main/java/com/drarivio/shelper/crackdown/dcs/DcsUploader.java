/*
 * Lazily created singleton that queues ReportInfo records onto its own background HandlerThread,
 * where UploadTask turns each one into a statistics event. UploadTask reads the application
 * context captured at construction through the package-private field.
 */
package com.drarivio.shelper.crackdown.dcs;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class DcsUploader {
	/**
	 * volatile lets the double-checked locking below publish a fully constructed instance to
	 * threads that skip the lock.
	 */
	private static volatile DcsUploader instance;
	private Handler handler;
	Context context;

	public DcsUploader() {
		HandlerThread thread = new HandlerThread("upload_dcs");
		thread.start();
		// The handler is bound to that thread, so every UploadTask runs there in posting order.
		handler = new Handler(thread.getLooper());
		context = ActivityThread.currentApplication().getApplicationContext();
	}

	public static DcsUploader getInstance() {
		if (instance == null) {
			synchronized (DcsUploader.class) {
				if (instance == null) {
					instance = new DcsUploader();
				}
			}
		}
		return instance;
	}

	public final void upload(ReportInfo info) {
		handler.post(new UploadTask(this, info));
	}
}
