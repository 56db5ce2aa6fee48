/*
 * Entry activity for WeChat SDK callbacks. On creation it builds a WeChat share manager and hands
 * the launching intent to the SDK with this activity as the handler, so the SDK answers through
 * onReq and onResp. Share responses refresh notices and close the activity, login responses go to
 * the login superclass, and onDestroy detaches the SDK. Resume and pause are reported to Umeng
 * analytics.
 */
package com.sina.weibo.xianzhi.wxapi;

import android.os.Bundle;

import com.sina.weibo.xianzhi.sdk.manager.RemoteFetcher;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信分享登录入口
 */
public class WXEntryActivity extends ActivityLoginDelegate {
    private SocialShareManager shareManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager or its API may be null, so both are checked before use here and in
        // onDestroy.
        shareManager = SocialShareManager.createWeixin(this);
        if (shareManager != null && shareManager.weixinApi != null) {
            shareManager.weixinApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void startLogin() {
        // Only records the login type for the superclass; it starts no request itself.
        loginType = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onReq(BaseReq req) {
        //do nothing
    }

    @Override
    public void onResp(BaseResp resp) {
        // Types other than 1 and 2 are ignored and leave the activity open.
        int type = resp.getType();
        if (type == 2) {//分享
            // After a share response, notices are reloaded and the activity finishes straight
            // away.
            new RemoteFetcher().loadNotices(1);
            finish();
        } else if(type == 1){//登录
            // Login responses are completed by the superclass.
            super.onResp(resp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareManager != null && shareManager.weixinApi != null) {
            shareManager.weixinApi.detach();
        }
    }


}
