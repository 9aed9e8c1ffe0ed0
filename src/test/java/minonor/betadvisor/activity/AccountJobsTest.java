/*
 * Drives account flows through the screens the way a user would: sign-up and login, Facebook and
 * Google login, terms and info, Home's banners and tipsters, sidebar navigation, logout and
 * expired sessions. Each test starts from launch() or from a loggedIn() user and moves between
 * screens with click and next. Results are read from toasts and from the stored user. The server
 * field reads and changes server state directly, for example to expire sessions.
 */
package minonor.betadvisor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import minonor.betadvisor.AppTestCase;
import minonor.betadvisor.R;
import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

public class AccountJobsTest extends AppTestCase {

    /**
     * Reaches sign-up from the cover's link, so every test that uses it also covers that path.
     */
    private SignupActivity signupScreen() {
        Activity cover = launch();
        click(cover, R.id.signup_link);
        return next(cover, SignupActivity.class);
    }

    private LoginActivity loginScreen() {
        Activity cover = launch();
        click(cover, R.id.login_link);
        return next(cover, LoginActivity.class);
    }

    /**
     * The confirmation is passed separately from the password, so a test can make the two differ.
     */
    private void signUp(SignupActivity signup, String username, String password, String confirmation) {
        type(signup, R.id.signup_username_input, username);
        type(signup, R.id.signup_password_input, password);
        type(signup, R.id.signup_password_confirm_input, confirmation);
        click(signup, R.id.signup_button);
    }

    private void logIn(LoginActivity login, String username, String password) {
        type(login, R.id.login_username_input, username);
        type(login, R.id.login_password_input, password);
        click(login, R.id.login_button);
    }

    @Test
    public void signUpThenLogInFromTheCover() {
        // A name from newUsername is used because a name that is already registered gets refused,
        // as the next test shows.
        String username = newUsername();
        SignupActivity signup = signupScreen();
        signUp(signup, username, PASSWORD, PASSWORD);
        waitFor(signup::isFinishing);
        assertEquals(app().getString(R.string.signup_success), toast());
        // Sign-up alone stores no user; only the login that follows stores one.
        assertNull(storedUser());

        LoginActivity login = next(signup, LoginActivity.class);
        logIn(login, username, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(username, storedUser().getUsername());
        // A freshly logged-in user gets EUR as currency.
        assertEquals("EUR", storedUser().getCurrency().getCode());
        next(login, HomeActivity.class);
    }

    @Test
    public void signUpChecksItsFieldsAndShowsTheServersRefusal() {
        SignupActivity signup = signupScreen();
        // Both local refusals show their toast at once, with no waitFor, unlike the server's
        // refusal further down.
        signUp(signup, "not-an-email", PASSWORD, PASSWORD);
        assertEquals(app().getString(R.string.invalid_email), toast());
        signUp(signup, newUsername(), PASSWORD, "other");
        assertEquals(app().getString(R.string.confirm_password_failure), toast());

        // The name loggedIn returns is already registered, so the server refuses it and the app
        // shows its reason after a "Failed to sign up" prefix and a line break.
        String taken = loggedIn();
        signUp(signup, taken, PASSWORD, PASSWORD);
        waitFor(() -> toast().startsWith("Failed to sign up"));
        assertEquals("Failed to sign up:\nusername: Already registered", toast());
        // On a refusal the screen stays open, so the user can correct the fields.
        assertFalse(signup.isFinishing());
    }

    @Test
    public void logInRefusesAWrongPasswordAndABadAddress() {
        String username = loggedIn();
        // Clearing the stored user leaves the login screen without a session while the account
        // still exists on the server.
        UserUtils.setUser(null, app());
        LoginActivity login = loginScreen();
        // "nobody" fails the local email check, with the same invalid_email toast as on sign-up.
        logIn(login, "nobody", PASSWORD);
        assertEquals(app().getString(R.string.invalid_email), toast());

        logIn(login, username, "wrong");
        waitFor(() -> toast().startsWith("Failed to login"));
        assertEquals("Failed to login:\npassword: Invalid username or password", toast());
        // A refused login stores no user and keeps the screen open.
        assertNull(storedUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void socialButtonsLogInOnlyWithASignedInAccount() {
        LoginActivity login = loginScreen();
        // With no Facebook access token and no signed-in Google account, both social buttons store
        // no user and leave the screen open.
        click(login, R.id.login_with_facebook_button);
        click(login, R.id.login_with_google_button);
        assertNull(storedUser());
        assertFalse(login.isFinishing());

        // With a current Facebook token the same button logs in. nanoTime gives each run a
        // distinct user id, and that id becomes the stored username with auth type "fb".
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb" + System.nanoTime()));
        click(login, R.id.login_with_facebook_button);
        waitFor(login::isFinishing);
        assertEquals("fb", storedUser().getAuthType());
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), storedUser().getUsername());
        next(login, HomeActivity.class);

        // The Google button is pressed on the sign-up screen after the stored user is cleared,
        // which shows it logs in from that screen as well.
        UserUtils.setUser(null, app());
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("gp" + System.nanoTime(), "gp-token"));
        SignupActivity signup = signupScreen();
        click(signup, R.id.login_with_google_button);
        waitFor(signup::isFinishing);
        assertEquals("gp", storedUser().getAuthType());
        next(signup, HomeActivity.class);
    }

