/*
 * Builds PushPayload objects from PushMessage bundles carrying a baData string. It checks whom a
 * payload is for, which intent it builds, and that absent or unusable data makes fromMessage
 * return null.
 */
package minonor.betadvisor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import minonor.betadvisor.activity.ActiveTipsActivity;

/** A push carries its payload as JSON in baData: for whom it is, and which tip it announces. */
@RunWith(RobolectricTestRunner.class)
public class PushPayloadTest {

    private static PushPayload payload(String baData) {
        Bundle bundle = new Bundle();
        bundle.putString("baData", baData);
        return PushPayload.fromMessage(new PushMessage(bundle));
    }

    @Test
    public void payloadIsReadForItsUserAndLeadsToTheNewTip() {
        PushPayload payload = payload("{\"itemType\":\"Bet\",\"itemId\":\"1007\",\"username\":\"anna@example.com\"}");
        User anna = new User();
        anna.setUsername("anna@example.com");
        User bob = new User();
        bob.setUsername("bob@example.com");
        // The two users differ only in username, and only the one named in the payload matches.
        assertTrue(payload.isFor(anna));
        assertFalse(payload.isFor(bob));

        // A Bet item builds an intent for ActiveTipsActivity that is limited to the user's own
        // tips and carries the item id as the new tip id. A News item builds no intent.
        Intent intent = payload.buildIntent(RuntimeEnvironment.getApplication());
        assertEquals(ActiveTipsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("extra_user_only", false));
        assertEquals("1007", intent.getStringExtra("extra_new_tip_id"));
        assertNull(payload("{\"itemType\":\"News\",\"itemId\":\"1\",\"username\":\"anna@example.com\"}")
                .buildIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aMissingOrBrokenPayloadReadsAsNone() {
        // Null baData, truncated JSON, and JSON with only itemType each yield no payload rather
        // than an exception.
        assertNull(payload(null));
        assertNull(payload("{\"itemType\":"));
        assertNull(payload("{\"itemType\":\"Bet\"}"));
    }
}
