/*
 * Checks where the app goes at launch. With no stored login it opens the cover, whose banner
 * header and sign-up and login links are checked. With a logged-in user it goes straight to Home,
 * which must fill its tipster list.
 */
package minonor.betadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import minonor.betadvisor.activity.CoverActivity;
import minonor.betadvisor.activity.HomeActivity;
import minonor.betadvisor.activity.LoginActivity;
import minonor.betadvisor.activity.SignupActivity;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTheCoverWithItsLinks() {
        Activity cover = launch();
        assertTrue(cover instanceof CoverActivity);
        String header = ((TextView) cover.findViewById(R.id.cover_banner_header)).getText().toString();
        // Either of the two banner headers is accepted, so the test passes whichever one the cover
        // shows.
        assertTrue(Arrays.asList(app().getString(R.string.cover_banner_1_header),
                app().getString(R.string.cover_banner_2_header)).contains(header));

        click(cover, R.id.signup_link);
        next(cover, SignupActivity.class);
        click(cover, R.id.login_link);
        next(cover, LoginActivity.class);
    }

    @Test
    public void launcherTakesALoggedInUserHome() {
        loggedIn();
        HomeActivity home = next(launch(), HomeActivity.class);
        ListView tipsters = home.findViewById(R.id.home_tipsters);
        // waitFor polls until the list holds more than one row, so the first row can be read by
        // name.
        waitFor(() -> tipsters.getAdapter().getCount() > 1);
        assertEquals("Calcio Expert", ((TextView) tipsters.getChildAt(0).findViewById(R.id.tipster_fullname)).getText().toString());
    }
}
