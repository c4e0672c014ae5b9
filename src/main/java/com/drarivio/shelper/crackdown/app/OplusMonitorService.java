/*
 * Ties the CrackdownManager singleton's lifetime to an unbound Android service: onCreate starts
 * the manager, onDestroy shuts it down, and dumpsys output goes to the manager's dump. Start
 * requests only log, and START_STICKY asks the system to recreate the service after it is killed,
 * which runs onCreate and start again.
 */
package com.drarivio.shelper.crackdown.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drarivio.shelper.crackdown.CrackdownManager;
import com.drarivio.shelper.crackdown.util.Logger;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class OplusMonitorService extends Service {
	private static final String TAG = "OplusMonitorService";

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		CrackdownManager.getInstance().dump(writer, args);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logInfo(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logInfo(TAG, "onCreate");
		CrackdownManager.getInstance().start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		CrackdownManager.getInstance().shutdown();
	}
}
