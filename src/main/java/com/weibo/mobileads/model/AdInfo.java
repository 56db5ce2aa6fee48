/*
 * Holds the settings, limits and counters of a single ad, filled either from a JSON object by the
 * two-argument constructor or from a database row by fromCursor. The JSON path parses scalar
 * fields, then the optional times and click_rects arrays into TimeSlot and ClickRect lists, and
 * starts downloads through ResourceDownloader for button images and for the main resource chosen
 * by the type string. Download callbacks share the loadSucceeded flag and report each result
 * through AdUtil.trackEvent, while valid is set at the end from the values the download calls
 * return. Integer codes become enum constants by ordinal, except CloseButtonType, which matches
 * its code field.
 */
package com.weibo.mobileads.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.FileUtil;
import com.weibo.mobileads.util.ResourceDownloader;
import com.weibo.mobileads.util.ResourceDownloader.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdInfo {
    public String posId = null;
    /**
     * 广告id
     */
    public String adId = null;
    /**
     * 广告展现类型：图片/词 广告
     */
    public AdType adType = AdType.IMAGE;
    /**
     * 广告词
     */
    public String adWord = null;
    /**
     * 广告词id
     */
    public String adWordId = null;
    /**
     * 开始时间
     */
    public Date beginTime = null;
    /**
     * 结束时间
     */
    public Date endTime = null;
    public String url = null;
    public String adUrl = null;
    /**
     * Overwritten on both paths: fromCursor reads the adurlbackup column and the JSON constructor
     * reads adurl_backup, which gives an empty string when the key is absent.
     */
    public String adUrlBackup = "http://www.portal.example";
    /**
     * Null until setCloseButtonType finds a constant whose code matches; an unmatched code leaves
     * it null.
     */
    public CloseButtonType closeButtonType;

    /**
     * Read only from the visible column in fromCursor; the JSON constructor leaves it 0.
     */
    public int visible;

    /**
     * 允许展现时间
     */
    public int displayTime = 3;
    /**
     * 最大展现次数
     */
    public int displayNum = 10000;
    /**
     * Main resource URL downloaded by the VIDEO, HTML5 and image branches of the JSON constructor;
     * fromCursor does not set it.
     */
    public String imageUrl = null;
    public AdUrlType adUrlType = AdUrlType.HTML5;
    public int sortNum;
    /**
     * Stays null unless the JSON carries a non-null times array that parses completely;
     * getActiveTime treats null and empty alike.
     */
    public List<TimeSlot> adTimes = null;
    /**
     * 允许当天最大点击次数
     */
    public int dayClickNum = 1;
    /**
     * 允许当天最大展现次数
     */
    public int dayDisplayNum = 0;
    /**
     * 支持网络类型
     */
    public NetworkType allowNetwork = NetworkType.All;
    /**
     * 图片缓存文件名
     */
    public String fileName = null;
    /**
     * 当天展现次数
     */
    public int currentDisplayCount = 0;
    /**
     * 当天点击次数
     */
    public int currentClickCount = 0;

    /**
     * Loaded only from the currentclosecount and currenttimeoutcount columns in fromCursor; the
     * JSON constructor leaves both counters at 0.
     */
    public int currentCloseCount = 0;

    public int currentTimeoutCount = 0;

    /**
     * Click rects are in percent of the screen height, so a rect whose bottom is 100 sits on the
     * bottom edge.
     */
    public final double bottomEdge = 100;

    /**
     * 是否成功加载
     */
    public boolean valid;

    /**
     * 描述
     */
    private String desc = null;
    /**
     * 微博用户id
     */
    public String weiboUserId = null;
    /**
     * 微博idstr
     */
    private String weiboId = null;
    /**
     * 微博文字
     */
    private String weiboContent = null;
    /**
     * 可显示话题建议
     */
    private String weiboTitle = null;
    /**
     * 微博类型
     */
    private WeiboType weiboType = WeiboType.UserProfile;
    /**
     * 是否显示加关注
     */
    public int showAttention = 1;
    /**
     * 是否显示转发
     */
    public int showForward = 1;
    /**
     * 是否带有激活参数
     */
    public int reactivate = 1;
    /**
     * 是否需要gsid
     */
    public int needGsid = 0;
    /**
     * 包名
     */
    public String downloadPackageName = null;
    /**
     * 激活的页面
     */
    public String downloadActivity = null;
    /**
     * 客户端版本
     */
    public int downloadVersion = 0;
    public String monitorUrl = null;
    public String monitorCode = null;
    public String monitorClickUrl = null;
    public String monitorClickCode = null;
    public int allowSkip = 1;
    /**
     * 是否有资源下载回调报告成功
     */
    boolean loadSucceeded = false;

    /**
     * From JSON it is read with optString without a fallback, so an absent key yields an empty
     * string rather than null; hasLinkAd checks it through AdUtil.isNullOrEmpty.
     */
    public String linkAdId = null;

    /**
     * Set only by fromCursor, and only when the allow_display column exists in the row.
     */
    private int allowLinkAdDisplay = 0;

    /**
     * One tappable area with optional normal and clicked button images; the constructor fills it
     * from a click_rects entry, where missing numeric keys become NaN through optDouble or 0
     * through optInt, and missing strings become empty.
     */
    public static final class ClickRect {
        public double clickRectTop = 0.0;
        public double clickRectBottom = 0.0;
        public double btnRectLeft = 0.0;
        public double btnRectRight = 0.0;
        public String imageNormalUrl = "";
        public String clickedImageUrl = "";
        public String clickUrl = "";
        public String backUpClickUrl = "";
        /**
         * Derived from the image URLs with AdUtil.getFileName when the rect is parsed, not read
         * from the JSON.
         */
        public String normalFilename = "";
        public String clickedFileName = "";
        public int btnImageWidth = 0;
        public int btnImageHeight = 0;

        @Override public String toString() {
            return "AdClickRects [" + "clickRectTop=" + clickRectTop + ", clickRectBottom="
                + clickRectBottom + ", btnRectLeft=" + btnRectLeft + ", btnRectRight="
                + btnRectRight + ", imageNormalUrl=" + imageNormalUrl + ", imageClickedUrl="
                + clickedImageUrl + ", clickUrl=" + clickUrl + ", backUpClickUrl=" + backUpClickUrl
                + ", normalFilename=" + normalFilename + ", clickedFileName=" + clickedFileName
                + "]";
        }
    }

    public List<ClickRect> clickRects = null;

    /**
     * Bounds of a content area on a 0 to 100 scale; -1 marks a side that was absent or never
     * parsed, which isValid rejects.
     */
    public static final class ContentRect {
        public double rectTop = -1.0;
        public double rectBottom = -1.0;
        public double rectLeft = -1.0;
        public double rectRight = -1.0;

        /**
         * Returns null for a null or empty string. Malformed JSON is caught after the object
         * exists, so the caller gets a ContentRect with all four sides still -1 rather than null.
         * Example: an object with only top 10 and bottom 90 gives left and right of -1.
         */
        public static ContentRect parse(String jsonStr) {
            ContentRect contentRect;
            if (TextUtils.isEmpty(jsonStr)) {
                contentRect = null;
            } else {
                contentRect = new ContentRect();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    contentRect.rectTop = jsonObject.optDouble("top", -1.0);
                    contentRect.rectBottom = jsonObject.optDouble("bottom", -1.0);
                    contentRect.rectLeft = jsonObject.optDouble("left", -1.0);
                    contentRect.rectRight = jsonObject.optDouble("right", -1.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentRect;
        }

        /**
         * Accepts only a non-null rect whose four sides lie within 0..100, with left strictly less
         * than right and top strictly less than bottom. Example: left 0, right 100, top 10, bottom
         * 90 passes; left 50, right 50 fails because the width is zero.
         */
        public static boolean isValid(ContentRect contentRect) {
            boolean result = true;
            if (contentRect == null) {
                result = false;
            } else if (
                    contentRect.rectLeft < 0.0 ||
                    contentRect.rectRight < 0.0 ||
                    contentRect.rectTop < 0.0 ||
                    contentRect.rectBottom < 0.0 ||
                    contentRect.rectLeft > 100.0 ||
                    contentRect.rectRight  > 100.0 ||
                    contentRect.rectTop > 100.0 ||
                    contentRect.rectBottom > 100.0 ||
                    contentRect.rectLeft >= contentRect.rectRight ||
                    contentRect.rectTop >= contentRect.rectBottom
                    ) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Raw JSON string parsed on demand by ContentRect.parse; a VIDEO ad downloads its resource
     * only if this parses to a valid rect.
     */
    public String contentRect = null;

    /**
     * Every download call in the constructor passes wifiDownload == 1 as its second argument.
     */
    public int wifiDownload = 0;

    /**
     * An hour range with per-slot display and click allowances; start and end are compared with
     * HOUR_OF_DAY and both ends are inclusive. parse leaves the current counts and visible at 0.
     */
    public static final class TimeSlot {
        public int start = 0;
        public int end = 0;
        public int allowDisplayCount = 0;
        public int allowClickCount = 0;
        public int currentDisplayCount = 0;
        public int currentClickCount = 0;
        public int visible = 0;

        /**
         * start and end are required: getInt throws if either is missing or non-numeric, the whole
         * slot becomes null, and the caller skips it. displaycount and clickcount are optional,
         * with an empty string treated as absent. Example: start 8, end 12 and an empty
         * displaycount give allowDisplayCount 0.
         */
        public static TimeSlot parse(JSONObject obj) {
            TimeSlot ts = new TimeSlot();
            try {
                ts.start = obj.getInt("start");
                ts.end = obj.getInt("end");
                if (obj.has("displaycount") && !"".equals(obj.getString("displaycount"))) {
                    ts.allowDisplayCount = obj.getInt("displaycount");
                }
                if (obj.has("clickcount") && !"".equals(obj.getString("clickcount"))) {
                    ts.allowClickCount = obj.getInt("clickcount");
                }
            } catch (JSONException e) {
                ts = null;
                e.printStackTrace();
            }
            return ts;
        }

        @Override public String toString() {
            return "AdTime{" +
                "allowClickCount=" + allowClickCount +
                ", start=" + start +
                ", end=" + end +
                ", allowDisplayCount=" + allowDisplayCount +
                ", currentDisplayCount=" + currentDisplayCount +
                ", currentClickCount=" + currentClickCount +
                ", visible=" + visible + '}';
        }
    }

    @Override public String toString() {
        return "AdInfo [posid=" + posId + ", adid=" + adId + ", adType=" + adType + ", adword="
            + adWord + ", adwordid=" + adWordId + ", begintime=" + beginTime + ", endtime="
            + endTime + ", url=" + url + ", adurl=" + adUrl + ", adurl_backup=" + adUrlBackup
            + ", displaytime=" + displayTime + ", displaynum=" + displayNum + ", imageUrl="
            + imageUrl + ", adUrlType=" + adUrlType + ", sortnum=" + sortNum + ", dayclicknum="
            + dayClickNum + ", daydisplaynum=" + dayDisplayNum + ", showclosebuttontype="
            + closeButtonType + ", tokenid=" + tokenId + ", allownetwork=" + allowNetwork
            + ", filename=" + fileName + ", currentDisplayCount=" + currentDisplayCount
            + ", currentClickCount=" + currentClickCount + ", currentCloseCount="
            + currentCloseCount + ", currentTimeoutCount=" + currentTimeoutCount + ", desc=" + desc
            + ", visible=" + visible + ", adTimes=" + adTimes + ", weibouserid=" + weiboUserId
            + ", weiboid=" + weiboId + ", weiboContent=" + weiboContent + ", weiboTopic="
            + weiboTitle + ", weiboType=" + weiboType + ", showattention=" + showAttention
            + ", showforward=" + showForward + ", reactivate=" + reactivate + ", needGsid="
            + needGsid + ", downloadPackagename=" + downloadPackageName + ", downloadActivity="
            + downloadActivity + ", downloadVersion=" + downloadVersion + ", monitorurl="
            + monitorUrl + ", monitorcode=" + monitorCode + ", monitorclickurl="
            + monitorClickUrl + ", monitorclickcode=" + monitorClickCode + ", allowskip="
            + allowSkip + ", linkAdid=" + linkAdId + ", allowLinkAdDisplay=" + allowLinkAdDisplay
            + ", clickRects=" + clickRects + ", content_rect=" + contentRect + ", wifidownload="
            + wifiDownload + "]";
    }

    /**
     * Falls back to 3 when the string is null, empty or not an integer.
     */
    private void setDisplayTime(String str) {
        displayTime = AdInfo.parseIntOrDefault(str, 3);
    }

    /**
     * Returns defaultValue for null, empty or unparseable input instead of throwing; for example
     * "abc" with default 10000 gives 10000, and "7" with default 3 gives 7.
     */
    private static int parseIntOrDefault(String str, int defaultValue) {
        int result = defaultValue;
        try {
            if (str != null && !"".equals(str)) {
                result = Integer.parseInt(str);
            }
        } catch (Exception ex) {
            // 解析失败时使用默认值
        }
        return result;
    }

    /**
     * 设置广告展现类型
     */
    public void setAdType(int n) {
        // Picks the constant whose ordinal equals n, so 0 is TEXT and 5 is GIF; an out-of-range n
        // leaves adType unchanged, and reordering the enum changes this mapping.
        for (AdType type : AdType.values()) {
            if (type.ordinal() == n) {
                adType = type;
                break;
            }
        }
    }

    /**
     * 设置关闭按钮类型
     */
    private void setCloseButtonType(int n) {
        // Matches on the explicit code rather than the ordinal, so 21 selects BANNERAD_CAN; an
        // unknown code leaves the current value.
        for (CloseButtonType type : CloseButtonType.values()) {
            if (type.code == n) {
                closeButtonType = type;
                break;
            }
        }
    }

    /**
     * 设置adurl类型
     */
    public void setAdUrlType(String str) {
        // Takes the code as a string; null or empty input is ignored and a non-numeric one is
        // printed and ignored. A value past the last ordinal leaves the HTML5 default in place.
        try {
            if (str != null && !"".equals(str)) {
                int n = Integer.parseInt(str);
                for (AdUrlType type : AdUrlType.values()) {
                    if (type.ordinal() == n) {
                        adUrlType = type;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置是否支持网络
     */
    private void setAllowNetwork(int n) {
        // Ordinal mapping: 0 is All, 1 GSM, 2 WIFI; any other value keeps the current type, which
        // defaults to All.
        for (NetworkType type : NetworkType.values()) {
            if (type.ordinal() == n) {
                allowNetwork = type;
                break;
            }
        }

    }

    /**
     * 返回包含当前小时的投放时间段，没有则返回null
     */
    public TimeSlot getActiveTime() {
        // Scans slots in list order and returns the first whose inclusive start..end covers the
        // current hour in the device's default time zone. Example: at 12:30 the hour is 12, so a
        // slot 8..12 matches but 13..18 does not; overlapping slots resolve to the earlier one.
        TimeSlot slot = null;
        if (adTimes != null && adTimes.size() > 0) {
            Calendar now = Calendar.getInstance();
            int nowHour = now.get(Calendar.HOUR_OF_DAY);
            for (TimeSlot slot1 : adTimes) {
                if (slot1.start <= nowHour && slot1.end >= nowHour) {
                    slot = slot1;
                    break;
                }
            }
        }
        return slot;
    }

    /**
     * 设置微博用户id
     */
    private void setWeiboUserId(String str) {
        // An empty string becomes null so empty and missing ids are stored the same way; a null
        // input stays null.
        if (str != null && "".equals(str)) weiboUserId = null;
        else weiboUserId = str;
    }

    /**
     * 设置微博类型
     */
    private void setWeiboType(int n) {
        // Ordinal mapping: 0 is UserProfile, 1 ViewMBlog, 2 WriteMBlog; any other value keeps the
        // current type.
        for (WeiboType type : WeiboType.values()) {
            if (type.ordinal() == n) {
                weiboType = type;
                break;
            }
        }
    }

    /**
     * 是否有关联广告
     */
    public boolean hasLinkAd() {
        return !AdUtil.isNullOrEmpty(linkAdId);
    }

    /**
     * Leaves every field at its declared default; fromCursor starts from this before copying the
     * row's columns.
     */
    public AdInfo() {
    }

    /**
     * 广告展现类型
     */
    public enum AdType {
        TEXT("text"), IMAGE("image"), VIDEO("video"), HTML5("html5"), WEIBO("weibo"), GIF(
            "gif"), EMPTY("empty");

        /**
         * Compared with the JSON type string in the constructor to choose which resource branch
         * runs.
         */
        String mAdType;

        AdType(String type) {
            mAdType = type;
        }
    }

    /**
     * 点击区域类型
     */

    public enum ClickType {
        COMMON, SKIP, CLOSETIPS
    }

    /**
     * adurl类型
     */
    public enum AdUrlType {
        WEBSITE, CPADOWNLOAD, HTML5, VIDEO, CALL, MAP, SEARCH, MARKET, WEIBOBROWSER, DOWNLOAD, WEIBO
    }

    /**
     * 支持网络类型
     */
    public enum NetworkType {
        All, GSM, WIFI
    }

    /**
     * 关闭按钮类型
     */
    public enum CloseButtonType {
        FLASHAD_STARTINGUP(1), FULLSCREENAD_AUTO(11), FULLSCREENAD_HAND(12), FULLSCREENAD_COMM(
            13), BANNERAD_CAN(21), BANNERAD_CANNOT(22), BANNERAD_UNLIMITED(23);

        /**
         * The value setCloseButtonType matches; both the JSON and the database supply these codes
         * rather than ordinals.
         */
        public int code;

        CloseButtonType(int code) {
            this.code = code;
        }
    }

    /**
     * 微博类型
     */
    public enum WeiboType {
        UserProfile, ViewMBlog, WriteMBlog
    }

    public String tokenId = null;

    /**
     * Copies the row at the cursor's current position into a new AdInfo, looking each column up by
     * name; the cursor must already be on a row. begintime and endtime are epoch milliseconds, and
     * allowdisplaytime and allowdisplaynum are read as strings and parsed with defaults 3 and
     * 10000. Fields with no column here, such as adType, imageUrl, adTimes, clickRects and valid,
     * keep their declared defaults.
     */
    public static AdInfo fromCursor(Cursor cursor) {
        AdInfo info = new AdInfo();

        info.posId = cursor.getString(cursor.getColumnIndex("posid"));
        info.adId = cursor.getString(cursor.getColumnIndex("adid"));
        info.setAllowNetwork(cursor.getInt(cursor.getColumnIndex("allownetwork")));
        info.adWord = cursor.getString(cursor.getColumnIndex("adword"));
        info.adWordId = cursor.getString(cursor.getColumnIndex("adwordid"));
        long time = cursor.getLong(cursor.getColumnIndex("begintime"));
        info.beginTime = new Date(time);
        time = cursor.getLong(cursor.getColumnIndex("endtime"));
        info.endTime = new Date(time);
        info.adUrl = cursor.getString(cursor.getColumnIndex("adurl"));
        info.setDisplayTime(cursor.getString(cursor.getColumnIndex("allowdisplaytime")));
        info.displayNum = AdInfo.parseIntOrDefault(cursor.getString(cursor.getColumnIndex(
            "allowdisplaynum")), 10000);

        info.sortNum = cursor.getInt(cursor.getColumnIndex("sortnum"));
        info.dayClickNum = cursor.getInt(cursor.getColumnIndex("allowdayclicknum"));
        info.dayDisplayNum = cursor.getInt(cursor.getColumnIndex("allowdaydisplaynum"));
        info.setCloseButtonType(cursor.getInt(cursor.getColumnIndex("showclosebuttontype")));
        info.tokenId = cursor.getString(cursor.getColumnIndex("tokenid"));
        info.currentClickCount = cursor.getInt(cursor.getColumnIndex("currentclickcount"));
        info.currentDisplayCount = cursor.getInt(cursor.getColumnIndex("currentdisplaycount"));
        info.currentCloseCount = cursor.getInt(cursor.getColumnIndex("currentclosecount"));
        info.currentTimeoutCount = cursor.getInt(cursor.getColumnIndex("currenttimeoutcount"));
        info.visible = cursor.getInt(cursor.getColumnIndex("visible"));
        info.fileName = cursor.getString(cursor.getColumnIndex("filename"));
        // setWeiboUserId turns an empty column value into null.
        info.setWeiboUserId(cursor.getString(cursor.getColumnIndex("weibouserid")));
        info.showAttention = cursor.getInt(cursor.getColumnIndex("showattention"));
        info.showForward = cursor.getInt(cursor.getColumnIndex("showforward"));
        info.needGsid = cursor.getInt(cursor.getColumnIndex("gsid"));
        info.downloadPackageName = cursor.getString(cursor.getColumnIndex("downloadpackagename"));
        info.downloadActivity = cursor.getString(cursor.getColumnIndex("downloadactivity"));
        info.downloadVersion = cursor.getInt(cursor.getColumnIndex("downloadversion"));
        info.monitorUrl = cursor.getString(cursor.getColumnIndex("monitorurl"));
        info.monitorCode = cursor.getString(cursor.getColumnIndex("monitorcode"));
        info.monitorClickUrl = cursor.getString(cursor.getColumnIndex("monitorclickurl"));
        info.monitorClickCode = cursor.getString(cursor.getColumnIndex("monitorclickcode"));
        // Replaces the declared fallback with the column value, even when the column holds NULL.
        info.adUrlBackup = cursor.getString(cursor.getColumnIndex("adurlbackup"));
        info.allowSkip = cursor.getInt(cursor.getColumnIndex("allowskip"));

        // These two column names are camelCase, unlike the lowercase names around them.
        info.imageWidth = cursor.getInt(cursor.getColumnIndex("imageWidth"));
        info.imageHeight = cursor.getInt(cursor.getColumnIndex("imageHeight"));

        info.linkAdId = cursor.getString(cursor.getColumnIndex("linkadid"));
        info.contentRect = cursor.getString(cursor.getColumnIndex("content_rect"));
        info.wifiDownload = cursor.getInt(cursor.getColumnIndex("wifidownload"));

        //some adinfo row don't have this columns
        if (cursor.getColumnIndex("allow_display") != -1) {
            info.allowLinkAdDisplay = cursor.getInt(cursor.getColumnIndex("allow_display"));
        }

        return info;
    }

    public int imageWidth = 0;
    public int imageHeight = 0;

    /**
     * 根据JSONObject建立广告
     */
    public AdInfo(Context context, final JSONObject adJson) {
        adId = adJson.optString("adid", null);
        adWordId = adJson.optString("adwordid", null);
        imageUrl = adJson.optString("imageurl", null);
        String type = adJson.optString("type", null);
        // Read without a null fallback, so an absent posid becomes an empty string rather than
        // null.
        posId = adJson.optString("posid");

        adWord = adJson.optString("adword", null);

        String begintimeString = adJson.optString("begintime", null);
        try {
            // A missing key gives null, and a parse failure is logged and also leaves the date
            // null.
            beginTime = begintimeString == null ? null : AdUtil.dateFormat.parse(begintimeString);
        } catch (ParseException e) {
            AdLog.logError("ad beginTime error", e);
        }

        String endTimeString = adJson.optString("endtime", null);
        try {
            endTime = endTimeString == null ? null : AdUtil.dateFormat.parse(endTimeString);
        } catch (ParseException e) {
            AdLog.logError("ad endtime error", e);
        }

        url = adJson.optString("url", null);
        adUrl = adJson.optString("adurl", null);
        setDisplayTime(adJson.optString("displaytime", null));
        // optInt returns 0 when adurltype is missing, so the string passed is "0" and adUrlType
        // becomes WEBSITE.
        setAdUrlType("" + adJson.optInt("adurltype"));
        sortNum = adJson.optInt("sortnum");
        // A missing dayclicknum gives 0 here; it may still be raised below to the sum of the time
        // slots' click counts.
        dayClickNum = adJson.optInt("dayclicknum");
        // Zero or missing becomes Integer.MAX_VALUE; any other value is kept as sent.
        dayDisplayNum = adJson.optInt("allowdaydisplaynum") == 0 ? Integer.MAX_VALUE : adJson.optInt("allowdaydisplaynum");
        setAllowNetwork(adJson.optInt("allownetwork"));
        // Same rule for displaynum: 0 or missing becomes Integer.MAX_VALUE, which the times block
        // below can then never raise.
        displayNum = adJson.optInt("displaynum") != 0 ? adJson.optInt("displaynum") :Integer.MAX_VALUE;
        reactivate = adJson.optInt("reactivate");
        // When showclosebuttontype is absent the default is BANNERAD_CAN's code 21, so
        // closeButtonType ends null only if a present value matches no constant.
        setCloseButtonType(adJson.optInt("showclosebuttontype", CloseButtonType.BANNERAD_CAN.code));

        tokenId = adJson.optString("tokenid", null);
        downloadPackageName = adJson.optString("downloadpackagename", null);
        downloadActivity = adJson.optString("downloadactivity", null);
        downloadVersion = adJson.optInt("downloadversion");

        //微博相关数据
        setWeiboType(adJson.optInt("weibotype"));
        showAttention = adJson.optInt("showattention");
        showForward = adJson.optInt("showforward");
        setWeiboUserId(adJson.optString("ggzuid", null));
        String optString = adJson.optString("weiboid", null);
        // Empty strings are normalised to null for weiboid, weibotitle and weibocontent, the same
        // rule setWeiboUserId applies.
        weiboId = (optString != null && "".equals(optString)) ? null : optString;
        optString = adJson.optString("weibotitle", null);
        weiboTitle = (optString != null && "".equals(optString)) ? null : optString;
        optString = adJson.optString("weibocontent", null);
        weiboContent = (optString != null && "".equals(optString)) ? null : optString;

        needGsid = adJson.optInt("needgsid");

        monitorUrl = adJson.optString("monitor_url", null);
        // The keys looked up are exactly moinitorcode and moinitorclickcode, while the view URL
        // key is monitor_url; these strings must match what the JSON carries.
        monitorCode = adJson.optString("moinitorcode", null);
        monitorClickUrl = adJson.optString("monitorclickurl", null);
        monitorClickCode = adJson.optString("moinitorclickcode", null);
        allowSkip = adJson.optInt("allowskip");

        linkAdId = adJson.optString("linkadid");

        adUrlBackup = adJson.optString("adurl_backup");

        contentRect = adJson.optString("content_rect");

        wifiDownload = adJson.optInt("wifidownload");

        try {
            boolean loadSuccess = true;
            // Checking has and isNull skips both an absent and a JSON null times value; a value
            // that is not an array makes getJSONArray throw into the outer catch.
            if (adJson.has("times") && !adJson.isNull("times")) {
                List <TimeSlot> adTimesList = new ArrayList <TimeSlot>();

                // These locals shadow the dayDisplayNum and dayClickNum fields and add up the
                // allowances of the slots that parsed.
                int dayDisplayNum = 0;
                int dayClickNum = 0;
                JSONArray adTimes = adJson.getJSONArray("times");
                for (int j = 0; j < adTimes.length(); j++) {
                    JSONObject adTimeJson = adTimes.getJSONObject(j);
                    TimeSlot adTime = TimeSlot.parse(adTimeJson);
                    if (adTime != null) {
                        adTimesList.add(adTime);
                        dayDisplayNum += adTime.allowDisplayCount;
                        dayClickNum += adTime.allowClickCount;
                    }
                }
                // The totals only raise the limits, never lower them. Example: displaynum 5 with
                // slots allowing 3 and 4 displays gives 7; dayclicknum 0 with slots allowing 1 and
                // 2 clicks gives 3. The display total is compared with displayNum, and the
                // dayDisplayNum field keeps the value set above.
                if (this.displayNum < dayDisplayNum) {
                    this.displayNum = dayDisplayNum;
                }
                if (this.dayClickNum < dayClickNum) {
                    this.dayClickNum = dayClickNum;
                }
                // Assigned only after the whole array is read, so an entry that is not an object
                // throws first and leaves adTimes null.
                this.adTimes = adTimesList;

            }

            if (adJson.has("click_rects") && !adJson.isNull("click_rects")) {
                List <ClickRect> clickRectsList = new ArrayList <ClickRect>();
                JSONArray clickRectsJson = adJson.getJSONArray("click_rects");
                int clickRectsLength = clickRectsJson.length();
                for (int j = 0; j < clickRectsLength; j++) {
                    JSONObject clickRectJson = clickRectsJson.getJSONObject(j);

                    ClickRect clickRect = new ClickRect();
                    clickRect.backUpClickUrl = clickRectJson.optString("click_url_backup");
                    clickRect.btnRectLeft = clickRectJson.optDouble("btn_rect_left");
                    clickRect.btnRectRight = clickRectJson.optDouble("btn_rect_right");
                    clickRect.clickRectBottom = clickRectJson.optDouble("click_rect_bottom");
                    clickRect.clickRectTop = clickRectJson.optDouble("click_rect_top");
                    clickRect.clickUrl = clickRectJson.optString("click_url");
                    clickRect.clickedImageUrl= clickRectJson.optString("btn_image_clicked_url");
                    clickRect.imageNormalUrl = clickRectJson.optString("btn_image_normal_url");

                    clickRect.normalFilename = AdUtil.getFileName(clickRect.imageNormalUrl);
                    clickRect.clickedFileName = AdUtil.getFileName(clickRect.clickedImageUrl);
                    clickRect.btnImageWidth = clickRectJson.optInt("btn_image_width");
                    clickRect.btnImageHeight = clickRectJson.optInt("btn_image_height");

                    // Each non-empty button image URL is downloaded; loadSuccess stays true only
                    // if every such call returns true, and an entry with no image URLs leaves it
                    // unchanged.
                    if (!TextUtils.isEmpty(clickRect.imageNormalUrl)) {
                        final String btnUrl = clickRect.imageNormalUrl;
                        boolean downloadSuccess = ResourceDownloader.downloadResource(context, wifiDownload == 1, clickRect.imageNormalUrl, new DownloadCallback() {
                            // A success sets the shared loadSucceeded flag; every result, success
                            // or not, is reported with the ad id, this button URL, is_ok as "1" or
                            // "0", and the second argument as msg.
                            @Override public void onResult(boolean success, String networkType) {
                                if (success) {
                                    loadSucceeded = true;
                                }
                                Bundle arguments = new Bundle();
                                arguments.putString("adid", adId);
                                arguments.putString("url", btnUrl);
                                arguments.putString("is_ok", success ? "1" : "0");
                                arguments.putString("msg", networkType);
                                AdUtil.trackEvent(arguments);
                            }
                        });

                        loadSuccess = loadSuccess && downloadSuccess;
                    }

                    // Same handling for the clicked-state image, with its own callback reporting
                    // clickedImageUrl.
                    if (!TextUtils.isEmpty(clickRect.clickedImageUrl)) {
                        final String btnUrl = clickRect.clickedImageUrl;
                        boolean downloadSuccess = ResourceDownloader.downloadResource(context,
                                wifiDownload == 1,
                                clickRect.clickedImageUrl,
                                new DownloadCallback() {
                                    @Override
                                    public void onResult(boolean success, String networkType) {
                                        if (success) {
                                            loadSucceeded = true;
                                        }
                                        Bundle arguments = new Bundle();
                                        arguments.putString("adid", adId);
                                        arguments.putString("url", btnUrl);
                                        arguments.putString("is_ok", success ? "1" : "0");
                                        arguments.putString("msg", networkType);
                                        AdUtil.trackEvent(arguments);
                                    }
                                });

                        loadSuccess = loadSuccess && downloadSuccess;
                    }

                    clickRectsList.add(clickRect);
                }

                clickRects = clickRectsList;

            }

            // Starts false, so WEIBO, or an unrecognised type without an accepted image extension,
            // sets no resource result and ends with valid false.
            boolean resourceLoadSuccess = false;
            // Shared by the VIDEO, HTML5 and image downloads; it reports imageUrl under the same
            // event keys as the button callbacks.
            final DownloadCallback imageCallback = new DownloadCallback() {
                @Override
                public void onResult(boolean success, String msgText) {
                if (success) {
                    loadSucceeded = true;
                }
                Bundle arguments = new Bundle();
               arguments.putString("adid", adId);
               arguments.putString("url", imageUrl);
               arguments.putString("is_ok", success ? "1" : "0");
               arguments.putString("msg", msgText);
               AdUtil.trackEvent(arguments);
            }};
            // TEXT needs no main resource, but the button downloads above still decide validity
            // through loadSuccess.
            if (AdType.TEXT.mAdType.equals(type)) {
                adType = AdType.TEXT;
                resourceLoadSuccess = true;
            } else if (AdType.EMPTY.mAdType.equals(type)) {
                adType = AdType.EMPTY;
                resourceLoadSuccess = true;
                // 空广告不受按钮图片下载结果影响
                loadSuccess = true;
            } else if (AdType.VIDEO.mAdType.equals(type)) {
                adType = AdType.VIDEO;
                // A VIDEO ad downloads imageUrl only when content_rect parses to a valid rect;
                // otherwise it is invalid without any download.
                ContentRect contentRectObj = ContentRect.parse(contentRect);
                if (ContentRect.isValid(contentRectObj)) {
                    resourceLoadSuccess = ResourceDownloader.downloadResource(context, wifiDownload == 1, imageUrl, imageCallback);
                } else {
                    resourceLoadSuccess = false;
                }

            } else if (AdType.HTML5.mAdType.equals(type)) {
                adType = AdType.HTML5;
                resourceLoadSuccess = ResourceDownloader.downloadResource(context, wifiDownload == 1, imageUrl, imageCallback);

                // Checks both the download result and the file's presence before unpacking,
                // because unzip reads from that cache path.
                if(resourceLoadSuccess  && FileUtil.isFile(AdUtil.getCacheFilePath(imageUrl))) {
                    // 解压下载的文件，并用解压结果替换原缓存文件
                    try {
                        FileUtil.unzip(AdUtil.getCacheFilePath(imageUrl), AdUtil.getCacheFilePath(imageUrl) + "_html");

                        String from = AdUtil.getCacheFilePath(imageUrl) + "_html";
                        String to = AdUtil.getCacheFilePath(imageUrl);
                        File fromFile = new File(from);
                        File targetFile = new File(to);

                        // The rename puts the unpacked result at the original cache path. A failed
                        // rename throws a RuntimeException, which neither this IOException handler
                        // nor the outer JSONException handler catches, so it propagates out of the
                        // constructor.
                        if(fromFile.exists()) {
                            if (!fromFile.renameTo(targetFile)) {
                                throw new RuntimeException(fromFile.getAbsolutePath() + " doesn't be rename to " + targetFile.getAbsolutePath());
                            }
                        }

                    } catch (IOException e1) {
                        // An unzip failure is only printed; valid still follows the download
                        // result.
                        e1.printStackTrace();
                    }
                }

            } else if (AdType.WEIBO.mAdType.equals(type)) {
                adType = AdType.WEIBO;
            } else {
                // Any other type, including image, lands here. An image ad with no imgextname
                // defaults to png; any other type qualifies only if AdUtil.isImageExtension
                // accepts its imgextname.
                String imgextname = adJson.optString("imgextname", null);
                if (AdType.IMAGE.mAdType.equals(type) && TextUtils.isEmpty(imgextname)) {
                    imgextname = "png";
                }
                if (AdType.IMAGE.mAdType.equals(type) || AdUtil.isImageExtension(imgextname)) {
                    // The gif extension gives GIF, anything else IMAGE. The cache name is adWordId
                    // plus the extension unless adWordId already ends in .gif, in any case.
                    // Example: adWordId 123 with png gives 123.png, with gif gives 123.gif, and
                    // a.GIF is kept as a.GIF.
                    adType = imgextname.equals("gif") ? AdType.GIF : AdType.IMAGE;
                    fileName = adWordId.toLowerCase().endsWith(".gif") ? adWordId : adWordId + "." + imgextname;

                    resourceLoadSuccess = ResourceDownloader.downloadResource(context, wifiDownload == 1, imageUrl, imageCallback);
                    // The limageurl download has no callback and its result is ignored, so it
                    // never affects validity.
                    if (adJson.has("limageurl") && !TextUtils.isEmpty(adJson.getString("limageurl"))) {
                        ResourceDownloader.downloadResource(context, wifiDownload == 1, adJson.getString("limageurl"));
                    }
                }
            }

            // Validity needs both the main resource result and every button download to have
            // returned true. Example: an image ad whose main download returns true but one button
            // download returns false ends invalid.
            if (resourceLoadSuccess && loadSuccess) {
                valid = true;
                // loadSucceeded is set only from download callbacks, so the impression is tracked
                // here only if at least one callback has already reported success when this line
                // runs.
                if(loadSucceeded) {
                    AdUtil.trackAdImpression(adId);
                }
            } else {
                valid = false;
            }

        } catch (JSONException e) {
            // A JSONException from the times or click_rects arrays skips the remaining steps,
            // leaving valid false and any list not yet assigned null.
            e.printStackTrace();
        }
    }

}
