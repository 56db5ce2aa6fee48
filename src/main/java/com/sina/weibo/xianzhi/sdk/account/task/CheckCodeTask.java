/*
 * Verifies an SMS code for a phone number in the background and reports to PhoneVerifyListener.
 * doCheck sends phone and smsCode from PhoneVerifyParams and keeps any exception. onPostExecute
 * always dismisses loading first. Then, if a listener is set, it reports exactly one outcome: an
 * inactive host, the exception message, a result lacking fid, or the result itself.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import android.text.TextUtils;

import com.sina.weibo.models.User;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.account.request.CheckCodeRequest;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;

public final class CheckCodeTask extends BaseAccountTask {

    private BaseActivity hostActivity;
    private Throwable error;
    private User user = null;
    private PhoneVerifyListener listener;
    private PhoneVerifyParams params;

    @Override
    protected final Object doInBackground(Object[] args) {
        return doCheck();
    }

    @Override
    protected final void onPostExecute(Object result) {
        NewRegistResult checkCodeResult = (NewRegistResult) result;
        super.onPostExecute(checkCodeResult);

        // 有context才能做下面的事情
        dismissLoading();
        if (listener != null) {
            if (!isActive()) {
                listener.onError("Context为空");
                return;
            }
            if (error != null) {
                // getMessage can be null, so onError may receive null for exceptions built without
                // a message.
                String errInfo = error.getMessage();
                listener.onError(errInfo);
                return;
            }
            // A reply with an empty fid counts as a failed check, so onRegistResult only ever gets
            // a result whose fid is non-empty.
            if (checkCodeResult == null || TextUtils.isEmpty(checkCodeResult.getFid())) {
                listener.onError("验证码校验失败");
                return;
            }
            listener.onRegistResult(checkCodeResult);
        }
    }

    public CheckCodeTask(BaseActivity hostActivity, PhoneVerifyListener listener, PhoneVerifyParams params) {
        super(hostActivity);
        this.hostActivity = hostActivity;
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // No outer isActive check is needed here because showLoading already skips inactive hosts.
        showLoading(AppResources.StringRes.processing);
    }

    private NewRegistResult doCheck() {
        // Returning null with no error sends onPostExecute to either the inactive-host message or
        // the failed-check message.
        if (!isActive()) {
            return null;
        }

        NewRegistResult checkResult = null;
        try {
            NetParamHashMap params = new NetParamHashMap();
            params.putParam("phone", this.params.phone);
            params.putParam("smscode", this.params.smsCode);
            CheckCodeRequest checkCodeRequest = new CheckCodeRequest(params);
            checkResult = (NewRegistResult) checkCodeRequest.fetchResult("HttpRequest");
            new StringBuilder("checkResult:").append(checkResult);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            new StringBuilder("error:").append(checkResult);
            return null;
        }

        return checkResult;
    }

    /**
     * Read only in doCheck. If the task was given a null params object, the field access throws
     * inside the try and the NullPointerException reaches onError.
     */
    public static final class PhoneVerifyParams {
        public String phone;
        public String smsCode;
    }

    public interface PhoneVerifyListener {

        void onRegistResult(NewRegistResult result);

        void onError(String errInfo);
    }
}
