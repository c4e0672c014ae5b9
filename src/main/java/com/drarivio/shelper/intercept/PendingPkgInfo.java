package com.drarivio.shelper.intercept;

/**
 * The package a redirect query asks about, with the caller and target of the intercepted start.
 */
public final class PendingPkgInfo {
    public String sourcePkg;
    public String targetPkg;
    public String pendingPkg;

    /**
     * Fields are stored as given. Any of them may be null, and toString then prints "null".
     */
    public PendingPkgInfo(String sourcePkg, String targetPkg, String pendingPkg) {
        this.sourcePkg = sourcePkg;
        this.targetPkg = targetPkg;
        this.pendingPkg = pendingPkg;
    }

    public final String toString() {
        return "PendingPkgInfo { sourcePkg = " + this.sourcePkg + " targetPkg = " + this.targetPkg
                + " pendingPkg = " + this.pendingPkg + " }";
    }
}
