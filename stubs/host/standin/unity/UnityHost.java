/*
 * The Unity stand-in's console: its host logic (Unity is not here). Under Robolectric it plays the
 * system's part (the stand-in platform server, device and billing services up, the launcher start,
 * activities launched, finished and their results handed back) and Unity's and the user's part
 * (Unity's static calls, taps, typing, back, and what the system delivers: links, pushes and
 * their notifications, a push token, the install referrer, answers to permission requests, time,
 * accessories; and a web page's script calling the JavaScript bridge). Tests may use it as well as
 * UnityConsole.
 */
package standin.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.caltabex.plugins.friends.CaltabexAndroid;
import com.caltabex.plugins.stove.StoveUnityActivity;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.fcm.StoveFirebaseMessagingService;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.samsung.android.mateagent.interact.AgentService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.appauth.CompanionAuthActivity;
import standin.platform.PlatformServer;

public class UnityHost {
    public static final String PACKAGE = "com.caltabex.astovekr.joy";
    private static final long STEP_MS = 10;
    private static final long QUIET_MS = 500;
    private static final long SETTLE_MAX_MS = 20000;

    /** A live activity, who started it and with which request code (-1: no result wanted). */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent request;
        Activity caller;
        int requestCode;
        boolean paused;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final AgentService device = new AgentService();
    private final List<Screen> stack = new ArrayList<Screen>();
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS",
            PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /** The pending permission request, asked of the user by the system's dialog. */
    private Screen permissionRequest;
    private final Set<Object> permissionsAsked = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private int jsCalls;
    private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
    private Object lastLog;
    private int toastsSeen;
    private long lastTap;

