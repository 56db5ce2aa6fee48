/*
 * Collects an SMS verification code for a phone number and sends it through one of several
 * background tasks, chosen by the verifyMode extra from the launching intent. onCreate copies
 * intent extras into fields, shows the phone number, sets up keyboard handling, wires the code
 * field, buttons and resend link, and starts a 60-second resend countdown. When the code reaches
 * six characters it is submitted automatically; submitCode builds the task for the current mode
 * and runs it on AsyncExecutor's shared instance. Results return through the callback methods this
 * class implements: failures show a red tip and reset the confirm button, and login or verify
 * success clears the stack and finishes.
 */
package com.sina.weibo.xianzhi.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.account.models.ThirdBindPhoneResult;
import com.sina.weibo.xianzhi.sdk.account.task.BindThirdPhoneTask;
import com.sina.weibo.xianzhi.sdk.account.task.CheckCodeTask;
import com.sina.weibo.xianzhi.sdk.account.task.LoginTask;
import com.sina.weibo.xianzhi.sdk.account.task.SendSmsTask;
import com.sina.weibo.xianzhi.sdk.account.task.SmsRegisterTask;
import com.sina.weibo.xianzhi.sdk.account.util.AccountUtil;
import com.sina.weibo.xianzhi.sdk.account.view.KeyboardLayout;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.cookie.CookieSyncHelper;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.manager.LoginHelper;
import com.sina.weibo.xianzhi.sdk.model.WeiboLoginResult;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each task is given this activity as its listener, so one instance receives every callback;
 * verifyMode decides which task, and so which of these callbacks, is in play.
 */
