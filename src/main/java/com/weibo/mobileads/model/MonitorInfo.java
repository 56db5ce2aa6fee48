/*
 * Serializable holder for an ad's impression and click monitoring URLs plus video monitoring data,
 * where each list entry maps a playback time to the URL reported at that point.
 */
package com.weibo.mobileads.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告监测信息
 *
 */
public class MonitorInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 展示监测地址
     */
    public String monitorUrl;

    /**
     * 点击监测地址
     */
    public String monitorClickUrl;

    /**
     * 视频播放时间点
     */
    public Set<Integer> videoPlayTimeSet;

    /**
     * 视频监测地址, 格式为
     * [{
     * key:value
     * }]
     * 例如：[{20:"video play 20"},{50:"video play 50"}]；
     * 其中key为视频播放时间，value为监测地址
     */
    public List<Map<Integer, String>> videoMonitorsList;

    /**
     * Only the two URLs are set here; the video set and list stay null until assigned directly,
     * and toString then prints them as null.
     */
    public MonitorInfo(String monitorUrl, String monitorClickUrl){
        this.monitorUrl = monitorUrl;
        this.monitorClickUrl = monitorClickUrl;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("monitorUrl:").append(monitorUrl)
                .append(", monitorClickUrl").append(monitorClickUrl)
                .append(", videoPlayTimeSet:").append(videoPlayTimeSet)
                .append(", videoMonitorsList:").append(videoMonitorsList);
        return builder.toString();
    }
}
