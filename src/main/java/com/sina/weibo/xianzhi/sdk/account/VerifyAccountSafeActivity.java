/*
 * Shows a screen listing the masked phone numbers bound to an account that needs a safety check,
 * lets the user pick one, and requests an SMS code for it through SendSmsTask run on
 * AsyncExecutor. onCreate reads the login details from the launching intent and settles the login
 * type: account, QQ openid or WeChat code. The fields phone and verifyCode hold the current
 * selection, and the commit button sends them. On success it opens VerifySmsCodeActivity with
 * request code 8, and it finishes with RESULT_OK once that screen returns RESULT_OK.
 */
package com.sina.weibo.xianzhi.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.account.models.Phone;
import com.sina.weibo.xianzhi.sdk.account.models.PhoneList;
import com.sina.weibo.xianzhi.sdk.account.task.SendSmsTask;
import com.sina.weibo.xianzhi.sdk.account.util.AccountUtil;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;

import java.util.List;

public class VerifyAccountSafeActivity extends BaseActivity implements SendSmsTask.SendSmsCodeListener {

    private String account;
    private String password;
    /**
     * Passed through unchanged from the launching intent to the SMS request and to the next
     * screen.
     */
    private String retCode;
    private String verifyCode;
    private String phone;
    private String qqOpenId;
    private String qqToken;
    private String qqExpires;
    private boolean isQqLogin;
    private boolean isWechatLogin;
    private String wechatCode;
    private String userId;
    /**
     * Set to "0" for account login, "1" for QQ and "2" for WeChat; it is sent as the request type.
     */
    private String phoneType;
    private int msgVerify;
    private String phoneListJson;
    /**
     * Index of the selected row, from 0 to 2; it starts at 0 to match the default phone taken from
     * the first list entry.
     */
    private int selectedIndex;
    /**
     * Stays null when there is no phonelist extra or it fails to parse; every later use checks for
     * null first.
     */
    private List<Phone> phoneList;

    private TextView msgText;

    private TextView number1Text;
    private TextView number2Text;
    private TextView number3Text;

    private View phoneItem1;
    private View phoneItem2;
    private View phoneItem3;

    private ImageView check1;
    private ImageView check2;
    private ImageView check3;