public class VerifySmsCodeActivity extends BaseActivity implements LoginTask.LoginCallback,
        CheckCodeTask.PhoneVerifyListener, SendSmsTask.SendSmsCodeListener, BindThirdPhoneTask.SmsCodeQqListener,
        SmsRegisterTask.RegisterCallback {
    private TextView contentView;
    private Button confirmButton;
    private ProgressBar progressBar;
    private EditText codeInput;
    private TextView resendButton;
    private String cfrom;
    private TextView tipsView;
    private boolean codeEntered;

    /**
     * Copied from intent extras in onCreate; any of these stays null when its extra is absent or
     * the intent is null.
     */
    private String account;
    private String password;
    private String code;
    private String retcode;
    private String number;
    private String qqExpires;
    private String qqToken;
    private String qqOpenId;
    private String legalUrl;
    private String wechatCode;

    /**
     * Selects the task that submitCode and the resend link start, the confirm button label and the
     * resend text; 0 when the extra is missing, which submits through CheckCodeTask.
     */
    private int verifyMode = 0;

    /**
     * Task references are kept so onDestroy can cancel them; in mode 5 loginTask is also checked
     * to avoid starting a second login while one is running.
     */
    private CheckCodeTask phoneVerifyTask;
    private SendSmsTask sendCodeTask;
    private LoginTask loginTask;
    private String phone;
    private String username;

    /**
     * Used by ResendTimer: a 60000 ms countdown with a tick every 1000 ms keeps the resend link
     * disabled for one minute.
     */
    private final int countdownMillis = 60000;
    private final int tickMillis = 1000;

    private SmsRegisterTask verifyTask;

    /**
     * Phone details from the intent; a non-empty phoneType switches the header to the masked
     * number, and phoneId, phoneType and phoneUserId are sent with the mode 5 login.
     */
    private int phoneSize;
    private int msgVerify;
    private int phoneId;
    private String phoneType;
    private String phoneUserId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the window first appears, so it opens only once the
        // user focuses the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Without an intent, every field keeps its default: null strings, zero ints, and so
        // verifyMode 0.
        Intent intent = getIntent();
        if (intent != null) {
            phoneSize = intent.getIntExtra("phonesize", 0);
            msgVerify = intent.getIntExtra("msgverify", 0);
            phoneId = intent.getIntExtra("phoneid", 0);
            phoneType = intent.getStringExtra("phonetype");
            phoneUserId = intent.getStringExtra("phoneuserid");
            phone = intent.getStringExtra("phone");
            password = intent.getStringExtra("password");
            account = intent.getStringExtra("account");
            retcode = intent.getStringExtra("retcode");
            code = intent.getStringExtra("code");
            number = intent.getStringExtra("number");
            verifyMode = intent.getIntExtra("verify_mode", 0);
            cfrom = intent.getStringExtra("cfrom");
            username = intent.getStringExtra("username");
            qqExpires = intent.getStringExtra("extra_qq_expores");
            qqToken = intent.getStringExtra("extra_qq_token");
            qqOpenId = intent.getStringExtra("extra_qq_openid");
            legalUrl = intent.getStringExtra("legal_url");
            wechatCode = intent.getStringExtra("extra_wechat_code");
        }

        setContentView(AppResources.LayoutRes.verification_code_activity_signup);

        contentView = (TextView) findViewById(AppResources.IdRes.content);
        tipsView = (TextView) findViewById(AppResources.IdRes.tv_tips);

        // With no phone extra the content view keeps its layout text.
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder builder = new StringBuilder();
            // Accepts 11 digits: a 1, then 3, 5, 7 or 8, then any digit, then eight more digits.
            Pattern p = Pattern.compile("^1(3[0-9]|5[0-9]|8[0-9]|7[0-9])\\d{8}$");
            Matcher m = p.matcher(phone);

            if (m.matches()) {
                if (TextUtils.isEmpty(phoneType)) {
                    // A match guarantees exactly 11 characters, so these substring bounds cannot
                    // throw; for example 13912345678 is shown as 139 1234 5678.
                    builder.append(phone.substring(0, 3) + " " + phone.substring(3, 7) + " "
                            + phone.substring(7, 11));
                } else {
                    // When phoneType is set, the masked form is used whether or not the number
                    // matched the pattern.
                    builder.append(AccountUtil.maskPhone(phone));
                }
            } else {
                if (TextUtils.isEmpty(phoneType)) {
                    builder.append(phone);
                } else {
                    builder.append(AccountUtil.maskPhone(phone));
                }
            }

            contentView.setText(String.format(getResources()
                    .getString(AppResources.StringRes.account_verification_content),
                    builder.toString()));
        }

        keyboardLayout = (KeyboardLayout) findViewById(AppResources.IdRes.rootview);
        scrollView = (ScrollView) findViewById(AppResources.IdRes.sv_root);
        // When the keyboard opens, the scroll view scrolls after 100 ms to its bottom plus the
        // status bar height, keeping the code field and button above the keyboard.
        keyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardListener() {

            @Override
            public final void onKeyboardStateChanged(boolean isActive) {
                if (isActive) {
                    scrollView.postDelayed(new Runnable() {

                        @Override
                        public final void run() {
                            int bottom = scrollView.getBottom();
                            Context applicationContext = getApplicationContext();
                            // the status bar height is looked up once and cached
                            if (AccountUtil.statusBarHeight <= 0) {
                                int identifier = applicationContext.getResources()
                                        .getIdentifier("status_bar_height", "dimen", "android");
                                if (identifier > 0) {
                                    AccountUtil.statusBarHeight = applicationContext.getResources()
                                            .getDimensionPixelSize(identifier);
                                }
                            }
                            scrollView.smoothScrollTo(0, bottom + AccountUtil.statusBarHeight);
                        }
                    }, 100L);
                }
            }
        });

        // On finger up or cancel, the focused view is found and, if it is an EditText, the
        // keyboard is hidden; returning false leaves the scroll view to handle the touch as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    View focusedView = scrollView.getFocusedChild();

                    // Descends the focus chain to the innermost focused view; a null result fails
                    // the EditText check below, so nothing is hidden.
                    while (focusedView instanceof ViewGroup) {
                        focusedView = ((ViewGroup) focusedView).getFocusedChild();
                    }
                    if (focusedView instanceof EditText) {
                        Context context = VerifySmsCodeActivity.this;
                        EditText editText = (EditText) focusedView;
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                return false;
            }
        });
        progressBar = (ProgressBar) findViewById(AppResources.IdRes.login_progressbar);

        // progressBar and confirmButton must be found before resetSubmitButton runs, because it
        // dereferences both.
        confirmButton = (Button) findViewById(AppResources.IdRes.confirm_bt);
        // reset button enable state
        resetSubmitButton();
        codeInput = (EditText) findViewById(AppResources.IdRes.verification_code);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // codeEntered is set once, on the first non-empty text, and nothing in this class
                // clears it.
                if (!TextUtils.isEmpty(s) && !codeEntered) {
                    codeEntered = true;
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit clears the tip; exactly six characters shows the progress bar, locks the
            // button with the verifying label and submits, while any other length restores the
            // idle button.
            @Override
            public final void afterTextChanged(Editable s) {
                // reset warning message label
                tipsView.setText("");

                String theCode = s.toString();
                if (!TextUtils.isEmpty(theCode)) {
                    // 短信验证码的长度为6个字符
                    if (theCode.length() == 6) {
                        progressBar.setVisibility(View.VISIBLE);

                        ColorStateList whiteColor = getBaseContext().getResources()
                                .getColorStateList(AppResources.ColorRes.WHITE);
                        confirmButton.setEnabled(false);
                        confirmButton.setTextColor(whiteColor);
                        confirmButton.setText(getString(AppResources.StringRes.mixture_sms_verify));

                        // Each time the length reaches six a new submit starts: typing 123456
                        // submits, deleting to 12345 resets the button, and retyping a sixth digit
                        // submits again.
                        submitCode();
                    } else {
                        resetSubmitButton();
                    }
                } else {
                    resetSubmitButton();
                }
            }
        });

        // set back and topic
        TextView title = (TextView) findViewById(AppResources.IdRes.tv_title_bar_back);
        // The back icon is drawn above the title text, and tapping the title closes the screen.
        Drawable topDrawable = getResources().getDrawable(AppResources.DrawableRes.navigationbar_icon_back_withtext_normal);
        title.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        // submit click
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                submitCode();
            }
        });

        // this is the verification code resend button
        resendButton = (TextView) findViewById(AppResources.IdRes.resent_verification_bt);
        // Restarts the countdown first, so the link goes non-clickable at once; mode 7 re-requests
        // the code with BindThirdPhoneTask, and every other mode uses SendSmsTask built from
        // verifyMode.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                timer.start();
                if (verifyMode == 7) {
                    BindThirdPhoneTask bindThirdPhoneTask = new BindThirdPhoneTask(
                            VerifySmsCodeActivity.this, VerifySmsCodeActivity.this, phone, "qq");
                    AsyncExecutor.InstanceHolder.getInstance().execute(bindThirdPhoneTask);
                } else {
                    SendSmsTask.SendSmsCodeParams sendParams = new SendSmsTask.SendSmsCodeParams(verifyMode);
                    // username, when present, is sent instead of phone, matching the mode 4 submit
                    // below.
                    if (username != null) {
                        sendParams.username = username;
                    } else {
                        sendParams.phone = phone;
                    }
                    // Mode 5 resends with the code and retcode from the intent; the other modes
                    // send the password.
                    if (verifyMode == 5) {
                        sendParams.code = code;
                        sendParams.retCode = retcode;
                    } else {
                        sendParams.password = password;
                    }
                    sendCodeTask = new SendSmsTask(VerifySmsCodeActivity.this,
                            VerifySmsCodeActivity.this, sendParams);
                    AsyncExecutor.InstanceHolder.getInstance().execute(sendCodeTask);
                }
            }
        });
        // The timer is created after the resend listener, which reads the field only when clicked,
        // so it is set by then; starting it here makes resend unavailable for the first minute.
        timer = new ResendTimer();
        timer.start();
    }

    /**
     * Returns the confirm button to its idle state: progress hidden, button disabled and grey,
     * labelled login in modes 4 and 5 and register in every other mode.
     */
    private void resetSubmitButton() {
        progressBar.setVisibility(View.INVISIBLE);
        ColorStateList disabledColor = getBaseContext().getResources().getColorStateList(
                AppResources.ColorRes.common_button_disabled_text);
        confirmButton.setTextColor(disabledColor);
        confirmButton.setEnabled(false);

        if (verifyMode != 4 && verifyMode != 5) {
            confirmButton.setText(getResources().getString(AppResources.StringRes.account_regist));
        } else {
            confirmButton.setText(getResources().getString(AppResources.StringRes.login));
        }
    }

    /**
     * Reached from the text watcher at six characters and from the confirm button; an empty field
     * shows an error, otherwise the trimmed code goes to the task for verifyMode.
     */
    private void submitCode() {
        // 请输入验证码
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            showError(getString(AppResources.StringRes.new_regist_code_empty));
        } else {
            String code = codeInput.getText().toString().trim();
            // Mode 5 builds LoginTask params from the account and password plus the phone, retcode
            // and number extras; if the executor rejects the task, the exception is only printed
            // and no callback follows.
            if (verifyMode == 5) {
                boolean isLoginTaskRunning = false;
                try {
                    isLoginTaskRunning = loginTask != null
                            && loginTask.getStatus() == ExtendedAsyncTask.Status.RUNNING;

                    if (!isLoginTaskRunning) {
                        LoginTask.LoginParams params = new LoginTask.LoginParams(8);
                        params.username = account;
                        params.password = password;
                        params.phone = phone;
                        params.retCode = retcode;
                        params.code = code;
                        params.number = number;
                        params.phoneId = phoneId;
                        params.typeParam = phoneType;
                        params.userId = phoneUserId;

                        // 快捷登陆中来自QQ的登录
                        if (!TextUtils.isEmpty(qqOpenId)) {
                            params.qqOpenId = qqOpenId;
                            params.qqExpiresIn = qqExpires;
                            params.qqAccessToken = qqToken;
                        }

                        // 快捷登陆中来自微信的登录
                        if (!TextUtils.isEmpty(wechatCode)) {
                            params.wechatCode = wechatCode;
                        }

                        loginTask = new LoginTask(this, this, params);
                        loginTask.silent = true;// 静默登陆
                        AsyncExecutor.InstanceHolder.getInstance().execute(loginTask);
                    }
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            } else if (verifyMode == 0) {
                CheckCodeTask.PhoneVerifyParams checkCodeParams = new CheckCodeTask.PhoneVerifyParams();
                checkCodeParams.phone = phone;
                checkCodeParams.smsCode = code;
                phoneVerifyTask = new CheckCodeTask(this, this, checkCodeParams);
                AsyncExecutor.InstanceHolder.getInstance().execute(phoneVerifyTask);
            } else if ((verifyMode == 1) || (verifyMode == 2) || (verifyMode == 3)) {
                SmsRegisterTask.RegisterParams params = new SmsRegisterTask.RegisterParams();
                params.phone = phone;
                params.smsCode = code;
                params.password = password;
                verifyTask = new SmsRegisterTask(this, this, params, verifyMode);
                AsyncExecutor.InstanceHolder.getInstance().execute(verifyTask);
            } else if (verifyMode == 4) {
                LoginTask.LoginParams params = new LoginTask.LoginParams(5);// 是免密登录
                if (username != null) {
                    params.username = username;
                } else {
                    params.phone = phone;
                }
                params.smsCode = code;
                params.cfrom = cfrom;

                loginTask = new LoginTask(this, this, params);
                loginTask.silent = true;// 静默登陆
                AsyncExecutor.InstanceHolder.getInstance().execute(loginTask);
            } else if (verifyMode == 7) {// 快捷登陆中qq登陆
                LoginTask.LoginParams params = new LoginTask.LoginParams(6);
                params.qqOpenId = qqOpenId;
                params.qqAccessToken = qqToken;
                params.qqExpiresIn = qqExpires;
                params.phone = phone;
                params.smsCode = code;
                params.cfrom = cfrom;
                params.number = number;
                params.flags = 1;

                LoginTask loginTask = new LoginTask(this, this, params);
                loginTask.silent = true;
                AsyncExecutor.InstanceHolder.getInstance().execute(loginTask);
            } else if (verifyMode == 8) {// 微信快捷登录
                LoginTask.LoginParams wechatParams = new LoginTask.LoginParams(10);
                wechatParams.wechatCode = wechatCode;
                wechatParams.phone = phone;
                wechatParams.smsCode = code;
                wechatParams.cfrom = cfrom;
                wechatParams.number = number;
                wechatParams.flags = 1;
                LoginTask loginTask = new LoginTask(this, this, wechatParams);
                loginTask.silent = true;
                AsyncExecutor.InstanceHolder.getInstance().execute(loginTask);
            }
        }
    }

    /**
     * Hides the keyboard whenever the screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Cancelling the timer stops onTick and onFinish from updating views after destruction; the
     * task fields are cancelled so pending work is stopped.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
        }
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Every ACTION_DOWN anywhere on the screen hides the keyboard before the touch is dispatched
     * as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the result fid with the entered code, phone and legal_url into the launching
     * intent's extras, or a new Bundle when there are none.
     */
    @Override
    public final void onRegistResult(NewRegistResult result) {
        String code = codeInput.getText().toString().trim();
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data == null)
            data = new Bundle();

        data.putString("fid", result.getFid());
        data.putString("code", code);
        data.putString("phone", phone);
        data.putString("legal_url", legalUrl);
    }

    @Override
    public final void onError(String error) {
        showError(error);
    }

    /**
     * Shows the message in red in tipsView and resets the confirm button, so the user can edit the
     * code and submit again.
     */
    @Override
    public final void showError(String error) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(error);
        tipsView.setTextColor(getResources().getColor(
                AppResources.ColorRes.common_prompt_red));

        resetSubmitButton();
    }

    /**
     * A null throwable is ignored; a throwable with a null message sets empty tip text.
     */
    private void showThrowableError(Throwable t) {
        if (t != null) {
            showError(t.getMessage());
        }
    }

    @Override
    public final boolean onError(Throwable throwable) {
        showThrowableError(throwable);
        return false;
    }

    /**
     * A null result returns false with no message; non-empty cfrom and number replace the held
     * values, which later mode 4, 7 and 8 submits read.
     */
    @Override
    public final boolean onSuccess(NewRegistResult result) {
        if (result == null) {
            return false;
        }

        if (!TextUtils.isEmpty(result.getCfrom())) {
            cfrom = result.getCfrom();
        }

        if (!TextUtils.isEmpty(result.getNumber())) {
            number = result.getNumber();
        }

        Toast.makeText(getApplicationContext(),
                result.getMsg(),
                Toast.LENGTH_LONG).show();

        return true;
    }

    /**
     * showThrowableError repeats this null check, so a null throwable shows nothing either way.
     */
    @Override
    public final void onLoginError(Throwable throwable) {
        if (throwable != null) {
            showThrowableError(throwable);
        }
    }

    /**
     * Requires result and result.userInfo to be non-null; stores uid and gsid in LoginChecker,
     * saves the result, syncs cookies, posts the user info event, saves the screen name, then
     * finishes with RESULT_OK.
     */
    @Override
    public final void onLoginSuccess(WeiboLoginResult result) {
        AccountUtil.clearStack(this);
        // 保存uid和gsid到LoginChecker中
        LoginChecker.uid = result.uid;
        LoginChecker.gsid = result.gsid;

        LoginHelper.saveLoginResult(result);

        CookieSyncHelper.getInstance(activity).sync();

        org.greenrobot.eventbus.EventBus.getDefault().post(new UserInfoEvent(result.userInfo, true));
        ManagerProvider.getSecondaryManager().userName
                .set(result.userInfo.screenName)
                .applyChanges();

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public final void onSuccess() {
        AccountUtil.clearStack(this);
        finish();
    }

    /**
     * Does nothing unless a view has focus and is attached to a window.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public final void onSendFailure(Throwable throwable) {
        // Expects a non-null throwable. Unlike onError(Throwable) and onLoginError, this method has no null
        // check.
        showError(throwable.getLocalizedMessage());
    }

    /**
     * Created in onCreate after the views exist; started there and again on each resend click.
     */
    private ResendTimer timer;

    /**
     * Inner class, so it reads resendButton and verifyMode from the activity; resources are
     * captured when the timer is built in onCreate.
     */
    private final class ResendTimer extends CountDownTimer {
        Resources resources = getBaseContext().getResources();

        public ResendTimer() {
            super(countdownMillis, tickMillis);
        }

        /**
         * Each tick keeps the link non-clickable and grey and shows whole seconds left; for
         * example 42500 ms remaining gives 42.
         */
        @Override
        public final void onTick(long millisUntilFinished) {
            resendButton.setClickable(false);
            ColorStateList color = resources.getColorStateList(AppResources.ColorRes.common_gray_93);
            resendButton.setTextColor(color);
            if (verifyMode != 1
                    && verifyMode != 2
                    && verifyMode != 3) {
                resendButton.setText(String.format(getString(AppResources.StringRes.new_regist_resent_verification_code_bt),
                        String.valueOf(millisUntilFinished / 1000)));
            } else {
                resendButton.setText(String.format(getString(AppResources.StringRes.new_regist_resent_verification_code_bt),
                        String.valueOf(millisUntilFinished / 1000)));
            }
        }

        /**
         * Re-enables the link in blue; mode 5 uses its own re-get text in place of the resend
         * prompt.
         */
        @Override
        public final void onFinish() {
            resendButton.setClickable(true);
            // update message label to inform user about resend
            String resendMessage = getString(AppResources.StringRes.new_regist_resent_verification_content);
            if (verifyMode == 5) {
                resendMessage = getString(AppResources.StringRes.account_smscode_reget);
            }

            resendButton.setText(resendMessage);
            ColorStateList color = resources.getColorStateList(AppResources.ColorRes.color_primary_blue);
            resendButton.setTextColor(color);
        }
    }

    /**
     * Read by the keyboard listener's delayed scroll and by the scroll view's touch listener.
     */
    ScrollView scrollView;
    private KeyboardLayout keyboardLayout;

    /**
     * Receives the BindThirdPhoneTask result started by the mode 7 resend; a null result is
     * ignored with no message.
     */
    @Override
    public final void onSuccess(ThirdBindPhoneResult result) {

        if (result != null) {
            // As in onSuccess(NewRegistResult), an empty number keeps the value already held.
            if (!TextUtils.isEmpty(result.getNumber())) {
                number = result.getNumber();
            }

            Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
        }
    }
}
