package com.vallelia.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;
import com.vallelia.cms.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendServer;

/**
 * What every job test shares: the backend replacement of stubs/ in this JVM, the simulated
 * device of the seed data, the launcher started as Android starts it, and waiting on the looper.
 */
public abstract class AppTestBase {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    protected BackendServer server;
    private boolean backendStopped;
    private HttpServer standIn;

    @Before
    public void startBackendAndDevice() throws Exception {
        server = BackendServer.start(new URL(AppConstants.SERVICE_URL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @After
    public void stopBackend() {
        if (standIn != null) {
            standIn.stop(0);
        }
        if (!backendStopped) {
            server.stop();
        }
    }

    /**
     * Stops the backend for the rest of the test and answers every request on its port with the
     * given reply (status 200), one that the backend replacement never gives; null leaves the
     * port closed, as a server that cannot be reached.
     */
    protected void serverAnswers(String reply) throws IOException {
        serverAnswers(reply, false);
    }

    /**
     * As serverAnswers(reply); with breaksOff the reply is sent as a line of its own and the
     * connection then drops before the reply's end.
     */
    protected void serverAnswers(String reply, boolean breaksOff) throws IOException {
        if (!backendStopped) {
            server.stop();
            backendStopped = true;
        }
        if (standIn != null) {
            standIn.stop(0);
            standIn = null;
        }
        if (reply == null) {
            return;
        }
        standIn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                new URL(AppConstants.SERVICE_URL).getPort()), 0);
        standIn.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = (breaksOff ? reply + "\n" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, breaksOff ? 0 : body.length);   // 0: in chunks
            exchange.getResponseBody().write(body);
            if (breaksOff) {
                exchange.getResponseBody().flush();
                throw new IOException("the connection drops");
            }
            exchange.close();
        });
        standIn.start();
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals("one launcher activity", 1, found.size());
        intent.setClassName(app, found.get(0).activityInfo.name);
        return start(intent);
    }

    /**
     * From the launcher: waits for the device check to attach the login button, types the user
     * and password, taps Login and returns the activity it opens.
     */
    public static Activity loginAs(String user, String password) throws ClassNotFoundException {
        Activity login = launch();
        Button button = login.findViewById(R.id.btn_login);
        waitUntil("the device check to enable Login", button::hasOnClickListeners);
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        button.performClick();
        return nextActivity(login);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; the app's network calls run on real threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts it. */
    public static Activity nextActivity(Activity from) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /**
     * Android's permission screen, which the activity has just started with the given request
     * code: the activity pauses, gets the user's answer and resumes.
     */
    public static void answerPermissions(Activity activity, int requestCode, boolean grant) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS " + requestCode,
                screen.intent.getAction() + " " + screen.requestCode);
        String[] asked = screen.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        returnResult(activity, screen.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Android's part around an activity started for result: the activity pauses while the other
     * one is in front, gets the result, and resumes.
     */
    public static void returnResult(Activity activity, Intent started, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        shadowOf(activity).receiveResult(started, resultCode, data);
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "result"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user switches to another app, or locks the screen, and comes back. */
    public static void pauseAndResume(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog whose texts contain the given text, and returns it. */
    public static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog with \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the dialog button that shows the given text. */
    public static void click(Dialog dialog, String buttonText) {
        View button = viewWithText(dialog.getWindow().getDecorView(), buttonText);
        assertNotNull("button " + buttonText, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts and hints of the shown views, one a line, in the order of the tree. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                out.append(textView.getText()).append('\n');
            } else if (textView.getHint() != null) {
                out.append('[').append(textView.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
