/*
 * Hosts the contact list screen: it sets the layout and, on a fresh start only, adds a
 * ContactFragment into the layout's container without a back stack entry.
 */
package com.sina.weibo.xianzhi.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;

/**
 * 联系人列表Activity
 */
public class ContactActivity extends BaseActivity {

    private static final String TAG = ContactActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.a6);
        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        // 加载Fragment
        ContactFragment fragment = ContactFragment.newInstance();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.disallowAddToBackStack();
        beginTransaction.add(R.id.bk, fragment, "1");
        beginTransaction.show(fragment);
        beginTransaction.commit();
    }
}
