package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelix.libs.google.FMActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import standin.MediaStoreProvider;
import standin.PlayBillingService;

/**
 * Plays the host's and the user's part around the app under Robolectric: starts the game-server
 * stand-in and points the SDK at it, registers the host's services (Play billing, the media store),
 * runs the activities the app starts as Android would (results included), and taps and types on
 * the screens. Screens that belong to other apps (gallery, store pages, settings) wait for an answer.
 */
public final class AppDriver {
    /** Thrown in place of System.exit, which would end the JVM that runs the app. */
    public static final class ExitCalled extends SecurityException {
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        Activity caller;
        int requestCode = -1;
        boolean viaIntentSender;
    }

    public final GameServer server;
    public final Application app;
    /** Screens of other apps that the app started, oldest first, until answered. */
    public final List<Intent> outside = new ArrayList<>();
    /** Set once the app called System.exit. */
    public boolean exited;
    public boolean print = true;

    private final List<Screen> screens = new ArrayList<>();
    private final List<ShadowActivity.IntentSenderRequest> senderRequests = new ArrayList<>();
    private final Set<String> pagesRun = new HashSet<>();
    private String lastShown = "";
    private static final Pattern BRIDGE_CALL =
            Pattern.compile("(\\w+)\\.(\\w+)\\((true|false), (\"(?:[^\"\\\\]|\\\\.)*\")\\)");

