package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: what the OS and a person give the app under Robolectric. It starts the local
 * server and sets what the OS would before the app's onCreate (see TestXianzhiApplication), launches
 * activities, lets time pass, taps what a person would tap and saves what each screen shows.
 */
public final class Host {
    public static final String PACKAGE = "com.sina.weibo.xianzhi";
    private static LocalServer server;
    public static int port;
    public final Context app = RuntimeEnvironment.getApplication();
    private final int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();

    /**
     * Before the Application's onCreate (TestXianzhiApplication): starts the local server once, gives
     * the app its entry in the running-process list with a foreground app's importance, as the OS
     * does for the app on screen, and stores the test-server setting and its address.
     */
    public static void beforeOnCreate(Context app) {
        screens.clear();  // a new test: the screens of the last one went with its application
        covered.clear();
        try {
            if (server == null) {
                server = new LocalServer();
                port = server.start(0);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                PACKAGE, android.os.Process.myPid(), null);
        main.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(main));
        // A connected Wi-Fi network, named as the OS names it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(wifi, "mSubtypeName", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Robolectric turns the clock back for each test of a JVM, a device's clock never goes back: the
        // app's tap guard forgets taps of earlier tests instead of refusing the first taps of this one.
        ReflectionHelpers.setStaticField(com.sina.weibo.xianzhi.sdk.util.ViewUtil.class, "lastClickTime", -1000L);
        app.getSharedPreferences("projectTest", 0).edit().putBoolean("is_test_server", true).commit();
        app.getSharedPreferences("setting", 0).edit()
                .putString("test_server_address", "http://127.0.0.1:" + port + "/").commit();
        for (java.util.Map.Entry<String, java.util.Map<String, String>> file : STORED.entrySet()) {
            android.content.SharedPreferences.Editor editor = app.getSharedPreferences(file.getKey(), 0).edit();
            for (java.util.Map.Entry<String, String> value : file.getValue().entrySet()) {
                editor.putString(value.getKey(), value.getValue());
            }
            editor.commit();
        }
    }

    /** Values a test has stored on the device before the app starts (file -> key -> value). */
    private static final java.util.Map<String, java.util.Map<String, String>> STORED = new java.util.HashMap<>();

    /** Stores a string preference as an earlier run of the app would have left it; call before the app starts. */
    public static void storedBeforeStart(String file, String key, String value) {
        STORED.computeIfAbsent(file, f -> new java.util.HashMap<>()).put(key, value);
    }

    public static LocalServer server() {
        return server;
    }

