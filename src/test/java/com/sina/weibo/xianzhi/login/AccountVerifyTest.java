/*
 * Follows a sign-in whose account needs a phone confirmed. An ERR_OK auth answer carrying a test
 * code leads to the phone-confirmation page with its masked numbers. Its Next leads to the SMS
 * code page, where a code read from the local server is typed wrong once and then right. The test
 * hands each page's result back through Robolectric, and the chain ends at the topic guide with
 * LoginChecker.uid set.
 */
package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.VerifyAccountSafeActivity;
import com.sina.weibo.xianzhi.sdk.account.VerifySmsCodeActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import localserver.AccountPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An account that must confirm a phone: -1007, the phone list, an SMS code, then the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerifyTest {
    private final Host host = new Host();

    @Test
    public void smsCodeConfirmsThePhoneAndSignsIn() {
        Activity signIn = host.signInPage();
        assertTrue(host.tap(signIn, "Log in with WeChat"));
        Activity wechatEntry = host.start(host.wechatAnswer(SendAuth.Resp.ErrCode.ERR_OK, "wx_code_1000004"));

        Intent toVerify = Steps.awaitStarted(host, VerifyAccountSafeActivity.class);
        Activity verify = host.start(toVerify);
        assertTrue(Host.texts(verify).containsAll(java.util.Arrays.asList("138*****678", "139*****321")));
        assertTrue(host.tap(verify, "Next"));

        Intent toCode = Steps.awaitStarted(host, VerifySmsCodeActivity.class);
        Activity code = host.start(toCode);
        // The code the local server recorded as sent to this phone.
        String sms = AccountPaths.lastSms(Host.server(), "13812345678");
        EditText input = (EditText) code.findViewById(AppResources.IdRes.verification_code);
        // Flips the sixth character to make a wrong code: 482910 becomes 482911 and 482917 becomes
        // 482910; the code needs at least six characters.
        input.setText(sms.substring(0, 5) + (sms.charAt(5) == '0' ? '1' : '0'));
        Steps.waitFor(host, () -> Host.texts(code).contains("验证码错误"));
        input.setText(sms);
        // The screen finishing with RESULT_OK is what the page before it waits for.
        Steps.waitFor(host, code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // The system hands each page's result to the page that asked for it.
        shadowOf(verify).receiveResult(toCode, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Delivering the confirmation page's result to the entry activity lets the sign-in go on
        // to the guide.
        shadowOf(wechatEntry).receiveResult(toVerify, Activity.RESULT_OK, null);
        Steps.awaitStarted(host, TopicGuideActivity.class);
        assertEquals("1000004", LoginChecker.uid);
    }
}