    private LinearLayout smsVerifyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.LayoutRes.verify_account_safe_activity);
        msgText = (TextView) this.findViewById(AppResources.IdRes.tv_verify_account_safe_msg);
        number1Text = (TextView) this.findViewById(AppResources.IdRes.number1);
        number2Text = (TextView) this.findViewById(AppResources.IdRes.number2);
        number3Text = (TextView) this.findViewById(AppResources.IdRes.number3);

        check1 = (ImageView) this.findViewById(AppResources.IdRes.check1);
        check2 = (ImageView) this.findViewById(AppResources.IdRes.check2);
        check3 = (ImageView) this.findViewById(AppResources.IdRes.check3);

        phoneItem1 = this.findViewById(AppResources.IdRes.phonelist1);
        phoneItem2 = this.findViewById(AppResources.IdRes.phonelist2);
        phoneItem3 = this.findViewById(AppResources.IdRes.phonelist3);
        Intent intent = this.getIntent();
        account = intent.getStringExtra("account");
        userId = account;
        phoneType = "0";
        selectedIndex = 0;
        password = intent.getStringExtra("pwd");
        msgVerify = intent.getIntExtra("msgverify", 0);
        phoneListJson = intent.getStringExtra("phonelist");
        if (TextUtils.isEmpty(phoneListJson)) { //没有手机列表时使用单个手机号
            phone = intent.getStringExtra("phone");
            verifyCode = intent.getStringExtra("code");
        } else { //如果有手机列表，认为是多个手机的情况
            // A parse failure or an empty list falls back to the single phone and code extras. On
            // every path phone ends up set, though it is null if that extra is missing too.
            try {
                PhoneList list = new PhoneList(phoneListJson);
                phoneList = list.getLists();
                if (phoneList.size() <= 0) {
                    phone = intent.getStringExtra("phone");
                    verifyCode = intent.getStringExtra("code");
                } else {
                    phone = phoneList.get(0).getPhone();
                    verifyCode = phoneList.get(0).getCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                phone = intent.getStringExtra("phone");
                verifyCode = intent.getStringExtra("code");
            }
        }
        retCode = intent.getStringExtra("retcode");
        qqOpenId = intent.getStringExtra("extra_qq_openid");
        // A QQ openid overrides the account: userId becomes the openid and the QQ token and expiry
        // are kept for forwarding.
        if (!TextUtils.isEmpty(qqOpenId)) {
            phoneType = "1";
            qqToken = intent.getStringExtra("extra_qq_token");
            qqExpires = intent.getStringExtra("extra_qq_expores");
            userId = qqOpenId;
            isQqLogin = true;
        }
        wechatCode = intent.getStringExtra("extra_wechat_code");
        // The WeChat check runs after the QQ one, so if both extras are present WeChat wins,
        // giving type "2" and the WeChat code as userId. isQqLogin stays true, so the QQ extras
        // are still forwarded on success.
        if (!TextUtils.isEmpty(wechatCode)) {
            phoneType = "2";
            userId = wechatCode;
            isWechatLogin = true;
        }
        // The SMS layout is forced visible only when msgverify is exactly 1; the default of 0
        // leaves it as the layout defines.
        if (msgVerify == 1) {
            smsVerifyLayout = (LinearLayout) this.findViewById(AppResources.IdRes.smsverifylayout);
            smsVerifyLayout.setVisibility(View.VISIBLE);
        }

        //掩码手机号码
        number1Text.setText(AccountUtil.maskPhone(phone));
        // Row 1 always shows the default phone. Lists of exactly two or three entries reveal the
        // matching extra rows and switch the message; a single-entry list keeps the original
        // message.
        if (null != phoneList) {
            if (phoneList.size() > 1) {
                msgText.setText(this.getString(AppResources.StringRes.account_safe_msg2));
                if (phoneList.size() == 2) {
                    phoneItem2.setVisibility(View.VISIBLE);
                    number2Text.setText(AccountUtil.maskPhone(phoneList.get(1).getPhone()));
                } else if (phoneList.size() == 3) {
                    phoneItem2.setVisibility(View.VISIBLE);
                    number2Text.setText(AccountUtil.maskPhone(phoneList.get(1).getPhone()));
                    phoneItem3.setVisibility(View.VISIBLE);
                    number3Text.setText(AccountUtil.maskPhone(phoneList.get(2).getPhone()));
                }
            }
        }

        // Each row handler copies its entry's phone and code into the fields the commit button
        // reads and moves the check mark. The size guard makes a tap do nothing when there is no
        // matching entry. For example, in the single-phone case phoneList is null, so tapping row
        // 1 keeps the phone supplied by the intent.
        phoneItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneList && phoneList.size() > 0) {
                    phone = phoneList.get(0).getPhone();
                    verifyCode = phoneList.get(0).getCode();
                    check1.setVisibility(View.VISIBLE);
                    check2.setVisibility(View.GONE);
                    check3.setVisibility(View.GONE);
                    selectedIndex = 0;
                }
            }
        });

        phoneItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneList && phoneList.size() >= 2) {
                    phone = phoneList.get(1).getPhone();
                    verifyCode = phoneList.get(1).getCode();
                    check1.setVisibility(View.GONE);
                    check2.setVisibility(View.VISIBLE);
                    check3.setVisibility(View.GONE);
                    selectedIndex = 1;
                }
            }
        });

        phoneItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneList && phoneList.size() >= 3) {
                    phone = phoneList.get(2).getPhone();
                    verifyCode = phoneList.get(2).getCode();
                    check1.setVisibility(View.GONE);
                    check2.setVisibility(View.GONE);
                    check3.setVisibility(View.VISIBLE);
                    selectedIndex = 2;
                }
            }
        });

        Button commitBtn = (Button) findViewById(AppResources.IdRes.bt_verify_accnout_safe_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is tapped, so the request carries whichever row
                // was selected last. Each tap builds and runs a new task.
                SendSmsTask.SendSmsCodeParams params = new SendSmsTask.SendSmsCodeParams(5);
                params.phone = phone;
                params.retCode = retCode;
                params.code = verifyCode;
                params.phoneId = selectedIndex;
                params.type = phoneType;
                params.userId = userId;
                SendSmsTask task = new SendSmsTask(VerifyAccountSafeActivity.this, VerifyAccountSafeActivity.this, params);
                AsyncExecutor.InstanceHolder.getInstance().execute(task);
            }
        });

        TextView backButton = (TextView) findViewById(AppResources.IdRes.tvBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public boolean onError(Throwable exception) {
        // A null exception shows nothing; true is returned in every case.
        if (null != exception) {
            String message = exception.getMessage();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public boolean onSuccess(NewRegistResult result) {
        // A null result leaves the user on this screen.
        if (null != result) {
            Intent intent = new Intent();
            intent.setClass(this, VerifySmsCodeActivity.class);
            // 0 is sent when no list was parsed, which covers both the single-phone case and a
            // parse failure.
            intent.putExtra("phonesize", phoneList != null ? phoneList.size() : 0); //传递多少条手机信息
            intent.putExtra("msgverify", msgVerify); //传递是否短信验证
            intent.putExtra("phoneid", selectedIndex); //进来前选择的phone index
            intent.putExtra("phonetype", phoneType);   //登录类型
            intent.putExtra("phoneuserid", userId); //根据登录类型变化而变化，传递account、qq openid或wechat code
            intent.putExtra("account", account);
            intent.putExtra("password", password);
            intent.putExtra("phone", phone);
            intent.putExtra("code", verifyCode);
            intent.putExtra("retcode", retCode);
            intent.putExtra("number", result.getNumber());
            // The QQ and WeChat extras are added only for the login types detected in onCreate.
            if (isQqLogin) {
                intent.putExtra("extra_qq_openid", qqOpenId);
                intent.putExtra("extra_qq_token", qqToken);
                intent.putExtra("extra_qq_expores", qqExpires);
            }
            if (isWechatLogin){
                intent.putExtra("extra_wechat_code", wechatCode);
            }
            if (!TextUtils.isEmpty(result.getCfrom())) {
                intent.putExtra("cfrom", result.getCfrom());
            }
            //5是安全验证
            intent.putExtra("verify_mode", 5);
            // The request code 8 is matched in onActivityResult below.
            this.startActivityForResult(intent, 8);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the SMS screen closes this one and passes RESULT_OK to its own
        // caller. Any other result, such as backing out, leaves this screen open so another number
        // can be chosen.
        if (8 == requestCode && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