    /** Starts the server and the services, then launches the app as the launcher does. */
    public UnityHost start() throws Exception {
        PlatformServer.start();
        device.setAccessory("cp1", "acc1", true);
        device.setAccessory("cp1", "acc2", false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.samsung.android.mateagent",
                "com.samsung.android.mateagent.interact.AgentService"), device);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, InAppBillingStandIn.COMPONENT,
                new InAppBillingStandIn());
        // The app's own bound service: the system would create it on the first bind.
        Intent heartbeat = new Intent(app, HeartbeatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(heartbeat, heartbeat.getComponent(),
                Robolectric.buildService(HeartbeatService.class, heartbeat).create().get().onBind(heartbeat));
        if (Boolean.getBoolean("standin.appAuth")) { // the app-auth companion app, installed beside the app
            ComponentName companion = new ComponentName(AppAuthPresenter.APP_PACKAGE, CompanionAuthActivity.class.getName());
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("mstove");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, filter);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // the device id it signs in
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (launcher == null) {
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(PACKAGE, PACKAGE + ".MainActivity"));
        }
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launch(launcher, -1, null);
        settle();
        return this;
    }

    /** The top live activity, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // ---- the system's part

    /** Runs the app until it is quiet (nothing ran, started or finished for a while; bounded). */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MAX_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** One turn: the main looper's work of the next few milliseconds, then activities. */
    private boolean step() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int messages = messageCount();
        long next = looper.getNextScheduledTaskTime().toMillis();
        boolean busy = !looper.isIdle() || (next != 0 && next <= SystemClock.uptimeMillis() + STEP_MS);
        looper.idleFor(Duration.ofMillis(STEP_MS));
        busy |= launchStarted();
        busy |= closeFinished(true);
        busy |= messageCount() != messages;
        if (!busy) {
            Thread.sleep(STEP_MS);
        }
        return busy;
    }

    private boolean launchStarted() throws Exception {
        List<IntentForResult> started = new ArrayList<IntentForResult>();
        IntentForResult next;
        // Both lists hold each start; the newest comes first.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        for (IntentForResult s : started) {
            launch(s.intent, s.requestCode, top());
        }
        return !started.isEmpty();
    }

    private void launch(Intent intent, int requestCode, Activity caller) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null) {
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        ActivityInfo info = null;
        if (component != null) {
            try {
                info = app.getPackageManager().getActivityInfo(component, 0);
                cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                cls = null;
            }
        }
        if (cls == null && PERMISSIONS.equals(intent.getAction())) {
            permissionRequest = new Screen(); // the system's dialog: grant or deny answers it
            permissionRequest.request = intent;
            for (Screen s : stack) { // the activity that asked: its request is a new one
                if (permissionsAsked.add(shadowOf(s.controller.get()).getLastRequestedPermission())) {
                    permissionRequest.caller = s.controller.get();
                }
            }
            return;
        }
        if (cls == null) {
            System.out.println("(no app here for " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()) + ")");
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // An instance already there: CLEAR_TOP / singleTask close those above it; singleTop /
        // singleTask hand it the intent, a standard one is closed too and made anew.
        boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean reuse = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.controller.get().getClass() != cls) {
                continue;
            }
            if (!clearTop && !(reuse && i == stack.size() - 1)) {
                break;
            }
            while (stack.size() > i + 1) {
                stack.get(stack.size() - 1).controller.get().finish();
                closeFinished(false);
            }
            if (reuse) {
                s.controller.newIntent(intent);
                resume(s);
                return;
            }
            s.controller.get().finish();
            closeFinished(false);
            break;
        }
        if (!stack.isEmpty()) {
            pause(stack.get(stack.size() - 1));
        }
        Screen screen = new Screen();
        screen.request = intent;
        screen.caller = caller;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(cls, new Intent(intent)); // a copy: the start intent stays as the caller sent it
        stack.add(screen);
        screen.controller.setup();
    }

    /** Closes finished activities, handing their results to their callers. */
    private boolean closeFinished(boolean resumeBelow) {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity activity = s.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            any = true;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                pause(s);
            }
            if (s.caller != null && s.requestCode >= 0 && !s.caller.isDestroyed()) {
                shadowOf(s.caller).receiveResult(s.request, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (resumeBelow && !stack.isEmpty()) {
                resume(stack.get(stack.size() - 1));
            }
            if (!activity.isDestroyed()) {
                s.controller.stop().destroy();
            }
        }
        return any;
    }

    private static void pause(Screen s) {
        if (!s.paused) {
            s.paused = true;
            s.controller.pause();
        }
    }

    private static void resume(Screen s) {
        if (s.paused) {
            s.paused = false;
            s.controller.resume();
        }
    }

    // ---- what reached Unity

    public int messageCount() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.size();
        }
    }

    /** The messages sent to Unity from index n on, as "gameObject|method|message". */
    public List<String> messagesSince(int n) {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<String>(UnityPlayer.messages.subList(Math.min(n, UnityPlayer.messages.size()),
                    UnityPlayer.messages.size()));
        }
    }

    public interface Match {
        boolean matches(String message);
    }

    /** Runs the app until a message from index n on matches; null if none comes within the time. */
    public String awaitMessage(int n, Match match, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String message : messagesSince(n)) {
                if (match.matches(message)) {
                    return message;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            step();
        }
    }

    // ---- Unity's and the user's part

    /** Runs one console line; returns what the call returned (null for none). */
    public Object run(String line) throws Exception {
        line = line.trim();
        String[] parts = line.split("\\s+", 2);
        String command = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        Object result = null;
        if (command.equals("sendMessageToNative")) {
            if (CaltabexAndroid.instance == null) {
                CaltabexAndroid.createInstance();
            }
            CaltabexAndroid.instance.sendMessageToNative(rest);
        } else if (command.equals("tap")) {
            tap(rest);
        } else if (command.equals("type")) {
            int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.indexOf(' ');
            end = end <= 0 ? rest.length() : end; // the name: "QUOTED TEXT" or one word
            ((EditText) view(rest.substring(0, end))).setText(rest.substring(end).trim());
        } else if (command.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (command.equals("push")) {
            push(new JSONObject(rest));
        } else if (command.equals("token")) {
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", rest));
        } else if (command.equals("link")) {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
        } else if (command.equals("grant") || command.equals("deny")) {
            answerPermissions(command.equals("grant"));
        } else if (command.equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
        } else if (command.equals("accessory")) {
            String[] a = rest.split("\\s+");
            device.setAccessory(a[0], a[1], a[2].equals("on"));
        } else if (command.equals("js")) {
            return js(rest);
        } else if (command.equals("open")) {
            open(rest);
        } else if (command.equals("set")) { // a stand-in setting changed while the app runs, as the server's operator does
            String[] setting = rest.split("\\s+", 2);
            System.setProperty(setting[0], setting.length > 1 ? setting[1] : "");
        } else if (command.equals("referrer")) {
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.setPackage(PACKAGE);
            intent.putExtra("referrer", rest);
            broadcastToManifest(intent);
        } else {
            int n = messageCount();
            Activity shown = top();
            Dialog dialog = dialog();
            result = callUnityStatic(command, rest);
            // invoke: its answer (by request id) or a screen that opens, within the limit
            String answer = "\"request_id\":\"" + result + "\"";
            long end = System.currentTimeMillis() + SETTLE_MAX_MS;
            while (command.equals("invoke") && top() == shown && dialog() == dialog && permissionRequest == null
                    && System.currentTimeMillis() < end && !messagesSince(n).toString().contains(answer)) {
                step();
            }
        }
        settle();
        return result;
    }

    /**
     * A finger's tap: on the view or its nearest clickable parent, or as an item of the list that
     * holds it; a disabled view refuses it. "notification N" taps the Nth posted notification.
     */
    private void tap(String name) throws Exception {
        // A finger's taps are a second apart: the SDK drops a tap within 600 ms of the last on the wall
        // clock, which runs in real time here, so the rest of the second is waited out.
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        if (name.startsWith("notification ")) {
            StatusBarNotification posted = notificationManager().getActiveNotifications()[Integer.parseInt(name.substring(13).trim()) - 1];
            PendingIntent content = posted.getNotification().contentIntent;
            if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                notificationManager().cancel(posted.getTag(), posted.getId());
            }
            if (shadowOf(content).isBroadcast()) {
                broadcastToManifest(shadowOf(content).getSavedIntent());
            } else {
                launch(shadowOf(content).getSavedIntent(), -1, null);
            }
            return;
        }
        View view = view(name);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            System.out.println("(" + name + " is disabled: the tap does nothing)");
        } else if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The user's answer to the pending permission request, as the system's dialog gives it. */
    private void answerPermissions(boolean grant) {
        Screen request = permissionRequest;
        if (request == null) {
            throw new IllegalStateException("no permission request is pending");
        }
        permissionRequest = null;
        String[] names = request.request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        shadowOf(request.caller).receiveResult(request.request, Activity.RESULT_OK, new Intent(PERMISSIONS)
                .putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** What a web page's script does: calls the top web view's JavaScript bridge; returns its callback. */
    private Object js(String line) throws Exception {
        String[] args = line.trim().split("\\s+", 2); // the action, then its argument as the page passes it
        for (View view : shownViews()) {
            Object bridge = view instanceof WebView ? shadowOf((WebView) view).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD) : null;
            if (bridge != null) {
                String before = shadowOf((WebView) view).getLastLoadedUrl();
                ((StoveJSBridge) bridge).invoke(args[0], args.length > 1 ? args[1] : "null", "js" + ++jsCalls);
                settle();
                String after = shadowOf((WebView) view).getLastLoadedUrl();
                return after != null && !after.equals(before) && after.startsWith("javascript:") ? after : null;
            }
        }
        throw new IllegalArgumentException("no web page with a JavaScript bridge on the top screen");
    }

    /**
     * The top web view goes to the URL (relative to its page), as when the user follows a link or sends
     * the page's form: the app's client may take it; else the page loads, through the server's redirects.
     */
    private void open(String url) throws Exception {
        for (View view : shownViews()) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                url = new URL(new URL(web.getUrl()), url).toString();
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                    HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                    page.getResponseCode();
                    web.loadUrl(page.getURL().toString());
                    page.disconnect();
                }
                return;
            }
        }
        throw new IllegalArgumentException("no web page on the top screen");
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The events that reached the server stand-in's log collector since the last call. */
    @SuppressWarnings("unchecked")
    public List<String> newLogEvents() throws Exception {
        Field field = Class.forName("standin.platform.Community").getDeclaredField("logEvents");
        field.setAccessible(true);
        List<String> events = (List<String>) field.get(null);
        Object[] all = events.toArray(); // the server's thread adds to it
        int from = 0;
        for (int i = all.length - 1; i >= 0 && lastLog != null; i--) {
            if (all[i] == lastLog) {
                from = i + 1;
                break;
            }
        }
        lastLog = all.length == 0 ? lastLog : all[all.length - 1];
        List<String> fresh = new ArrayList<String>();
        for (int i = from; i < all.length; i++) {
            fresh.add((String) all[i]);
        }
        return fresh;
    }

    /** Delivers a broadcast to the manifest's receivers for it, as the system does (a new receiver each). */
    public void broadcastToManifest(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            System.out.println("(no receiver in the manifest for " + intent + ")");
        }
        for (ResolveInfo r : receivers) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        }
    }

    /** A push as the system delivers it to the app's messaging service: the JSON's keys as extras. */
    public void push(JSONObject data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(data.get(key)));
        }
        deliver(intent);
    }

    /** Hands Firebase's intent (a message or a new token) to the app's messaging service. */
    private void deliver(Intent intent) {
        intent.setComponent(new ComponentName(app, StoveFirebaseMessagingService.class));
        ServiceController<StoveFirebaseMessagingService> service =
                Robolectric.buildService(StoveFirebaseMessagingService.class, intent);
        service.create().startCommand(0, 1);
        service.destroy(); // it stopped itself
    }

    /** Calls a public static of StoveUnityActivity by name: JSON arguments may hold spaces. */
    public Object callUnityStatic(String name, String args) throws Exception {
        List<String> tokens = tokens(args);
        Method best = null;
        for (Method m : StoveUnityActivity.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterTypes().length <= tokens.size()
                    && (best == null || m.getParameterTypes().length > best.getParameterTypes().length)) {
                best = m;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no command or StoveUnityActivity static: " + name);
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String token = tokens.get(i);
            if (i == types.length - 1 && tokens.size() > types.length) {
                StringBuilder rest = new StringBuilder(token); // the last one takes the rest
                for (int j = i + 1; j < tokens.size(); j++) {
                    rest.append(' ').append(tokens.get(j));
                }
                token = rest.toString();
            }
            if (types[i] == int.class) {
                values[i] = Integer.parseInt(token);
            } else if (types[i] == long.class) {
                values[i] = Long.parseLong(token);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(token);
            } else {
                values[i] = token;
            }
        }
        try {
            return best.invoke(null, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Words split at spaces; a word starting with { or [ runs to its closing bracket. */
    private static List<String> tokens(String s) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            if (Character.isWhitespace(s.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean quoted = false;
            while (i < s.length() && (depth > 0 || quoted || !Character.isWhitespace(s.charAt(i)))) {
                char c = s.charAt(i);
                if (quoted) {
                    if (c == '\\') i++;
                    else if (c == '"') quoted = false;
                } else if (c == '"' && depth > 0) {
                    quoted = true;
                } else if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                }
                i++;
            }
            tokens.add(s.substring(start, Math.min(i, s.length())));
        }
        return tokens;
    }

    // ---- the top screen

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The shown view on the top screen (a showing dialog first) named as the dump names it: ID,
     * ID#N (the Nth view with that id) or "TEXT" (one without an id, by the text it shows).
     */
    public View view(String name) {
        name = name.trim();
        Map<String, Integer> seen = new HashMap<String, Integer>();
        for (View view : shownViews()) {
            if (name.equals(label(view, seen))) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on the top screen");
    }

    /** The top screen's shown views that have an id or text: "id  Class  \"text\"", one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append(top == null ? "(the app is closed)" : "[" + top.getClass().getSimpleName() + "]");
        if (dialog() != null) {
            out.append(" + [").append(dialog().getClass().getSimpleName()).append("]");
        }
        out.append('\n');
        Map<String, Integer> seen = new HashMap<String, Integer>();
        for (View view : shownViews()) {
            String id = label(view, seen);
            out.append("  ").append(id.startsWith("\"") ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            CharSequence text = textOf(view);
            if (text != null && text.length() > 0) {
                out.append("  \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (view instanceof EditText && ((EditText) view).getHint() != null) {
                out.append("  hint \"").append(((EditText) view).getHint()).append('"');
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                out.append("  (checked)");
            }
            if (!view.isEnabled()) {
                out.append("  (disabled)");
            }
            out.append('\n');
        }
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        for (int i = 0; i < posted.length; i++) {
            Bundle extras = posted[i].getNotification().extras;
            out.append("  notification ").append(i + 1).append("  \"").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\"  \"").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        if (permissionRequest != null) {
            out.append("  permission request  ").append(Arrays.toString(permissionRequest.request.getStringArrayExtra(PERMISSION_NAMES)))
                    .append("  (grant or deny)\n");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("  toast  \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    /** ID, ID#N for the Nth with that id (counted in seen), or the quoted text for a view without id. */
    private String label(View view, Map<String, Integer> seen) {
        String id = idName(view);
        CharSequence shown = textOf(view);
        if (id == null && view.isClickable() && !(view instanceof EditText) && (shown == null || shown.length() == 0)) {
            id = "<" + view.getClass().getSimpleName() + ">"; // a bare button (an icon): by its class
        }
        if (id == null) {
            boolean hinted = view instanceof EditText && ((EditText) view).getHint() != null; // a field keeps its name as it is typed into
            return "\"" + (hinted ? ((EditText) view).getHint() : shown) + "\"";
        }
        Integer n = seen.get(id);
        n = n == null ? 1 : n + 1;
        seen.put(id, n);
        return n == 1 ? id : id + "#" + n;
    }

    private List<View> shownViews() {
        List<View> views = new ArrayList<View>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    private void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = textOf(view);
        if (idName(view) != null || (text != null && text.length() > 0) || view instanceof EditText
                || (view.isClickable() && !(view instanceof ViewGroup))) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** The view's id name, null for none or the framework's own. */
    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            Resources res = app.getResources();
            return "android".equals(res.getResourcePackageName(view.getId())) ? null
                    : res.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** A text view's text; a web view's page (a "javascript:" call the app made runs on the page, it leaves it open). */
    private CharSequence textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        } else if (view instanceof WebView) {
            String url = ((WebView) view).getUrl();
            if (url != null && !url.startsWith("javascript:")) {
                pages.put((WebView) view, url);
            }
            return pages.get(view);
        }
        return null;
    }
}
