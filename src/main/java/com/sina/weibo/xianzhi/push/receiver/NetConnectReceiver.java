/*
 * Listens for connectivity broadcasts and turns them into EventBus events. EmptyHelper is posted
 * when mobile data is enabled or a non-mobile network connects. EmptyModel is posted after
 * onNetConnected for a connected mobile broadcast. The receiver is set up either with setContext
 * then register, or through Builder, which also marks it as dynamically registered. A dynamically
 * registered receiver drops the first broadcast that reaches its dedupe check.
 */
package com.sina.weibo.xianzhi.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.weibo.xianzhi.model2.EmptyHelper;
import com.sina.weibo.xianzhi.model2.EmptyModel;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 实时监测网络连接状态，网络重新连接时执行onNetConnected
 */
public class NetConnectReceiver extends BroadcastReceiver {


    private Context mContext = null;

    /**
     * Cleared either by a non-mobile connection or by the dedupe check, so at most one broadcast
     * is ever skipped.
     */
    private boolean isFirstConnectChanged = true;
    /**
     * Set only by Builder. While it is false, the first-broadcast skip never happens.
     */
    private boolean isRegisterDynamic = false;

    private int debug_i = 0;

    /**
     * Returns this, so setContext(...).register() can be chained.
     */
    public NetConnectReceiver setContext(Context context) {
        mContext = context;
        return this;
    }

    public void register() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without a context, register and unRegister do nothing.
        if (mContext != null) {
            mContext.registerReceiver(this, mFilter);
        }
    }

    public void unRegister() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String rs = intent.getStringExtra("reason");
        // A broadcast with reason dataEnabled posts EmptyHelper whatever the connection state is.
        // It then bypasses every check below, including the first-broadcast skip.
        if("dataEnabled".equals(rs)) {
            EventBus.getDefault().post(new EmptyHelper());
            return;
        }
        // A connection on a non-mobile network also posts EmptyHelper and returns, but uses up the
        // first-broadcast skip, so only mobile connections and disconnections reach the steps below.
        boolean connected = NetworkUtil.isNetworkConnected(context);
        if(connected &&!NetworkUtil.isMobileConnected(context)){
            isFirstConnectChanged = false;
            EventBus.getDefault().post(new EmptyHelper());
            return;
        }

        // 1 首先获取网络的连接状态
        if(NetworkUtil.isNetworkConnected(context)){
                NetworkUtil.isMobileConnected(context);
        }

        debug_i++;
        new StringBuilder("收到网络切换的广播【").append(debug_i).append("】");

        //2 动态去重代码
        if (isRegisterDynamic && isFirstConnectChanged) {
            // Example: a Builder receiver gets a mobile-connected broadcast first, and it is
            // dropped here. The next mobile broadcast goes on to step 3.
            isFirstConnectChanged = false;
            return;
        }

        new StringBuilder("真正的网络切换广播【").append(debug_i).append("】");

        //3 进行后续事件  (UI层)
        if (connected) {
            new StringBuilder("连上网了").append(debug_i);
            onNetConnected(context, intent);

            EmptyModel model = new EmptyModel();
            EventBus.getDefault().post(model);
        }

    }

    /**
     * Empty hook that runs just before EmptyModel is posted. A subclass can override it to act on
     * reconnection.
     */
    public void onNetConnected(Context context, Intent intent) {
    }

    /**
     * Builder sets mContext and isRegisterDynamic directly. build does not register, so register
     * must still be called on the result.
     */
    public static class Builder {
        private NetConnectReceiver receiver = new NetConnectReceiver();

        public Builder(Context context) {
            receiver.mContext = context;
            receiver.isRegisterDynamic = true;
        }

        public NetConnectReceiver build() {
            return receiver;
        }
    }

}
