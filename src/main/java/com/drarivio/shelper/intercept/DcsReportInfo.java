/*
 * Plain holder for the fields of one report, passed through requestReportDcs to WorkerHandler and
 * on to statisticReporter.reportFlowIntercept.
 */
package com.drarivio.shelper.intercept;

public final class DcsReportInfo {
    public String sourcePkg;
    public String targetPkg;
    public String pendingPkg;
    public String userChoice;
    public int queryTime;

    public final String toString(){
        return "DcsReportInfo { sourcePkg = "+ this.sourcePkg+"targetPkg = " + this.targetPkg+
                " pendingPkg = "+this.pendingPkg+" userChoice = "+ this.userChoice+ " queryTime = "+ this.queryTime;
    }
}
