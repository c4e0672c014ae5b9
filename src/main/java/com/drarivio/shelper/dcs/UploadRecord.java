/*
 * Holds one parsed tracking record: five strings and a count. equals compares the five strings,
 * treating null as equal only to null, and leaves count out. That is what lets
 * TrackingDcsIntentService merge repeated records and raise the kept record's count. The class is
 * final, so the getClass check only ever matches another UploadRecord.
 */
package com.drarivio.shelper.dcs;

final class UploadRecord {
    private String callerPkg;
    private String callerCpn;
    private String calleeCpn;
    private String intent;
    /**
     * The only field with a setter; merging in reportUploadList raises it in place.
     */
    private int count;
    private String bundle;

    /**
     * Values are stored as given with no checks, and equals allows for null strings.
     */
    public UploadRecord(String callerPkg, String callerCpn, String calleeCpn, String intent, int count, String bundle) {
        this.callerPkg = callerPkg;
        this.callerCpn = callerCpn;
        this.calleeCpn = calleeCpn;
        this.intent = intent;
        this.count = count;
        this.bundle = bundle;
    }

    public final String getCallerPkg() {
        return callerPkg;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getCallerCpn() {
        return callerCpn;
    }

    public final String getCalleeCpn() {
        return calleeCpn;
    }

    public final String getIntent() {
        return intent;
    }

    public final int getCount() {
        return count;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UploadRecord uploadRecord = (UploadRecord) obj;
        if (this.callerPkg != null ? !this.callerPkg.equals(uploadRecord.callerPkg) : uploadRecord.callerPkg != null) {
            return false;
        }
        if (this.callerCpn != null ? !this.callerCpn.equals(uploadRecord.callerCpn) : uploadRecord.callerCpn != null) {
            return false;
        }
        if (this.calleeCpn != null ? !this.calleeCpn.equals(uploadRecord.calleeCpn) : uploadRecord.calleeCpn != null) {
            return false;
        }
        if (this.bundle != null ? !this.bundle.equals(uploadRecord.bundle) : uploadRecord.bundle != null) {
            return false;
        }
        if (this.intent != null) {
            return this.intent.equals(uploadRecord.intent);
        } else {
            return uploadRecord.intent == null;
        }
    }

    public final String getBundle() {
        return bundle;
    }

    /**
     * Leaves bundle out, so log lines built from mUploadList do not show it.
     */
    public final String toString() {
        return this.callerPkg + " " + this.callerCpn + " " + this.calleeCpn + " " + this.intent + " " + this.count;
    }
}
