/*
 * Runs once on its own thread to report a switch state only when it differs from the last one
 * stored. It reads the stored state from private preferences and returns early if the state is
 * unchanged. Otherwise it saves the new state and passes it, as a string parameter with the given
 * tag and event id, to StatisticsReporter. Callers construct it with these values and then start
 * it.
 */
package com.drarivio.shelper.intercept.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.sdk.stat.StatisticsReporter;

import java.util.HashMap;

public final class SwitchStateUploadThread extends Thread {
    private String logTag;
    private Context context;
    private String eventId;
    private int newState;

    public SwitchStateUploadThread(Context context, String logTag, String eventId, int newState) {
        super("color.bg");
        this.context = context;
        this.logTag = logTag;
        this.eventId = eventId;
        this.newState = newState;
    }

    @Override
    public final void run() {

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
                "color_traffic_statistics", Context.MODE_PRIVATE);
        // -1 is the default when nothing is stored, so the first run with any other state always
        // reports. For example, with 1 stored, newState 1 is skipped, while newState 0 stores 0
        // and reports it.
        int curState = sharedPreferences.getInt("switch_state", -1);
        ColorLogger.debug("ColorSwitchStateStatistic", "handleUploadIfNeed newState = " + newState + "curState = " + curState + "logTag = " + logTag + "eventId = " + eventId);
        if (curState == newState) {
            ColorLogger.info("ColorSwitchStateStatistic", "handleUploadIfNedd skip because state unchanged");
            return;
        }
        ColorLogger.debug("ColorSwitchStateStatistic", "updateSharedPreference state = " + newState);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("switch_state", newState);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next run already sees the new state.
            editor.apply();
        }
        ColorLogger.debug("ColorSwitchStateStatistic", "uploadDcs state = " + newState);
        HashMap params = new HashMap();
        params.put("switch_state", String.valueOf(newState));
        StatisticsReporter.report(context, logTag, eventId, params, false);
    }
}