    /** The intent the launcher sends. */
    public Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    /** The screens started here, oldest first, and those that a newer one covers, paused as the OS pauses them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final java.util.Set<ActivityController<? extends Activity>> covered = new java.util.HashSet<>();

    /** Starts the activity an intent names, or that the system resolves a link to: the screen it covers is paused. */
    public Activity start(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                android.content.pm.ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
                intent.setClassName(target.packageName, target.name);
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            end();
            if (!screens.isEmpty() && covered.add(screens.get(screens.size() - 1))) {
                screens.get(screens.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            screens.add(c);
            idle(Duration.ofMillis(100));
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main thread, running what falls due. */
    public void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        end();
    }

    /** As the OS: a finished screen is destroyed, and the screen it uncovers resumes. */
    private static void end() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing()) {
                screens.remove(c);
                covered.remove(c);
                c.close();
            }
        }
        if (!screens.isEmpty() && covered.remove(screens.get(screens.size() - 1))) {
            screens.get(screens.size() - 1).resume();
        }
    }

    /** The next activity the app asked the system to start, or null. */
    public Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main thread until done holds, as time passes: each step waits (up to 100 ms of real
     * time) for a message from the app's other threads (network, images), then lets 100 ms pass on
     * the main thread. Gives up once max has passed both on the main thread and in real time: past
     * max of the main thread's time it only runs what the other threads post, so that a busy
     * machine, whose other threads are slow, still gets max of real time for them.
     */
    public boolean await(BooleanSupplier done, Duration max) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.nanoTime() + max.toNanos();
        boolean met;
        for (long t = 0; !(met = done.getAsBoolean()) && (t < max.toMillis() || System.nanoTime() < end); t += 100) {
            main.poll(100);
            idle(Duration.ofMillis(t < max.toMillis() ? 100 : 0));
        }
        return met;
    }

    /** Waits up to the given time for the app to start another activity. */
    public Intent awaitStarted(Duration max) {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = nextStarted()) != null, max);
        return next[0];
    }

    /**
     * Answers "Allow" on the system's dialog for the permissions the activity asked for, as a person
     * would; returns those permissions, or null when it asked for none.
     */
    public List<String> allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return null;
        }
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (dialog != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            nextStarted();  // the system's dialog, answered here
        }
        shadowOf((android.app.Application) app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle(Duration.ofMillis(100));
        return java.util.Arrays.asList(request.requestedPermissions);
    }

    /** Phone and storage, granted on an earlier run: the main screen asks the system nothing. */
    public void grantedEarlier() {
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** From the launcher of a first start: splash, intro ("Skip"), the sign-in page. */
    public Activity signInPage() {
        start(launcher());
        Activity intro = start(awaitStarted(Duration.ofSeconds(8)));
        tap(intro, "Skip");
        return start(awaitStarted(Duration.ofSeconds(3)));
    }

    /** First start signed in with WeChat (its answer carrying wxCode), then the launcher again: the main screen. */
    public Activity mainSignedIn(String wxCode) {
        if (!com.sina.weibo.xianzhi.sdk.activity.LoginChecker.isLoggedIn()) {
            tap(signInPage(), "Log in with WeChat");
            start(wechatAnswer(SendAuth.Resp.ErrCode.ERR_OK, wxCode));
            awaitStarted(Duration.ofSeconds(5));
        }
        start(launcher());
        return start(awaitStarted(Duration.ofSeconds(8)));
    }

    /** WeChat's answer to the app's SendAuth request, as the WeChat app hands it to WXEntryActivity. */
    public Intent wechatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        int sdkVersion = 638058496;
        return new Intent(app, com.sina.weibo.xianzhi.wxapi.WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /**
     * In the app's album: taps its first cell ("拍照"), then answers as the system camera does,
     * writing a picture to the file the app handed it.
     */
    public void takePhoto(Activity album) throws java.io.IOException {
        android.widget.GridView grid = find(album.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent capture = nextStarted();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(capture.hashCode());
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        // the "external" root of the app's file_paths, where the shared file lies
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File file = new File(android.os.Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        idle(Duration.ofMillis(100));
    }

    /** Taps the first shown view whose text is the given label, as a person reading the screen would. */
    public boolean tap(Activity activity, String label) {
        View v = find(activity.getWindow().getDecorView(), label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (v == null && dialog != null && dialog.isShowing()) {
            v = find(dialog.getWindow().getDecorView(), label);
        }
        if (v == null) {
            return false;
        }
        v.performClick();
        idle(Duration.ofMillis(100));
        return true;
    }

    /** Taps the shown text, then the option of the popup menu that opens. */
    public void menu(Activity activity, String text, String option) {
        find(activity.getWindow().getDecorView(), text).performClick();
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), option);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(Duration.ofMillis(100));
    }

    /** The first shown text view whose text is the label. */
    public static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of a kind. */
    public static <T> T find(View v, Class<T> kind) {
        if (kind.isInstance(v) && v.isShown()) {
            return kind.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many shown card pictures (TaggedImageView) under v hold a loaded picture. */
    public static int pictures(View v) {
        int n = v instanceof com.sina.weibo.xianzhi.view.widget.TaggedImageView && v.isShown()
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += pictures(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** Whether the view shows on screen as it draws itself: nothing on the screen is drawn over it. */
    public static boolean uncovered(View v) {
        View root = v.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        Bitmap own = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(own));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int x = 0; x < own.getWidth(); x++) {
            for (int y = 0; y < own.getHeight(); y++) {
                if (own.getPixel(x, y) >>> 24 == 255 && own.getPixel(x, y) != screen.getPixel(at[0] + x, at[1] + y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The first cell of an emotion panel that shows an emotion. */
    public static View emotionCell(View v) {
        if (v.getTag(com.sina.weibo.xianzhi.R.id.mv) instanceof com.sina.weibo.xianzhi.emotion.Emotion
                && ((com.sina.weibo.xianzhi.emotion.Emotion) v.getTag(com.sina.weibo.xianzhi.R.id.mv)).chsName != null) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = emotionCell(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The soft keyboard opens over the lower 40 % of the screen (or closes), as the IME does. */
    public void keyboard(Activity a, boolean open) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? screenHeight * 6 / 10 : screenHeight);
        a.getWindow().getDecorView().requestLayout();
        idle(Duration.ofMillis(200));
    }

    /** Saves the screen, at the size the app laid it out for, as target/screens/NAME.png and prints a line: activity, what it shows. */
    public void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // a dialog of this screen, over it as the window manager places it: centred, or at the bottom
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> over = new ArrayList<>();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && owner != activity) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        if (owner == activity && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            boolean bottom = (dialog.getWindow().getAttributes().gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM;
            canvas.drawColor(0x66000000);
            canvas.translate((w - top.getMeasuredWidth()) / 2f, bottom ? h - top.getMeasuredHeight() : (h - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
            collect(top, over);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + name + ": " + activity.getClass().getSimpleName() + " shows " + texts(activity)
                + (over.isEmpty() ? "" : ", under a dialog showing " + over));
    }
}
