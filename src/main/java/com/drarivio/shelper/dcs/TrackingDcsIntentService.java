/*
 * Handles each start intent by reading tab-separated records from a fixed file into mUploadList,
 * merging equal records into one with a raised count, and reporting each distinct record to
 * StatisticsReporter as a map of strings. onHandleIntent drives the whole path: it parses the
 * file, calls reportUploadList once parsing ends, then clears the list and deletes the file.
 */
package com.drarivio.shelper.dcs;

import android.app.IntentService;
import android.content.Intent;
import android.util.ArrayMap;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.sdk.stat.StatisticsReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads tab-separated records from a fixed file, merges duplicates, reports each distinct record
 * once, then deletes the file. mUploadList is cleared after each report, so every intent reports
 * only the records it read.
 */
public class TrackingDcsIntentService extends IntentService {
    /**
     * Filled by onHandleIntent and read by reportUploadList. IntentService handles intents one at
     * a time, so the two never overlap.
     */
    private List mUploadList = new ArrayList();

    public TrackingDcsIntentService() {
        super(TrackingDcsIntentService.class.getName());
    }

    /**
     * Keeps the first of each group of equal records, in file order. The kept count grows by one
     * for each later equal record, whatever that record's own count is: three equal records with
     * counts 5, 2 and 4 report a count of 7.
     */
    private void reportUploadList() {
        if (!this.mUploadList.isEmpty()) {
            List tempList = new ArrayList();
            tempList.add(this.mUploadList.get(0));
            int i = 1;
            while (i < this.mUploadList.size()) {
                int j = 0;
                // true while no equal record has been merged yet
                boolean isNewRecord = true;
                while (j < tempList.size()) {
                    // equals ignores count, so records that differ only in count merge. The kept
                    // record, which mUploadList also still holds, is changed in place.
                    if (((UploadRecord) this.mUploadList.get(i)).equals(tempList.get(j))) {
                        ((UploadRecord) tempList.get(j)).setCount(((UploadRecord) tempList.get(j)).getCount() + 1);
                        isNewRecord = false;
                        break;
                    } else {
                        j++;
                    }
                }
                if (isNewRecord) {
                    tempList.add(this.mUploadList.get(i));
                }
                i++;
            }
            List dataList = new ArrayList();
            for (UploadRecord record : (List<UploadRecord>) tempList) {
                Map dataMap = new ArrayMap();
                dataMap.put("callerPkg", record.getCallerPkg());
                dataMap.put("callerCpn", record.getCallerCpn());
                dataMap.put("calleeCpn", record.getCalleeCpn());
                dataMap.put("intent", record.getIntent());
                dataMap.put("count", String.valueOf(record.getCount()));
                dataMap.put("bundle", record.getBundle());
                dataList.add(dataMap);
            }
            for (Map dataMap : (List<Map>) dataList) {
                StatisticsReporter.report(this, "2017101", "tracking_monitor", dataMap, false);
                ColorLogger.info("TrackingDcsIntentService", "onCommon" + dataMap);
            }
        }
    }

    protected void onHandleIntent(Intent intent) {
        ColorLogger.debug("TrackingDcsIntentService", "TrackingDcsIntentService");
        // A missing file skips parsing, and reportUploadList then finds nothing to report.
        if (new File("/data/oppo/coloros/trafficProtect/trackingUpload.txt").exists()) {
            BufferedReader reader = null;
            String line;
            try {
                reader = new BufferedReader(new FileReader("/data/oppo/coloros/trafficProtect/trackingUpload.txt"));
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] split = line.split("\t");
                    // Only lines with exactly seven fields are kept. split drops trailing empty
                    // fields, so a line whose last field is empty has six parts and is skipped.
                    if (!(split == null || split.length != 7)) {
                        // A non-numeric field 5 makes parseInt throw, which ends reading at that
                        // line but keeps the records added before it. Field 2 is not used.
                        this.mUploadList.add(new UploadRecord(split[0], split[1], split[3], split[4], Integer.parseInt(split[5]), split[6]));
                    }
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            } catch (Throwable t) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw t;
            }
            ColorLogger.info("TrackingDcsIntentService", "parseFile mUploadList=" + this.mUploadList);
        }
        reportUploadList();
        this.mUploadList.clear();
        // Deleting the file stops the same records being reported again on the next intent. The
        // result of the delete is not checked.
        File ensureFile = new File("/data/oppo/coloros/trafficProtect/trackingUpload.txt");
        if (ensureFile.exists()) {
            ensureFile.delete();
        }
    }
}