    private AppDriver(GameServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** The game server and the host's parts, before any activity. */
    public static AppDriver start() throws Exception {
        AppDriver driver = new AppDriver(GameServer.start());
        System.setProperty("pangsdk.test.host", driver.server.url());
        System.setProperty("pangsdk.release.host", driver.server.url());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(driver.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"),
                Robolectric.setupService(PlayBillingService.class).onBind(bind));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the device: the app as installed (signed), a Korean network and the ring volume at 5 of 7
        shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName())
                .signatures = new Signature[] {new Signature("3082")};
        shadowOf(driver.app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        driver.app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        final Thread appThread = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {
            }

            @Override public void checkPermission(Permission permission, Object context) {
            }

            @Override public void checkExit(int status) {
                if (Thread.currentThread() == appThread) throw new ExitCalled(status);
            }
        });
        UnityPlayer.messages.clear();
        return driver;
    }

    /** Starts the game as the launcher does: the manifest's Application is already up. */
    public static AppDriver launch() throws Exception {
        AppDriver driver = start();
        driver.open(driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName()));
        return driver;
    }

    /** Opens an activity from outside the app (launcher, notification) and settles. */
    public Activity open(Intent intent) {
        act(() -> show(intent, -1, false));
        return top();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).activity;
    }

    public FMActivity game() {
        return FMActivity.Instance;
    }

    /** Runs the main looper and the activities started meanwhile until the app has been quiet a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 250) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        describe();
    }

    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication instrumentation = shadowOf(app);
        Intent started = instrumentation.getNextStartedActivity();
        if (started != null) {
            ShadowActivity.IntentForResult forResult = instrumentation.peekNextStartedActivityForResult();
            boolean isForResult = forResult != null && forResult.intent == started;
            if (isForResult) instrumentation.getNextStartedActivityForResult();
            show(started, isForResult ? forResult.requestCode : -1, false);
            return true;
        }
        Activity top = top();
        if (top != null) {
            ShadowActivity.IntentSenderRequest sender = shadowOf(top).getLastIntentSenderRequest();
            if (sender != null && !senderRequests.contains(sender)) {
                senderRequests.add(sender);
                Intent viaSender = instrumentation.getNextStartedActivity();
                if (viaSender != null) show(viaSender, sender.requestCode, true);
                return true;
            }
        }
        if (top != null && runPageScript(top.getWindow().getDecorView())) return true;
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).activity.isFinishing()) {
                close(screens.get(i));
                return true;
            }
        }
        return busy;
    }

    private void show(Intent intent, int requestCode, boolean viaIntentSender) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(app, info.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        try {
            if (component != null) cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            outside.add(intent);
            log("[outside screen] " + intent);
            return;
        }
        Screen screen = new Screen();
        screen.caller = top();
        if (screen.caller != null) screens.get(screens.size() - 1).controller.pause();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.viaIntentSender = viaIntentSender;
        screens.add(screen);
        screen.controller = Robolectric.buildActivity(cls, intent);
        screen.activity = screen.controller.get();
        screen.controller.setup();
    }

    private void close(Screen screen) {
        int index = screens.indexOf(screen);
        screens.remove(index);
        if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isFinishing()) {
            ShadowActivity caller = shadowOf(screen.caller);
            int resultCode = shadowOf(screen.activity).getResultCode();
            Intent data = shadowOf(screen.activity).getResultIntent();
            if (screen.viaIntentSender) {
                caller.callOnActivityResult(screen.requestCode, resultCode, data);
            } else {
                caller.receiveResult(screen.intent, resultCode, data);
            }
        }
        screen.controller.pause().stop().destroy();
        if (index == screens.size() && !screens.isEmpty()) screens.get(screens.size() - 1).controller.resume();
    }

    /**
     * Plays the browser for a web page loaded in the screen: Robolectric's WebView runs no
     * JavaScript, so the page is fetched once and its bridge call, e.g. IamPort.onResult(false,
     * "..."), is made on the object the app added with addJavascriptInterface.
     */
    private boolean runPageScript(View view) {
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (runPageScript(((ViewGroup) view).getChildAt(i))) return true;
            }
            return false;
        }
        if (!(view instanceof WebView)) return false;
        String url = shadowOf((WebView) view).getLastLoadedUrl();
        // only the game server's pages; a WebView drops line breaks from a URL, as done here
        if (url == null || !url.startsWith(server.url()) || !pagesRun.add(System.identityHashCode(view) + url)) return false;
        url = url.replaceAll("[\\t\\r\\n]", "");
        try (InputStream in = new URL(url).openStream()) {
            Matcher call = BRIDGE_CALL.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!call.find()) return false;
            Object bridge = shadowOf((WebView) view).getJavascriptInterface(call.group(1));
            if (bridge == null) return false;
            String text = new JSONArray("[" + call.group(4) + "]").getString(0);
            bridge.getClass().getMethod(call.group(2), boolean.class, String.class)
                    .invoke(bridge, Boolean.parseBoolean(call.group(3)), text);
            log("[page script] " + call.group(1) + "." + call.group(2) + "(" + call.group(3) + ", " + text + ")");
            return true;
        } catch (Exception e) {
            throw new AssertionError("page " + url, e);
        }
    }

    /** Runs one user or Unity action and settles; a System.exit from the app ends the game. */
    public void act(Runnable action) {
        try {
            action.run();
            settle();
        } catch (ExitCalled e) {
            exited = true;
            log("[exit] the game process ends: " + e.getMessage());
        }
    }

    /** A view of the top screen by its id name, or else by its tag. */
    public View find(String name) {
        View root = topView();
        int id = id(name);
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) view = root.findViewWithTag(name);
        if (view == null) throw new AssertionError("no view '" + name + "' on " + describe());
        return view;
    }

    public void tap(String name) {
        View view = find(name);
        act(view::performClick);
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    /** On a fresh install: agrees to all terms and closes the server's notices. */
    public void agreeAndCloseNotices() {
        tap("btnAll");
        tap("btnConfirm");
        while (topFragment() != null && topFragment().getView().findViewById(id("buttonPositive")) != null) {
            tap("buttonPositive");
        }
    }

    /** FMActivity.PangLogin, then the login button and the account on the sign-in step. */
    public void login(String button, String email) {
        unity("PangLogin");
        tap(button);
        type("email", email);
        tap("sign_in");
    }

    public int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Answers the oldest outside screen (the gallery) with an image file of that name. */
    public void pick(String fileName) throws IOException {
        File image = new File(app.getExternalFilesDir(null), fileName);
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        answer(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(image)));
    }

    /** Answers the oldest outside screen that waits for a result. */
    public void answer(int resultCode, Intent data) {
        Intent request = outside.remove(0);
        Activity caller = top();
        act(() -> shadowOf(caller).receiveResult(request, resultCode, data));
    }

    /** Calls a static method of FMActivity as Unity does: "Method", "Method arg" or "Method arg1 arg2". */
    public void unity(String call) {
        String[] parts = call.trim().split(" ", 2);
        for (Method method : FMActivity.class.getMethods()) {
            int count = method.getParameterCount();
            if (!method.getName().equals(parts[0]) || count > 2 || (count > 0) != (parts.length > 1)) continue;
            Object[] args = count == 0 ? new Object[0] : count == 1 ? new Object[] {parts[1]} : parts[1].split(" ", 2);
            act(() -> {
                try {
                    method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
            return;
        }
        throw new AssertionError("FMActivity has no static method for: " + call);
    }

    /** One line of a script: tap, type, pick, cancel, or else a Unity call. */
    public void run(String line) throws IOException {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "tap":
                tap(words[1]);
                break;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "pick":
                pick(words[1]);
                break;
            case "cancel":
                answer(Activity.RESULT_CANCELED, null);
                break;
            default:
                unity(line);
        }
    }

    /** The last text Unity got for a method, or null. */
    public static String lastMessage(String method) {
        String last = null;
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                int start = message.indexOf('.' + method + '(');
                if (start >= 0) last = message.substring(start + method.length() + 2, message.length() - 1);
            }
        }
        return last;
    }

    /** The top SDK screen (fragment) of the top activity, or null. */
    public Fragment topFragment() {
        Activity top = top();
        if (top == null) return null;
        FragmentManager fm = top.getFragmentManager();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (fragment != null && fragment.getView() != null) return fragment;
        }
        return null;
    }

    private View topView() {
        Fragment fragment = topFragment();
        return fragment != null ? fragment.getView() : top().getWindow().getDecorView();
    }

    /** Prints the top screen and its texts when it changed; returns that description. */
    public String describe() {
        Activity top = top();
        if (top == null) return "no screen";
        Fragment fragment = topFragment();
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName());
        if (fragment != null) text.append(" > ").append(fragment.getClass().getSimpleName());
        texts(topView(), text);
        String shown = text.toString();
        if (!shown.equals(lastShown)) {
            lastShown = shown;
            log("[screen] " + shown);
        }
        return shown;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            out.append(" | web ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = "[" + view.getTag() + "]";
            if (text.length() > 0) out.append(" | ").append(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void log(String line) {
        if (print) System.out.println(line);
    }
}
