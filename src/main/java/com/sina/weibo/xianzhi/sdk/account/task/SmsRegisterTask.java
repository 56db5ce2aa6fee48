/*
 * Runs an SMS-code registration as a background account task. onPreExecute shows a loading message
 * chosen by processingType. doInBackground calls doRegister, which assembles request parameters
 * from RegisterParams, the device id and the guest session. onPostExecute then reports the outcome
 * through RegisterCallback and dismisses the loading message. The error and user fields carry
 * state from the background step to onPostExecute, where a recorded error takes precedence over a
 * user.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import com.sina.weibo.models.User;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

public final class SmsRegisterTask extends BaseAccountTask{
    public interface RegisterCallback{
        void onSuccess();

        void showError(String error);
    }

    private BaseActivity context;
    private RegisterParams params;
    private RegisterCallback listener;
    /**
     * Zero selects the registering message for the loading indicator; any other value selects the
     * generic processing message.
     */
    private int processingType = 0;
    /**
     * Set when doRegister catches an exception; onPostExecute passes its message to showError.
     */
    private Throwable error;
    private User user = null;

    public final static class RegisterParams{
        /**
         * phone
         */
        public String phone;

        /**
         * fid
         */
        public String fid;

        /**
         * password of the account
         */
        public String password;

        /**
         * sms verification code
         */
        public String smsCode;

        /**
         * extra param
         */
        public String extParam;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doRegister();
    }

    @Override
    protected final void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns doRegister's NewRegistResult, which
        // may be null.
        super.onPostExecute((NewRegistResult)o);
        // When the task is no longer active the listener receives the fixed message "1:error!".
        if(!isActive()){
            if(listener != null){
                listener.showError("1:error!");
            }
        }else{
            if(listener != null){
                // Checked in order: a caught exception wins, then a non-null user means success,
                // otherwise showError receives "user error!". An exception with no message passes
                // null to showError.
                if(error != null){
                    String errorMessage = error.getMessage();
                    listener.showError(errorMessage);
                }else if(user!=null){
                    listener.onSuccess();
                }else{
                    listener.showError("user error!");
                }
            }
            dismissLoading();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // For example, processingType 0 shows new_regist_confirm_registing, while 1 or -1 shows
        // processing.
        if(isActive()){int new_regist_confirm_registing = AppResources.StringRes.new_regist_confirm_registing;
            showLoading(processingType!=0?AppResources.StringRes.processing: new_regist_confirm_registing);
        }
    }

    public SmsRegisterTask(BaseActivity context, RegisterCallback listener, RegisterParams params, int processingType) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.params = params;
        this.processingType = processingType;
    }

    private NewRegistResult doRegister(){
        NewRegistResult registResult = null;
        // When the task is inactive nothing is built and null is returned.
        if(isActive()){
            try{
                NetParamHashMap param = new NetParamHashMap();
                param.putParam("extparam", params.extParam);
                // If deviceId.value is not a String the cast throws ClassCastException, which the
                // catch below stores in error.
                param.putParam("did", (String) ManagerProvider.getPrimaryManager().deviceId.value);
                param.putIntParam("getcookie", 1);
                param.putIntParam("getuser", 1);
                param.putIntParam("getoauth", 1);
                param.putParam("sflag", "1");
                param.putParam("gsid", "");
                param.putParam("phone", params.phone);
                param.putParam("pwd", params.password);
                param.putParam("flag", "1");
                param.putParam("fid", params.fid);
                param.putParam("smscode", params.smsCode);
                param.putParam("loginMethod", "sms_register");
                param.putParam("aid", GuestSession.getAid());
                // The guest id is added only when no user is logged in.
                if(!LoginChecker.isLoggedIn()){
                    param.putParam("guestid", GuestSession.getGuestUid(context));
                }
            }catch (Exception e){
                error = e;
            }
        }
        return registResult;
    }

}
