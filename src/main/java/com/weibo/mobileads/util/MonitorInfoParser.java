/*
 * Turns a JSON array of monitoring descriptions into MonitorInfo objects. parseMonitors walks the
 * array and passes each element to parseMonitor. parseMonitor reads the show and click strings and
 * collects the timed play entries into a list of single-entry maps, plus a set of their
 * non-negative times.
 */
package com.weibo.mobileads.util;

import android.text.TextUtils;

import com.weibo.mobileads.model.MonitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MonitorInfoParser
{
    public static List<MonitorInfo> parseMonitors(String monitorInfoJsonStr)
    {
        // Returns null for empty input. If parsing fails partway it returns an empty or partly
        // filled list, because the list is created before the array is parsed and the exception is
        // swallowed.
        List<MonitorInfo> monitorInfolist = null;
        if(!TextUtils.isEmpty(monitorInfoJsonStr)) {
            try{
                monitorInfolist = new ArrayList<MonitorInfo>();
                JSONArray monitorInfoJsonArray = new JSONArray(monitorInfoJsonStr);
                if (monitorInfoJsonArray.length()>0) {
                    for (int i =0; i< monitorInfoJsonArray.length();i++) {
                        Object monitorInfoJsonObject = monitorInfoJsonArray.get(i);
                        if (monitorInfoJsonObject != null) {
                            // Each element is cast to JSONObject. A non-object element throws
                            // ClassCastException, the outer catch absorbs it, and the loop ends
                            // with the items added so far.
                            MonitorInfo monitorInfo = parseMonitor((JSONObject) (monitorInfoJsonArray.get(i)));
                            monitorInfolist.add(monitorInfo);
                        }
                    }
                }
            }catch (Exception e) {
                
            }
        }
        return monitorInfolist;
    }
    
    private static MonitorInfo parseMonitor(JSONObject monitorInfoJsonObj)
    {
        MonitorInfo monitorInfo = null;
        if (monitorInfoJsonObj != null) {
            try{
                // optString gives an empty string for a missing key, so MonitorInfo always
                // receives non-null show and click values.
                monitorInfo = new MonitorInfo(monitorInfoJsonObj.optString("third_party_show"),monitorInfoJsonObj.optString("third_party_click"));
                JSONArray playMonitorsArr = monitorInfoJsonObj.optJSONArray("third_party_play");
                if (playMonitorsArr!=null) {
                    if (playMonitorsArr.length()>0) {
                        List<Map<Integer, String>> monitorsList = new ArrayList<Map<Integer,String>>();
                        Set<Integer> playTimeSet = new HashSet<Integer>();
                        for (int i=0; i<playMonitorsArr.length();i++) {
                            JSONObject monitorJsonObj = playMonitorsArr.getJSONObject(i);
                            if (monitorJsonObj != null) {
                                Map<Integer, String> monitorMap = new HashMap<Integer, String>();
                                // optInt gives 0 for a missing time, so such an entry is recorded
                                // at time 0.
                                int time = monitorJsonObj.optInt("time");
                                String url = monitorJsonObj.optString("url");
                                // Each entry becomes its own single-key map, so duplicate times
                                // stay as separate list items while the set keeps each time once.
                                // For example, times 3, 3 and -1 give three maps and the set {3}.
                                monitorMap.put(time, url);
                                monitorsList.add(monitorMap);
                                if (time >= 0) {
                                    playTimeSet.add(time);
                                }
                            }
                        }
                        // The fields are replaced only when something was collected; otherwise
                        // they keep what the constructor set.
                        if (monitorsList.size()>0) {
                            monitorInfo.videoMonitorsList = monitorsList;
                        }
                        
                        if (playTimeSet.size()>0) {
                            monitorInfo.videoPlayTimeSet = playTimeSet;
                        }
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        return monitorInfo;
    }
}
