package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.VerifySmsCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;
import localserver.AccountPaths;

import static org.junit.Assert.assertTrue;

/** The SMS code screen's other modes, each through its own task against the account server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsCodeModesTest {
    private static final String PHONE = "13700001111";
    private final Host host = new Host();

    private Activity codeScreen(int mode) {
        return host.start(new Intent(host.app, VerifySmsCodeActivity.class).putExtra("phone", PHONE)
                .putExtra("verify_mode", mode).putExtra("extra_qq_openid", "qq_openid_1"));
    }

    private static void enter(Activity screen, String code) {
        ((EditText) screen.findViewById(AppResources.IdRes.verification_code)).setText(code);
    }

    @Test
    public void resendCheckAndRegisterReachTheirTasks() throws Exception {
        // Mode 7 (a QQ sign-in's phone): once the countdown ends, resend has the phone sent a code.
        Activity qq = codeScreen(7);
        host.idle(Duration.ofSeconds(61));
        assertTrue(host.tap(qq, "Resend code"));
        Steps.waitFor(host, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sms = AccountPaths.lastSms(Host.server(), PHONE);

        // Mode 0 checks the phone's code: a wrong one is refused, the right one opens a registration.
        Activity check = codeScreen(0);
        enter(check, sms.substring(0, 5) + (sms.charAt(5) == '0' ? '1' : '0'));
        Steps.waitFor(host, () -> Host.texts(check).contains("验证码校验失败"));
        host.shot(check, "sms-code-check-refused");
        enter(check, sms);
        JSONObject store = ReflectionHelpers.getField(Host.server(), "store");
        Steps.waitFor(host, () -> store.getJSONArray("registrations").stream()
                .anyMatch(r -> PHONE.equals(((JSONObject) r).getString("phone"))));

        // Modes 1-3 register with the code; that task sends nothing here, so it reports no user.
        Activity register = codeScreen(1);
        enter(register, sms);
        Steps.waitFor(host, () -> Host.texts(register).contains("user error!"));
        host.shot(register, "sms-code-register");
    }
}
