/*
 * Answer to one package query. WorkerHandler builds one with resultCode -3 and the pending package
 * name when the config is missing or unsupported.
 */
package com.drarivio.shelper.intercept;

public final class QueryResponse {
    public int resultCode;
    public String pkgName;
    public String labelName;
    public String versionCode;
    public String versionName;
    public int queryTime;

    public QueryResponse(){
        // Every field starts out set, so a response left unfilled prints placeholders rather than
        // null.
        this.resultCode = -1;
        this.pkgName = "UNKNOW";
        this.labelName = "UNKNOW";
        this.versionCode ="UNKNOW";
        this.versionName=  "UNKNOW";
        this.queryTime = 0;
    }

    public final String toString(){
        return "Response { pkgName = "+this.pkgName+" labelName = "+this.labelName+" versionCode = "+
                this.versionCode+" versionName = "+this.versionName+" queryTime = "+this.queryTime+ " resultCode = "+
                this.resultCode;
    }
}
