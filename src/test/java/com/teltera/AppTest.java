package com.teltera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.netUtils.UserFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Runs each test against a fresh shop server, with the app's AsyncTasks run on demand by settle(). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShopServer server;
    private PausedExecutorService tasks;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
        UserFunction.service_url = server.url();
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** As in a fresh process: the app's static fields (GlobalElements) start from their defaults. */
    @Before
    public void resetGlobals() throws Exception {
        for (java.lang.reflect.Field f : GlobalElements.class.getFields()) {
            if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) continue;
            f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the queued background work and the main looper until neither has anything left. */
    protected void settle() {
        do {
            tasks.runAll();
            shadowOf(getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Logs in through the Login screen, as a user would. */
    protected void logIn(String email, String password) {
        Login login = start(Login.class, null);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under root, one a line. */
    protected static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** settle(), after the background loopers (such as a Filter's thread) have run what they hold. */
    protected void settleFilters() {
        for (android.os.Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (l != getMainLooper()) shadowOf(l).idle();
        }
        settle();
    }

    /** The options menu held by the activity's action bar Toolbar (AppCompat's decor one or its own). */
    protected static android.view.Menu menu(Activity activity) {
        return descendant(activity.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class).getMenu();
    }

    /** The first view of a type under view, depth first, or null. */
    protected static <T> T descendant(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = descendant(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The added fragments of a type (shown DialogFragments, pager pages), in the order they were added. */
    protected static <T> java.util.List<T> fragments(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Object f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }
}
