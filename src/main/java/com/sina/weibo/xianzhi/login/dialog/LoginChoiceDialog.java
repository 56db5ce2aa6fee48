/*
 * Shows a login choice dialog and handles the outcome of the login it starts. The content view
 * fills the width at a fixed height and has three clickable views. One of them only closes the
 * dialog, and the other two start login through ActivityLoginDelegate and then close it. Both
 * login paths report to one shared AuthCallback: failure and cancel show error toasts, while
 * success updates the stored login counter, notifies the optional listener, shows a toast, may
 * open the topic guide, and reloads contacts. Callers open the dialog through show2 or
 * showWithListener.
 */
package com.sina.weibo.xianzhi.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.contact.ContactRepository;
import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.sina.weibo.xianzhi.sdk.sso.callback.AuthCallback;
import com.sina.weibo.xianzhi.sdk.sso.model.SsoPayload;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class LoginChoiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set once in the constructor and read only by the success branch of the login callback.
     */
    private SuccessListener listener;
    /**
     * Holds the loginSuccessTimes value read at the start of onSuccess, before it is overwritten
     * with 1; zero means the topic guide is opened.
     */
    public int topicSelectedCount;

    private LoginChoiceDialog(Context context, View contentView, SuccessListener listener) {
        super(context, contentView);

        this.listener = listener;

        // The cast needs the content view to carry FrameLayout.LayoutParams at this point; params
        // of another type would throw here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // The height is fixed at 334dp, converted to pixels for the device density, whatever the
        // content needs.
        params.height = ScreenUtils.dpToPx(334.0F);
        contentView.setLayoutParams(params);

        // All three views send their clicks to onClick below, which switches on their ids.
        findViewById(R.id.f0).setOnClickListener(this);
        findViewById(R.id.f2).setOnClickListener(this);
        findViewById(R.id.f1).setOnClickListener(this);
    }

    /**
     * Passes no listener, which is allowed because onSuccess null-checks it.
     */
    public static void show2(Context context) {
        showWithListener(context, null);
    }

    public static void showWithListener(Context context, SuccessListener listener) {
        // The view is inflated with no parent, and the constructor then sets its size.
        View view = View.inflate(context, R.layout.e0, null);
        new LoginChoiceDialog(context, view, listener).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f0:
                dismiss();
                break;

            case R.id.f2:
                // This path passes the current top activity to the delegate, and the f1 path calls
                // the overload without one; both report to loginCallback.
                ActivityLoginDelegate.login(AppContext.getTopActivity(), loginCallback);
                // The dialog closes as soon as login starts, without waiting for the callback,
                // which still uses getContext() for its toasts.
                dismiss();
                break;

            case R.id.f1:
                ActivityLoginDelegate.login(loginCallback);
                dismiss();
                break;
        }
    }

    private AuthCallback loginCallback = new AuthCallback() {

        @Override
        public void onFailure(SsoPayload payload) {
            // Falls back to string ec when the payload message is null or empty.
            String tip = payload.message;
            if (TextUtils.isEmpty(payload.message)) {
                tip = ResourceUtil.getString2(R.string.ec);
            }
            CustomToast.showErrorToast(getContext(), tip);
        }

        @Override
        public void onCancel() {
            CustomToast.showErrorToast(getContext(), ResourceUtil.getString2(R.string.ea));
        }

        @Override
        public void onSuccess() {
            // Reads the stored count before overwriting it; unboxing assumes a non-null Integer is
            // stored.
            topicSelectedCount = (Integer) ManagerProvider.getPrimaryManager().loginSuccessTimes.value;
            // Stores 1 and commits it, so a success that reads 0 opens the guide and later ones
            // read 1 and skip it.
            ManagerProvider.getPrimaryManager().loginSuccessTimes.set(1).commitChanges();

            // The listener is told before the dialog closes and before the toast is shown.
            if (listener != null) {
                listener.onSuccess();
            }

            dismiss();
            CustomToast.showSuccessToast(getContext(), ResourceUtil.getString2(R.string.eg));

            if (topicSelectedCount == 0) {
                getContext().startActivity(new Intent(getContext(), TopicGuideActivity.class));
            }

            // Contacts reload after every successful login, whether the guide opens or not.
            ContactRepository.getInstance().loadContacts(null);
        }
    };

    public interface SuccessListener {
        void onSuccess();
    }
}