    @Test
    public void termsShowFromSignUpAndInfo() {
        SignupActivity signup = signupScreen();
        click(signup, R.id.signup_agree_terms);
        TermsAndConditionsActivity terms = next(signup, TermsAndConditionsActivity.class);
        WebView webView = terms.findViewById(R.id.webview);
        // The terms come from an HTML file bundled in the app's assets, not from a remote page.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(webView).getLastLoadedUrl());

        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        // The third argument picks a child item inside the sidebar group. Passing 1 further down
        // gives a Tipsters screen on child 1, and -1 is passed wherever the group's own screen is
        // opened.
        sidebar(home, InfoActivity.SIDEBAR_POSITION, -1);
        InfoActivity info = next(home, InfoActivity.class);
        View page = info.getWindow().getDecorView();
        // Both strings carry the same version and build: one with a "Version" prefix, one in the
        // footer.
        assertEquals("Version 3.0 (14)", text(page, R.id.app_version));
        assertEquals("BetAdvisor for Android 3.0 (14)", text(page, R.id.footer));
        assertFalse(text(page, R.id.slogan).isEmpty() || text(page, R.id.copyright).isEmpty());
        click(info, R.id.terms_and_conditions);
        next(info, TermsAndConditionsActivity.class);
    }

    @Test
    public void homeShowsBannersAndTipstersOfTheWeek() {
        loggedIn();
        // The block holds the lock on server while the screen loads and is destroyed, so any
        // server code that also synchronizes on that object waits until the block ends.
        synchronized (server) {
            // a screen closed while it loads takes its loading dialog with it
            HomeActivity closed = (HomeActivity) start(new Intent(app(), HomeActivity.class));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // The screen is taken through pause, stop and destroy in lifecycle order; after that,
            // the progress dialog waited for above must no longer be showing.
            controller(closed).pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        HomeActivity home = next(launch(), HomeActivity.class);
        // Home's banner pager holds four pages.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.home_banner_pager)).getAdapter().getCount());
        ListView tipsters = home.findViewById(R.id.home_tipsters);
        // The adapter is checked for null before counting, because the list can lack one until its
        // data is set.
        waitFor(() -> tipsters.getAdapter() != null && tipsters.getAdapter().getCount() > 1);

        tipsters.getChildAt(0).performClick();
        TipsterProfileActivity profile = next(home, TipsterProfileActivity.class);
        // The first tipster row opens the profile with tipster id 16 passed as an extra.
        assertEquals("16", profile.getIntent().getStringExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID));
        click(home, R.id.home_browse_all_tipsters_button);
        next(home, TipstersActivity.class);
    }

