/*
 * Base for bridge actions invoked from page script: the public startAction stores the activity,
 * the ActivityProvider and the listener, then hands the invoke message to the subclass's protected
 * startAction. Subclasses report back through the set*Result helpers. Each helper builds a
 * JSBridgeResponseResult with a status code and failure flag and passes it to setResultAndFinish.
 * That method gives the result to the listener, then clears the provider and listener, so after it
 * runs getActivity returns null and any later result reaches no listener.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.action;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.weibo.xianzhi.sdk.browser.ActivityProvider;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeAction;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeInvokeMessage;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeResponseResult;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeStatusCode;

import org.json.JSONObject;

public abstract class AbstractJSBridgeAction implements JSBridgeAction{
	/**
	 * Set by startAction and, unlike the provider and listener, not cleared by finish.
	 */
	protected Activity mActivity;
	private ActivityProvider mBrowserContext;
	private ActionListener mListener;
	private String mEventListenerId = null;

	@Override
	public void startAction(Activity activity, WebView webview,
			ActivityProvider context, JSBridgeInvokeMessage message,
			ActionListener listener) {
		mActivity = activity;
		mBrowserContext = context;
		mListener = listener;

		// The fields are assigned before delegating so that a subclass can report a result
		// synchronously from inside its own startAction.
		startAction(activity, webview, message);
	}

	protected abstract void startAction(Activity activity, WebView webview, JSBridgeInvokeMessage invokeMessage);

	/**
	 * Reads the activity through the provider rather than mActivity, so it returns null once
	 * finish has run or when no provider was passed.
	 */
	protected Activity getActivity() {
		return mBrowserContext != null? mBrowserContext.getActivity(): null;
	}

	/**
	 * Reports without finishing, leaving the listener in place so further results can still be
	 * delivered.
	 */
	protected void setResult(JSBridgeResponseResult result) {
		if (mListener != null) {
			mListener.onActionDone(result);
		}
	}

	protected void setResultAndFinish(JSBridgeResponseResult result) {
		if (mListener != null) {
			mListener.onActionDone(result);
		}
		finish();
	}

	protected void finish() {
		mBrowserContext = null;
		mListener = null;
	}

	public void setSuccessfulResult(JSONObject params) {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setParams(params);
		result.setFailed(false);
		result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_OK);
		setResultAndFinish(result);
	}

	public void setFailureResult(JSBridgeStatusCode code, String errorMessage) {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setFailed(true);
		result.setStatusCode(code);
		result.setErrorMessage(errorMessage);
		setResultAndFinish(result);
	}

	public void setFailureResult(JSBridgeStatusCode code, Exception e) {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setFailed(true);
		result.setStatusCode(code);
		if(e != null) {
			result.setErrorMessage(e.getMessage());
		}
		setResultAndFinish(result);
	}

	public void setParamMissingResult(String paramName) {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setFailed(true);
		result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS);
		result.setErrorMessage(TextUtils.isEmpty(paramName)? "missing parameter": "missing '" + paramName + "' parameter");
		setResultAndFinish(result);
	}

	public void setIllegalAccessResult() {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setFailed(true);
		result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_ILLEGAL_ACCESS);
		result.setErrorMessage("Illegal access");
		setResultAndFinish(result);
	}

	public void setCancelledResult() {
		JSBridgeResponseResult result = new JSBridgeResponseResult();
		result.setFailed(true);
		result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_USER_CANCELLED);
		result.setErrorMessage("user cancelled");
		setResultAndFinish(result);
	}

}
