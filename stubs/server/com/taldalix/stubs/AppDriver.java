/*
 * Host part of the stand-in setup in stubs/ (not part of the app): drives the app under
 * Robolectric the way the device would. It starts the replacement shop server once per Robolectric sandbox
 * (the app's APIs constants keep the first host they see), points the `shop.host` setting at
 * it, starts SplashActivity, follows the activities it starts, idles the main looper while
 * network answers arrive, and reads or draws what the screen shows.
 */
package com.taldalix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.taldalix.controller.AppController;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class AppDriver {

    private static ShopServer server;

    private AppDriver() {
    }

    /**
     * The replacement server of this Robolectric sandbox, started on first use. shop.host is a
     * JVM-wide setting, so it is pointed at this sandbox's server on every call.
     */
    public static synchronized ShopServer server() throws IOException {
        if (server == null) {
            server = new ShopServer(0).start();
        }
        System.setProperty("shop.host", server.base());
        return server;
    }

    /** Runs what is due on the main looper, letting its clock move on by 20 ms (Volley's image batching waits 100 ms). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles for a while (at least that long on the looper's clock and in real time) so that pending answers and animations finish. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Starts the activity an intent names, as the system would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one and starts that one. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        idleUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return follow(started[0]);
    }

    /** Starts the app from its launcher activity and returns MainActivity once home shows the server's data. */
    public static Activity start() throws Exception {
        server();
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (a instanceof SplashActivity) {
            a = next(a);
        }
        Activity main = a;
        idleUntil("the home screen", () -> {
            ViewGroup rows = main.findViewById(R.id.id_home_category);
            return rows != null && rows.getChildCount() > 0;
        });
        return main;
    }

    /** Types into the EditText with that id, as the user would. */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The text of the TextView with that id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The error the EditText with that id shows, or null. */
    public static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Runs the step with the app's requests failing as they do without a network (every URL blocked). */
    public static void withoutNetwork(Runnable step) throws Exception {
        Field f = AppController.class.getDeclaredField("mRequestQueue");
        f.setAccessible(true);
        Object queue = f.get(AppController.getInstance());
        RequestQueue none = Volley.newRequestQueue(AppController.getInstance(), new HurlStack(url -> null));
        f.set(AppController.getInstance(), none);
        try {
            step.run();
        } finally {
            f.set(AppController.getInstance(), queue);
            none.stop();
        }
    }

    /** Idles until the latest toast reads the text. */
    public static void waitForToast(String text) {
        idleUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of every shown TextView (buttons included) under the view, one per line. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) b.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    /** Lays out and draws the activity's window into a PNG file. */
    public static void screenshot(Activity a, File file) throws IOException {
        View root = a.getWindow().getDecorView();
        int w = 1080, h = 1920;
        for (int pass = 0; pass < 2; pass++) {
            // The first layout starts the network images; the second shows those that arrived.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            settle(1500);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