    @Test
    public void sidebarOpensEveryScreenAndBackReturnsHome() {
        String username = loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        ExpandableListView list = home.findViewById(R.id.sidebar_list_view);
        assertEquals(username, text(list.getChildAt(0), R.id.sidebar_item_username));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.sidebar_item_avatar)).getDrawable());

        // Indexed by sidebar group. The loop starts at 2, skips null entries and opens each
        // remaining group's screen from Home in turn.
        Class<?>[] screens = {null, null, MyProfileActivity.class, null, ActiveTipsActivity.class,
                LastTipsActivity.class, SettingsActivity.class, BankrollActivity.class, InfoActivity.class};
        for (int group = 2; group < screens.length; group++) {
            if (screens[group] != null) {
                sidebar(home, group, -1);
                next(home, screens[group].asSubclass(Activity.class));
            }
        }
        sidebar(home, TipstersActivity.SIDEBAR_POSITION, 1);
        TipstersActivity tipsters = next(home, TipstersActivity.class);
        assertEquals(1, tipsters.getSidebarChildPosition());

        sidebar(tipsters, HomeActivity.SIDEBAR_POSITION, -1);
        next(tipsters, HomeActivity.class);
        // Back from Tipsters also leads to Home.
        tipsters.onBackPressed();
        next(tipsters, HomeActivity.class);

        // Info highlights its own item, and choosing it again stays on it
        InfoActivity info = (InfoActivity) start(new Intent(app(), InfoActivity.class));
        ExpandableListView infoList = info.findViewById(R.id.sidebar_list_view);
        // ExpandableListView reports the checked item as a flat position, so Info's group position
        // is packed and converted to a flat position before comparing.
        assertEquals(infoList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(InfoActivity.SIDEBAR_POSITION)),
                infoList.getCheckedItemPosition());
        sidebar(info, InfoActivity.SIDEBAR_POSITION, -1);
        // Choosing Info's own item starts no new activity.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        loggedIn();
        String session = storedUser().getSessionId();
        HomeActivity home = next(launch(), HomeActivity.class);
        // Group 9 comes after Info, which sits at 8 in the list above. It logs out: the screen
        // finishes, a warning toast shows and the stored user is cleared.
        sidebar(home, 9, -1);
        waitFor(home::isFinishing);
        assertEquals(app().getString(R.string.logout_warning), toast());
        assertNull(storedUser());
        next(home, LoginActivity.class);

        // The old session is sent straight to the test server over HTTP, bypassing the app, with
        // time and hash set to 0. The server must answer that the session expired.
        String answer = new Scanner(new URL("http://localhost:8089/user/account/language?&session=" + session
                + "&time=0&hash=0").openStream()).nextLine();
        assertEquals("{\"errors\":\"session expired\"}", answer);
    }

    @Test
    public void anExpiredSessionLogsInAgainSilently() {
        loggedIn();
        String session = storedUser().getSessionId();
        // After the server's sessions expire, an ordinary API call still returns data. The stored
        // user must end up with a new session id that is not expired, so the app logged in again
        // without showing anything.
        server.expireSessions();
        List<TimeZone> timeZones = call(callback -> betAdvisor().getTimeZones(callback));
        assertFalse(timeZones.isEmpty());
        assertNotEquals(session, storedUser().getSessionId());
        assertFalse(storedUser().isSessionExpired());
    }

    @Test
    public void aFailedSilentLoginSendsTheUserToLogIn() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        User user = storedUser();
        // With the stored password changed, the silent re-login after expiry fails. The next
        // screen that loads data then finishes, sends the user to login and leaves the session
        // marked expired.
        user.setPassword("changed elsewhere");
        UserUtils.setUser(user, app());
        server.expireSessions();

        sidebar(home, SettingsActivity.SIDEBAR_POSITION, -1);
        SettingsActivity settings = next(home, SettingsActivity.class);
        waitFor(settings::isFinishing);
        assertTrue(storedUser().isSessionExpired());
        next(settings, LoginActivity.class);
    }
}
