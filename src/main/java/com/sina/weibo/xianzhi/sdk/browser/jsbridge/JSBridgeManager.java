/*
 * Routes messages from a page's JavaScript to native actions and event dispatchers, and sends the
 * answers back into the same WebView. A URL whose path holds a scene and Base64 JSON data enters
 * through invoke. Plain JSON with "scene" and "data" fields enters through onJSBridgeTransferData.
 * Both paths parse a JSON array of messages and, only for the scene SCENE_MESSAGEQUEUE, run each
 * message as a call, register or unregister. Every reply becomes a WeiboJSBridge._handleMessage
 * call posted to the main looper. Events reach only the WebView stored by bind, and after destory
 * no reply script is evaluated.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.weibo.sdk.utils.Base64;
import com.sina.weibo.xianzhi.sdk.browser.ActivityProvider;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.util.WeiboBrowserUtils;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeManager {

    /**
     * The only scene doAction handles; messages sent under any other scene are dropped without a
     * reply.
     */
    private static final String SCENE_MESSAGEQUEUE = "SCENE_MESSAGEQUEUE";

    private static final String MESSAGE_TYPE_CALL = "call";
    private static final String MESSAGE_TYPE_REGISTER = "register";
    private static final String MESSAGE_TYPE_UNREGISTER = "unregister";

    /**
     * The URL path must split on this into exactly two parts, scene and data, or the URL is
     * ignored.
     */
    private static final String SEPARATOR = "&";

    /**
     * Target for dispatched events; it is null before bind and after unbind, and
     * dispatchEventMessage then drops events.
     */
    private WebView mBindWebView;

    private ActivityProvider mBrowserContext;

    /**
     * Set by destory and never cleared; it is checked before every script evaluation, so replies
     * queued before destory are skipped once it runs.
     */
    private boolean isDestory;

    /**
     * Filled once in the constructor from JSBridgeConfig. Each bind inits and starts them, and
     * each unbind stops and destroys them but keeps them in the map, so a later bind inits the
     * same instances again.
     */
    private Map<String, JSBridgeEventDispatcher> mDefaultDispatchers = new HashMap<String, JSBridgeEventDispatcher>();

    /**
     * Dispatchers the page registered, keyed by action name, at most one per action; unbind
     * empties it.
     */
    private Map<String, JSBridgeEventDispatcher> mDispatchers = new HashMap<String, JSBridgeEventDispatcher>();

    /**
     * Replies are posted through this main-looper handler, so the script runs on the main thread
     * whatever thread produced the result.
     */
    private Handler mInternalHander = new Handler(Looper.getMainLooper());

    /**
     * Only the most recent listener is kept, so a caller that replaced an earlier one during a
     * load is the only one told of the result.
     */
    private LoadWeiboJSListener mListener;

    /**
     * Kept so that a second request while loading reuses the running task instead of reading the
     * asset twice.
     */
    private LoadWBJSTask mLoadTask;

    private Runnable mLoadUrlRunnable;
    /**
     * weibo js bridge js文件内容
     */
    private String mWbjsString;

    public JSBridgeManager(ActivityProvider browserContext) {
        mBrowserContext = browserContext;
        initDefaultEventDispatchers();
    }

    /**
     * Only URLs whose path splits into exactly a scene and a data part are acted on, and the data
     * part is Base64-decoded before JSON parsing.
     */
    public void invoke(Activity activity, WebView webView, Uri uri) {
        String[] scenAndDataArray = parseSceneAndData(uri);
        if (scenAndDataArray != null) {
            doAction(activity, webView, scenAndDataArray[0], parseJSBridgeInvokeMessage(scenAndDataArray[1], true));
        }
    }

    /**
     * 获取weibo js bridge的js文件内容
     *
     * @param context
     * @param listener
     */
    public void getWeiboJsString(Context context, LoadWeiboJSListener listener) {
        // Stored before the cache check so that a task already running reports to this listener
        // when it finishes.
        mListener = listener;
        // An empty string counts as not loaded, so a failed read is retried on the next call.
        if (!TextUtils.isEmpty(mWbjsString)) {
            if (mListener != null) {
                mListener.onLoadEnd(mWbjsString);
            }
            return;
        }

        // A new task starts only when none is running; a finished or cancelled task is replaced.
        // Two calls during one load start one task, and only the second listener is called.
        if (mLoadTask == null || mLoadTask.getStatus() != ExtendedAsyncTask.Status.RUNNING) {
            mLoadTask = new LoadWBJSTask(context);
            AsyncExecutor.InstanceHolder.getInstance().executeLegacy(mLoadTask);
        }
    }

    private void initDefaultEventDispatchers() {
        Map<String, JSBridgeEventDispatcher> dispatchers = JSBridgeConfig.getDefaultEventDispatcherInstances();
        mDefaultDispatchers.putAll(dispatchers);
    }

    /**
     * Default dispatchers get this manager in init, so they can push events back through
     * dispatchEventMessage once the WebView is stored.
     */
    public void bind(Activity activity, WebView webView) {
        if (webView != null) {
            mBindWebView = webView;
            startDefaultEventDispatchers(activity);
        }
    }

    /**
     * Page-registered dispatchers are torn down first, then the defaults, and only then is the
     * WebView cleared so no event is sent to it afterwards.
     */
    public void unbind(Activity activity, WebView webView) {
        if (webView != null) {
            unregisterAllEventDispatchers();
            stopDefaultEventDispatchers(activity);
            mBindWebView = null;
        }
    }

    /**
     * Only stops loading and replies; dispatchers stay bound until unbind is called.
     */
    public void destory() {
        isDestory = true;
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }

        if (mLoadUrlRunnable != null) {
            mInternalHander.removeCallbacks(mLoadUrlRunnable);
        }

        mListener = null;
    }

    /**
     * Sent as an "event" type message whose event name is the message's action; it goes to the
     * bound WebView, not to the one the message came from.
     */
    public void dispatchEventMessage(JSBridgeInvokeMessage message, JSBridgeResponseResult result) {
        if (mBindWebView != null && checkDispatchEventMessageAccessible(mBindWebView, message)) {
            responesEvent(mBindWebView, message, result);
        }
    }

    /**
     * Stamps the current page URL on the message and accepts every message.
     */
    private boolean checkDispatchEventMessageAccessible(WebView webView, JSBridgeInvokeMessage message) {
        message.setCurWebUrl(webView.getUrl());
        return true;
    }

    /**
     * The data here is plain JSON, not Base64. Input that is not a JSON object is dropped
     * silently.
     */
    public void onJSBridgeTransferData(Activity activity, WebView webView, String message) {
        if (TextUtils.isEmpty(message) == false) {
            JSONObject transferJSONObj = null;
            try {
                transferJSONObj = new JSONObject(message);
            } catch (JSONException e) {

            }
            if (transferJSONObj != null) {
                String scene = transferJSONObj.optString("scene");
                String data = transferJSONObj.optString("data");
                List<JSBridgeInvokeMessage> messages = parseJSBridgeInvokeMessage(data, false);
                doAction(activity, webView, scene, messages);
            }
        }
    }

    /**
     * Uses the decoded URL path. Example: path "/SCENE_MESSAGEQUEUE&W10=" gives
     * {"SCENE_MESSAGEQUEUE", "W10="}. A URL with no path segments, or a path with no '&' or more
     * than one, gives null.
     */
    private String[] parseSceneAndData(Uri uri) {
        String[] scenAndDataArray = null;
        List<String> listSegmentPath = uri.getPathSegments();
        if (listSegmentPath.size() != 0) {
            String strScenAndData = uri.getPath();
            if (!TextUtils.isEmpty(strScenAndData)) {
                scenAndDataArray = strScenAndData.split(SEPARATOR);
                // String.split drops trailing empty parts, so "/X&" yields one part and is
                // rejected. replace removes every '/' in the scene, not only the leading one.
                if (scenAndDataArray == null || scenAndDataArray.length != 2) {
                    scenAndDataArray = null;
                } else if (TextUtils.isEmpty(scenAndDataArray[0]) == false && scenAndDataArray[0].startsWith("/")) {
                    // 去除开头的/
                    scenAndDataArray[0] = scenAndDataArray[0].replace("/", "");
                }
            }
        }
        return scenAndDataArray;
    }

    /**
     * Never returns null. Bad Base64 JSON or a non-array gives an empty list, and entries that are
     * not objects or that JSBridgeInvokeMessage.build rejects are skipped while the rest are kept
     * in order.
     */
    private List<JSBridgeInvokeMessage> parseJSBridgeInvokeMessage(String encodeStringURLData, boolean needConvertBase64) {
        List<JSBridgeInvokeMessage> list = new ArrayList<JSBridgeInvokeMessage>();
        if (TextUtils.isEmpty(encodeStringURLData) == false) {
            String jsonString = encodeStringURLData;
            if (needConvertBase64) {
                byte[] jsonByte = Base64.decode(encodeStringURLData.getBytes());
                // Decodes the bytes with the platform default charset.
                jsonString = new String(jsonByte);
            }
            JSONArray jsDataArray = null;
            try {
                jsDataArray = new JSONArray(jsonString);
            } catch (JSONException e) {

            }

            if (jsDataArray != null) {
                int count = jsDataArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = jsDataArray.optJSONObject(i);
                    JSBridgeInvokeMessage message = JSBridgeInvokeMessage.build(jsonObj);
                    if (message != null) {
                        list.add(message);
                    }
                }
            }
        }

        return list;
    }

    /**
     * The scene is compared exactly and case-sensitively.
     */
    private void doAction(Activity activity, WebView webView, String scene, List<JSBridgeInvokeMessage> datas) {

        if (SCENE_MESSAGEQUEUE.equals(scene)) {
            doMessageQueueAction(activity, webView, datas);
        }

    }

    /**
     * Messages are handled in array order, so a register before a call in the same batch takes
     * effect first.
     */
    private void doMessageQueueAction(Activity activity, WebView webView, List<JSBridgeInvokeMessage> listMessage) {
        int size = listMessage.size();
        for (int i = 0; i < size; i++) {
            JSBridgeInvokeMessage message = listMessage.get(i);
            doMessageQueueAction(activity, webView, message);
        }
    }

    /**
     * The URL is stamped before dispatch so actions and dispatchers see the page that sent the
     * message. A message with an unknown type gets no reply at all.
     */
    private void doMessageQueueAction(Activity activity, WebView webView, JSBridgeInvokeMessage message) {
        message.setCurWebUrl(webView.getUrl());
        String msgType = message.getMsgType();
        if (MESSAGE_TYPE_CALL.equals(msgType)) {
            startAction(activity, webView, message);
        } else if (MESSAGE_TYPE_REGISTER.equals(msgType)) {
            registerEventDispatchers(activity, webView, message);
        } else if (MESSAGE_TYPE_UNREGISTER.equals(msgType)) {
            unregisterEventDispatchers(activity, webView, message);
        }

    }

    /**
     * The action replies later through JSBActionListener when it calls onActionDone. An unknown
     * action name gets an immediate failed reply with STATUS_CODE_ACTION_NOT_FOUND.
     */
    private void startAction(Activity activity, WebView webView, JSBridgeInvokeMessage message) {
        JSBridgeAction action = JSBridgeConfig.getActionInstance(message.getAction());
        JSBridgeResponseResult result;
        if (action != null) {
            JSBActionListener listener = new JSBActionListener(webView, message);
            action.startAction(activity, webView, mBrowserContext, message, listener);
        } else {
            result = new JSBridgeResponseResult();
            result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            result.setFailed(true);
            responesInvoke(webView, message, result);
        }
    }

    /**
     * Registering an action that is already registered succeeds without a second init or start. A
     * new dispatcher is inited with this manager, then started. If JSBridgeConfig has no
     * dispatcher for the name, the page gets STATUS_CODE_ACTION_NOT_FOUND.
     */
    private void registerEventDispatchers(Activity activity, WebView webView, JSBridgeInvokeMessage message) {
        String action = message.getAction();
        boolean r = false;
        JSBridgeEventDispatcher dispatcher = mDispatchers.get(action);
        if (dispatcher != null) {
            r = true;
        } else {
            dispatcher = JSBridgeConfig.getEventDispatcher(action);
            if (dispatcher != null) {
                mDispatchers.put(action, dispatcher);
                dispatcher.init(activity, mBrowserContext, this);
                dispatcher.start();
                r = true;
            }
        }


        JSBridgeResponseResult result = null;
        if (r) {
            result = new JSBridgeResponseResult();
            result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_OK);
            result.setFailed(false);
            responesInvoke(webView, message, result);
        } else {
            result = new JSBridgeResponseResult();
            result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            result.setFailed(true);
            responesInvoke(webView, message, result);
        }
    }

    /**
     * Stops and destroys the dispatcher before removing it. Unregistering a name that is not
     * registered replies STATUS_CODE_ACTION_NOT_FOUND.
     */
    private void unregisterEventDispatchers(Activity activity, WebView webView, JSBridgeInvokeMessage message) {
        String action = message.getAction();
        boolean r = false;
        JSBridgeEventDispatcher dispatcher = mDispatchers.get(action);
        if (dispatcher != null) {
            dispatcher.stop();
            dispatcher.destory();
            mDispatchers.remove(action);
            r = true;
        }

        JSBridgeResponseResult result = null;
        if (r) {
            result = new JSBridgeResponseResult();
            result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_OK);
            result.setFailed(false);
            responesInvoke(webView, message, result);
        } else {
            result = new JSBridgeResponseResult();
            result.setStatusCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            result.setFailed(true);
            responesInvoke(webView, message, result);
        }
    }

    /**
     * The map is cleared after the loop rather than removing entries inside it, since removing
     * from a HashMap while iterating its key set throws ConcurrentModificationException.
     */
    public void unregisterAllEventDispatchers() {
        Set<String> keys = mDispatchers.keySet();
        Iterator<String> iterator = keys.iterator();
        JSBridgeEventDispatcher dispatcher;
        while (iterator.hasNext()) {
            String action = iterator.next();
            dispatcher = mDispatchers.get(action);
            if (dispatcher != null) {
                dispatcher.stop();
                dispatcher.destory();
            }
        }

        mDispatchers.clear();
    }

    /**
     * Each dispatcher must be inited before it is started, since init hands it the activity,
     * browser context and this manager.
     */
    private void startDefaultEventDispatchers(Activity activity) {
        Set<Map.Entry<String, JSBridgeEventDispatcher>> entrySet = mDefaultDispatchers.entrySet();
        for (Map.Entry<String, JSBridgeEventDispatcher> entry : entrySet) {
            JSBridgeEventDispatcher dispatcher = entry.getValue();
            dispatcher.init(activity, mBrowserContext, this);
            dispatcher.start();
        }
    }

    private void stopDefaultEventDispatchers(Activity activity) {
        Set<Map.Entry<String, JSBridgeEventDispatcher>> entrySet = mDefaultDispatchers.entrySet();
        for (Map.Entry<String, JSBridgeEventDispatcher> entry : entrySet) {
            JSBridgeEventDispatcher dispatcher = entry.getValue();
            dispatcher.stop();
            dispatcher.destory();
        }
    }

    public static boolean isJSBridgeInvoke(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("bridge_invoke_message".equals(host)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isJSBridgeTransferData(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("bridge_transfer_data".equals(host)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isJSBridgeinitialize(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("bridge_initialize".equals(host)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks the page script to run its _messageQueue function; it does nothing once destroyed.
     */
    public void sendMessage(WebView webView) {
        if (!isDestory) {
            WeiboBrowserUtils.evaluateJavascript(webView, "javascript:WeiboJSBridge._messageQueue()", null);
        }
    }

    private void responesInvoke(WebView webView, JSBridgeInvokeMessage message, JSBridgeResponseResult result) {
        String messageType = JSBridgeResponseMessage.MESSAGE_TYPE_CALL_BACK;
        responesResult(messageType, webView, message, result);
    }


    private void responesEvent(WebView webView, JSBridgeInvokeMessage message, JSBridgeResponseResult result) {
        String messageType = JSBridgeResponseMessage.MESSAGE_TYPE_EVENT;
        responesResult(messageType, webView, message, result);
    }

    /**
     * The script text is built now, but it is evaluated only when the handler runs it. If destory
     * has been called by then, it is skipped.
     */
    private void responesResult(String messageType, WebView webView, JSBridgeInvokeMessage message, JSBridgeResponseResult result) {
        String jsScript = "javascript:WeiboJSBridge._handleMessage(" + obtainJSMessage(messageType, message, result) + ")";
        ResponesRunnable responesRunnable = new ResponesRunnable(webView, jsScript);
        mInternalHander.post(responesRunnable);
    }

    /**
     * The callback id lets the page match the reply to its request. The action name goes in as the
     * event name for both callbacks and events.
     */
    private String obtainJSMessage(String messageType, JSBridgeInvokeMessage message, JSBridgeResponseResult result) {
        String callBackId = message.getCallBackId();
        JSBridgeResponseMessage responseMessage = new JSBridgeResponseMessage();
        responseMessage.setMessageType(messageType);
        responseMessage.setCallBackId(callBackId);
        responseMessage.setEventName(message.getAction());
        responseMessage.setResult(result);
        String constructMessage = responseMessage.constructMessage();
        return constructMessage;

    }

    public interface LoadWeiboJSListener {
        void onLoadEnd(String wbjs);
    }

    /**
     * Holds the originating WebView and message, so a late result still answers the page that
     * asked, even after unbind.
     */
    private class JSBActionListener implements JSBridgeAction.ActionListener {

        private WebView webView;
        private JSBridgeInvokeMessage data;

        public JSBActionListener(WebView webView, JSBridgeInvokeMessage data) {
            this.webView = webView;
            this.data = data;
        }

        @Override
        public void onActionDone(JSBridgeResponseResult result) {
            responesInvoke(webView, data, result);
        }

    }

    /**
     * Checks isDestory when it runs, not when it is posted.
     */
    private class ResponesRunnable implements Runnable {
        private WebView webView;
        private String jsFunction;

        public ResponesRunnable(WebView webView, String function) {
            this.webView = webView;
            jsFunction = function;
        }

        @Override
        public void run() {
            if (!isDestory) {
                WeiboBrowserUtils.evaluateJavascript(webView, jsFunction, null);
            }
        }
    }

    /**
     * The read runs on a background thread; onPostExecute publishes the result.
     */
    private class LoadWBJSTask extends ExtendedAsyncTask<Object, Object, String> {
        private Context mContext;

        public LoadWBJSTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Object... params) {
            return loadWeiboJSString(mContext);
        }

        @Override
        protected void onPostExecute(String string) {
            // An empty result is neither cached nor reported. The listener is read at finish time,
            // so one set later or cleared by destory takes effect.
            if (!TextUtils.isEmpty(string)) {
                mWbjsString = string;
                if (mListener != null) {
                    mListener.onLoadEnd(mWbjsString);
                }
            }

        }

    }

    /**
     * Returns "javascript:" followed by the asset's lines joined without line breaks, making the
     * script one line. If the asset cannot be opened, it returns an empty string. A read error
     * partway returns whatever was read so far.
     */
    private String loadWeiboJSString(Context context) {
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader br = null;
        String line;
        StringBuffer buf = new StringBuffer();

        try {
            is = context.getAssets().open("wbjs.js");
            reader = new InputStreamReader(is);
            br = new BufferedReader(reader);
            line = br.readLine();
            buf.append("javascript:");
            while (line != null) {
                buf.append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
        } finally {
            // An IOException from one close skips the closes after it.
            try {
                if (br != null) {
                    br.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return buf.toString();
    }
}
