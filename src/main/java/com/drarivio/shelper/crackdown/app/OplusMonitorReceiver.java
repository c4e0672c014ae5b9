/*
 * Routes system broadcasts to the shared CrackdownManager singleton by matching the intent's
 * action string: a screen-off action, a boot-completed action, and two app-change actions that
 * both forward the whole intent. Any action not listed is only logged as an error.
 */
package com.drarivio.shelper.crackdown.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivio.shelper.crackdown.CrackdownManager;
import com.drarivio.shelper.crackdown.util.Logger;

public class OplusMonitorReceiver extends BroadcastReceiver {
	private static final String TAG = "OplusMonitorReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo(TAG, "onReceive intent = " + intent);
		String action = intent.getAction();

		// An intent with no action makes this String switch throw NullPointerException rather than
		// reach the default branch.
		switch (action) {
			case "android.intent.action.OPPO_SCREEN_OFF": {
				CrackdownManager.getInstance().onScreenOff();
				break;
			}
			case "oppo.intent.action.BOOT_COMPLETED":
				CrackdownManager.getInstance().bootComplete();
				break;
			case "oppo.intent.action.ROM_APP_CHANGE":
			case "android.intent.action.OPPO_ROM_APP_CHANGE": {
				CrackdownManager.getInstance().requestAppChange(intent);
				break;
			}
			default: {
				Logger.logError(TAG, "Unhandle action = " + action);
				break;
			}
		}
	}
}
