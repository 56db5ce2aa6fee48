/*
 * Runs a phone-binding request for a third-party account in the background and reports through
 * SmsCodeQqListener. onPreExecute shows a processing indicator. doBind posts phone and thirdsource
 * and keeps any exception in error. While the host activity is still active, onPostExecute passes
 * the error or the result to the listener and then dismisses loading.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.ThirdBindPhoneResult;
import com.sina.weibo.xianzhi.sdk.account.request.BindThirdPhoneRequest;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;

public final class BindThirdPhoneTask extends BaseAccountTask {


    public interface SmsCodeQqListener {

        void onSuccess(ThirdBindPhoneResult result);

        void onSendFailure(Throwable error);
    }

    /**
     * Set only by doBind's catch block; onPostExecute checks it before looking at the result.
     */
    private Throwable error;
    private SmsCodeQqListener listener;
    private String phone;
    private String thirdSource;

    @Override
    protected final Object doInBackground(Object[] args) {
        return doBind();
    }

    @Override
    protected final void onPostExecute(Object result) {
        ThirdBindPhoneResult bindReult = (ThirdBindPhoneResult) result;
        super.onPostExecute(bindReult);

        if (isActive()) {

            // An exception leaves bindResult null, so at most one callback fires per run, and a
            // null result with no error fires neither. listener must be non-null whenever the host
            // is still active.
            if (error != null) {
                listener.onSendFailure(error);
            }
            if (bindReult != null) {
                listener.onSuccess(bindReult);
            }
            dismissLoading();

        }
    }

    public BindThirdPhoneTask(BaseActivity hostActivity, SmsCodeQqListener listener, String phone, String thirdSource) {
        super(hostActivity);
        this.listener = listener;
        this.phone = phone;
        this.thirdSource = thirdSource;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (isActive()) {
            showLoading(AppResources.StringRes.processing);
        }
    }

    private ThirdBindPhoneResult doBind() {

        // Returning null without setting error means a host that is already gone gets no callback
        // at all.
        if (!isActive()) {
            return null;
        }
        ThirdBindPhoneResult bindResult = null;

        try {
            NetParamHashMap params = new NetParamHashMap();
            params.putParam("phone", phone);
            params.putParam("thirdsource", thirdSource);
            BindThirdPhoneRequest bindRequest = new BindThirdPhoneRequest(params);
            bindResult = (ThirdBindPhoneResult) bindRequest.fetchResult("HttpRequest");

        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return bindResult;
    }
}
