package com.yy.pushsvc.core.config;

/** How often third-party tokens are reported again, and whether the debounced upload is used. */
public class ReportThirdTokenOption {
    private long reportInterval = 24L * 3600 * 1000;
    private boolean enableOptimize = false;

    public long getReportInterval() {
        return reportInterval;
    }

    public ReportThirdTokenOption setReportInterval(long reportInterval) {
        this.reportInterval = reportInterval;
        return this;
    }

    public boolean isEnableOptimize() {
        return enableOptimize;
    }

    public ReportThirdTokenOption setEnableOptimize(boolean enableOptimize) {
        this.enableOptimize = enableOptimize;
        return this;
    }
}
