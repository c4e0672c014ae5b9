package com.drarivio.shelper.crackdown.dcs;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Process-wide singleton that serializes uploads on its own background thread.
 */
public class DcsUploader {
	private static volatile DcsUploader instance;
	private Handler handler;
	Context context;

	public DcsUploader() {
		HandlerThread upload_dcs = new HandlerThread("upload_dcs");
		upload_dcs.start();
		// The handler is bound to upload_dcs, so every UploadTask runs there in posting order.
		handler = new Handler(upload_dcs.getLooper());
		context = ActivityThread.currentApplication().getApplicationContext();
	}

	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a half-built
	 * instance.
	 */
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

	/**
	 * Returns at once; the report is read later on the upload thread, so callers should not change
	 * it after posting.
	 */
	public final void upload(ReportInfo info) {
		handler.post(new UploadTask(this, info));
	}
}
