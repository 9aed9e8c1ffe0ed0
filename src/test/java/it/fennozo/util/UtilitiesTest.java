/*
 * Checks the shared helpers by comparing fixed inputs with fixed outputs: hashing, dates, parcels,
 * date differences and ordering, strings, e-mail checks, loose JSON booleans and URL handling.
 */
package it.fennozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the shared utilities that every web-service call and screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void checksumsAreHexWithoutLeadingZeros() {
        // The API's password hash is BigInteger hex: the leading zero of this SHA-1 is dropped
        assertEquals("66f1216c2a3ba4c6a722e4e387cd4510538d2d0", Crypto.sha1("salt3pw"));
        // The same hex form applies to SHA-256, here of a request URL whose query parameters are
        // in alphabetical order, with a secret parameter last.
        assertEquals("3061eb45652e471215f178d5b576b5a9f993773a81118f37f856101f25718802",
                Crypto.sha256("http://localhost:8080/user/session/login?&nonce=n0nce&session=S1"
                        + "&time=1700000000&username=a@b.com&secret=69f3c1c48f26b01e1e9e763ae53d01b3b267f405"));
    }

    @Test
    public void datesParseFormatAndTravelInParcels() {
        Date date = Dates.parse("2016-03-05 15:00:00", "yyyy-MM-dd HH:mm:ss");
        assertEquals("05/03/2016 15:00", Dates.format(date, "dd/MM/yyyy HH:mm"));
        // Text that does not fit the pattern gives null rather than an exception.
        assertNull(Dates.parse("yesterday", "yyyy-MM-dd"));
        assertNull(Dates.format(null, "yyyy"));

        Parcel parcel = Parcel.obtain();
        Dates.write(null, parcel);
        Dates.write(date, parcel);
        // Reading needs the rewind; values come back in the order written, and a written null
        // reads back as null.
        parcel.setDataPosition(0);
        assertNull(Dates.read(parcel));
        assertEquals(date, Dates.read(parcel));
    }

    @Test
    public void datesDiffCountsWholeUnitsEitherWay() {
        Date from = Dates.parse("2016-01-31 23:00:00", "yyyy-MM-dd HH:mm:ss");
        Date until = Dates.parse("2016-05-01 01:00:00", "yyyy-MM-dd HH:mm:ss");
        // From 31 January 23:00 to 1 May 01:00 of 2016 is 90 days and 2 hours, yet 91 is expected,
        // so days count by calendar date; months likewise go from January to May as 4. Swapping
        // the dates gives the same positive count, and a null date gives Long.MAX_VALUE.
        assertEquals(91, Dates.diffIn(from, until, Calendar.DAY_OF_MONTH));
        assertEquals(91, Dates.diffIn(until, from, Calendar.DAY_OF_MONTH));
        assertEquals(4, Dates.diffIn(from, until, Calendar.MONTH));
        assertEquals(0, Dates.diffIn(from, from, Calendar.MONTH));
        assertEquals(Long.MAX_VALUE, Dates.diffIn(null, until, Calendar.MONTH));
    }

    @Test
    public void datesComparatorPutsNullFirstAscendingAndLastDescending() {
        Date early = new Date(1000);
        Date late = new Date(2000);
        List<Date> dates = Arrays.asList(late, null, early);
        dates.sort(new Dates.Comparator());
        assertEquals(Arrays.asList(null, early, late), dates);
        dates.sort(new Dates.Comparator(false));
        assertEquals(Arrays.asList(late, early, null), dates);
        assertEquals(0, new Dates.Comparator(false).compare(null, null));
    }

    @Test
    public void stringsTreatBlankAsEmpty() {
        assertTrue(Strings.isEmpty("  "));
        assertFalse(Strings.isNotEmpty(null));
        // Null and blank parts are skipped, so only a and b are joined.
        assertEquals("a, b", Strings.join(", ", "a", null, " ", "b"));
        assertEquals("", Strings.join(", ", (Object[]) null));
        assertEquals("1\n2", Strings.join("\n", Arrays.asList(1, 2)));
        // With the flag, a blank value counts as empty and the fallback is used; without it the
        // blank string is kept.
        assertEquals("x", Strings.nvl(" ", "x", true));
        assertEquals(" ", Strings.nvl(" ", "x"));
        assertEquals("Profit", Strings.capitalize("profit"));
        // Space becomes %20 and the asterisk %2A while the tilde stays; decoding turns a plus into
        // a space.
        assertEquals("a%20b%2A~", Strings.percentEncode("a b*~"));
        assertEquals("a b", Strings.percentDecode("a+b"));
    }

    @Test
    public void stringsCheckEmailAddresses() {
        assertTrue(Strings.isEmailAddress("anna@example.com"));
        assertFalse(Strings.isEmailAddress("anna"));
        assertFalse(Strings.isEmailAddress(""));
    }

    @Test
    public void jsonBooleansAcceptTheServersTruthyForms() {
        assertTrue(Json.asBoolean(new JsonPrimitive(1)));
        // Numbers, strings such as ON and true booleans count as true; the string 0 does not.
        assertTrue(Json.asBoolean(new JsonPrimitive("ON")));
        assertTrue(Json.asBoolean(new JsonPrimitive(true)));
        assertFalse(Json.asBoolean(new JsonPrimitive("0")));
    }

    @Test
    public void urlsLoseTheirQueryAndGainParameters() {
        assertEquals("http://h/payment/accept.html", Net.baseUrl("http://h/payment/accept.html?ref=1"));
        // The parameter joins with an ampersand when the URL already has a query, otherwise with a
        // question mark.
        assertEquals("http://h/a?ref=1&token_accept=t", Net.addQueryParam("http://h/a?ref=1", "token_accept", "t"));
        assertEquals("http://h/a?token_accept=t", Net.addQueryParam("http://h/a", "token_accept", "t"));
        assertEquals("u1.jpg", Path.filename("http://h/photos/u1.jpg"));
    }
}
