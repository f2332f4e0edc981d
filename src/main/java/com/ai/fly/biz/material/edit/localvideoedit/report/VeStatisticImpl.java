/*
 * Forwards video-editor statistics events unchanged to the StatisticService singleton, which is
 * fetched again on each call.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report;

import com.yy.bi.videoeditor.interfaces.VeStatistic;

import java.util.HashMap;
import java.util.Map;

import statistic.StatisticService;

/**
 * 将发送的统计事件转发到AI项目的埋点
 */
public class VeStatisticImpl implements VeStatistic {
    public VeStatisticImpl() {}

    @Override
    public void reportEvent(String group, String key) {
        StatisticService statistic = StatisticService.getInstance();
        statistic.reportEvent(group, key);
    }

    @Override
    public void onEvent(String key) {
        StatisticService statistic = StatisticService.getInstance();
        statistic.onEvent(key);
    }

    @Override
    public void onEvent(String key, Map<String, String> map) {
        // Map events are reported under the fixed parameter name "content", with a fresh HashMap
        // copy of the caller's map.
        StatisticService statistic = StatisticService.getInstance();
        //noinspection ConstantConditions
        statistic.reportEventParams(key, "content", new HashMap<>(map));
    }
}
