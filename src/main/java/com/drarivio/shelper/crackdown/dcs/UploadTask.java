/*
 * Converts one ReportInfo into string key-value pairs and reports them through StatisticsReporter
 * under a fixed event id and the "crackdown" tag, using the owning DcsUploader's context. It runs
 * on the uploader's handler thread.
 */
package com.drarivio.shelper.crackdown.dcs;

import com.drarivio.shelper.crackdown.util.Logger;
import com.sdk.stat.StatisticsReporter;

import java.util.HashMap;

final class UploadTask implements Runnable {
    private DcsUploader owner;
    private ReportInfo info;

    public UploadTask(DcsUploader uploader, ReportInfo report) {
        owner = uploader;
        info = report;
    }

    /**
     * Fields are read when the task runs, not when it was posted, so changes made to the
     * ReportInfo after upload() but before this runs appear in the report.
     */
    @Override
    public final void run() {
        // Null components are written as the literal "NULL" for both component and last_top, so
        // those keys never map to null; type and reason go in unchanged and may be null.
        String component = "NULL";
        if (info.component != null) {
            component = info.component.flattenToString();
        }
        String intercept = String.valueOf(info.intercept);
        String reason = info.reason;
        String keyguard = String.valueOf(info.keyguardSecure);
        String encrypts = String.valueOf(info.hasEncrypts);
        String lastScreenonTop = "NULL";
        if (info.lastScreenonTop != null) {
            lastScreenonTop = info.lastScreenonTop.flattenToString();
        }
        Logger.logInfo("OplusUploadStatistics", "uploadDcs info = { cpn = " + component + "type = " + info.type
                + " intercept = " + intercept + " reason = " + reason + " lastTop = " + lastScreenonTop + " keyguardsecure = "
                + keyguard + " hasEncrypts = " + encrypts);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("component", component);
        eventMap.put("type", info.type);
        eventMap.put("intercept", intercept);
        eventMap.put("reason", reason);
        eventMap.put("last_top", lastScreenonTop);
        eventMap.put("keyguard_secure", keyguard);
        eventMap.put("has_encrypts", encrypts);
        StatisticsReporter.report(owner.context, "2017101", "crackdown", eventMap, false);
    }
}
