/*
 * Lists report categories. Each constant stores a string equal to its own name, and toString
 * returns that stored string.
 */
package com.ai.fly.base.report;

public enum ReportType {
    OkHttp("OkHttp"),

    MaterialMakeFailed("MaterialMakeFailed"),

    VideoPlayerStatistics("VideoPlayerStatistics"),

    VideoPlayerNormalStatisticsList("VideoPlayerNormalStatisticsList"),
    ;

    public String type;

    ReportType(String type) {
        this.type = type;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String toString() {
        return type;
    }
}
