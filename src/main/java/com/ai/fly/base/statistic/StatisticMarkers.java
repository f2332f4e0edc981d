/*
 * Groups 35 numbered marker annotations under one container annotation. Each of them has SOURCE
 * retention, so the compiler discards them: they are absent from class files and cannot be found
 * by reflection at run time. They serve only as labels in source code or for annotation processors
 * during compilation. None of them declares elements, so each is applied as a bare marker.
 */
package com.ai.fly.base.statistic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The container is also source-only and has no elements of its own.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StatisticMarkers {

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker01 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker02 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker03 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker04 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker05 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker06 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker07 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker08 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker09 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker10 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker11 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker12 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker13 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker14 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker15 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker16 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker17 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker18 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker19 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker20 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker21 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker22 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker23 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker24 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker25 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker26 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker27 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker28 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker29 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker30 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker31 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker32 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker33 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker34 {};

    @Retention(RetentionPolicy.SOURCE)
    @interface StatisticMarker35 {};

}
