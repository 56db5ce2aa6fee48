/*
 * Lists the four states a loading child can be asked to show, each paired with a short name kept
 * in typeName.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading;

public enum LoadType
{

    /**加载中，显示进度条*/
    LoadProgress("loading"),
    /**网络错误*/
    NoNet("noNet"),

    /**没有数据*/
    NoData("noData"),


    /**加载失败*/
    LoadError("error");

    private String typeName;

    LoadType(String typeName)
    {
        this.typeName = typeName;
    }

}
