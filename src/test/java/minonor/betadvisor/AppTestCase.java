package minonor.betadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.squareup.picasso.Picasso;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import minonor.betadvisor.model.User;
import minonor.betadvisor.server.BetAdvisorServer;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.BetAdvisor;

/**
 * Runs the app under Robolectric against the replacement of its server, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String PASSWORD = "secret123";
    /**
     * The server outlives single tests, so every username must be new; see newUsername.
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    /**
     * Maps each started activity to its controller so a test can later drive its lifecycle; it is
     * emptied before each test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    protected static BetAdvisorServer server;

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new BetAdvisorServer("http://localhost:8089", 30 * 60 * 1000);
            server.start();
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        CONTROLLERS.clear();
        // Every test starts signed out of Facebook and Google, so a social button only logs in
        // when a test signs in first.
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setLastSignedInAccount(null);
        // Picasso's singleton keeps the threads of the previous test's sandbox, which are gone
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static BetAdvisor betAdvisor() {
        return RoboGuice.getInjector(app()).getInstance(BetAdvisor.class);
    }

    protected static User storedUser() {
        return UserUtils.getUser(app());
    }

    /** A new e-mail address. */
    protected static String newUsername() {
        // The counter keeps names apart within a run, and nanoTime keeps them apart from accounts
        // the server still holds from earlier runs.
        return "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Signs up and logs in a new user through the app's own calls, and returns its username. */
    protected static String loggedIn() {
        String username = newUsername();
        // Clears any user an earlier test stored, so this registration starts from nothing.
        UserUtils.setUser(null, app());
        AppTestCase.<User>call(callback -> betAdvisor().register(username, PASSWORD, callback));
        AppTestCase.<User>call(callback -> betAdvisor().login(username, PASSWORD, callback));
        return username;
    }

    /** Runs an app call and waits for its result. */
    protected static <T> T call(java.util.function.Consumer<WSCallback<T>> request) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        request.accept(new WSCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // A success is wrapped in a one-element array so that a null result still differs
                // from "no answer yet".
                outcome.set(new Object[]{result});
            }

            @Override
            public void onFailure(WSError... errors) {
                // A failure stores a non-null array too, empty when no errors came, so waitFor
                // also ends on failure.
                outcome.set(errors == null ? new WSError[0] : errors);
            }
        });
        waitFor(() -> outcome.get() != null);
        // This check must come before the cast below: a WSError[] is also an Object[], so the cast
        // alone would treat a failure as a result.
        if (outcome.get() instanceof WSError[]) {
            fail("call failed: " + Arrays.toString((WSError[]) outcome.get()));
        }
        @SuppressWarnings("unchecked")
        T result = (T) ((Object[]) outcome.get())[0];
        return result;
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds. Each pass idles the main looper so that callbacks posted from
        // server threads run, then sleeps 5 ms to let those threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast usually carries the app's error message; its newlines are
                // flattened to keep the failure on one line.
                fail("timed out; last message: " + String.valueOf(toast()).replace("\n", " | "));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    protected static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    protected static Activity start(Intent intent) {
        try {
            // The intent must name its component; an implicit intent has none to build.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, as the system does for
            // a visible screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller of a started activity, which takes it through its lifecycle as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /** Recreates an activity from its saved state, as a configuration change or a restored process does. */
    protected static <T extends Activity> T recreate(T activity) {
        // Recreation yields a new activity instance, so it gets its own entry; the old entry stays
        // but is no longer used.
        ActivityController<T> controller = controller(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that the given one starts, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Screens often start the next one only after an asynchronous call returns, so this waits.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Getting the intent consumes it, so the next call to next on the same activity sees the
        // following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        click(view);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the sidebar: a group, or a child of a group when child is not negative. */
    protected static void sidebar(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.sidebar_list_view);
        if (child >= 0) {
            // A child only has a flat list position while its group is expanded.
            list.expandGroup(group);
        }
        long packed = child >= 0 ? ExpandableListView.getPackedPositionForChild(group, child)
                : ExpandableListView.getPackedPositionForGroup(group);
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the dialog list on screen. */
    protected static void pick(int index) {
        waitFor(() -> dialogList() != null);
        dialogList().performItemClick(null, index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the newest dialog on screen that shows one. */
    protected static ListView dialogList() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : dialog.getListView();
    }

    /** The newest alert dialog on screen. */
    protected static AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards; dismissed dialogs and non-alert dialogs, such as
        // progress dialogs, are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** Hands the result of a finished activity to the one that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        // A result is delivered only by a child that has finished.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter of a list, without its header and footer. */
    @SuppressWarnings("unchecked")
    protected static <T extends Adapter> T adapterOf(ListView list) {
        Adapter adapter = list.getAdapter();
        // A list with headers or footers wraps its adapter, so positions in the wrapper are offset
        // by the headers.
        return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The views of a list's rows, laid out as on screen. */
    protected static View row(ListView list, int position) {
        // The position counts data rows only, so the headers are added. getChildAt counts from the
        // first visible row, not from the top of the list.
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        // The selection is laid out on a later pass, so the row may not exist yet.
        waitFor(() -> list.getChildAt(index - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its end until the condition holds, as a user who keeps scrolling. */
    protected static void scrollUntil(ListView list, BooleanSupplier condition) {
        waitFor(() -> {
            // Selecting the last row on every pass keeps triggering the loading of further pages
            // until the condition holds.
            list.setSelection(list.getCount() - 1);
            return condition.getAsBoolean();
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // This is null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
