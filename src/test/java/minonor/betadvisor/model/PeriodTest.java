/*
 * Checks Period under Robolectric in three ways. A preset built from a Calendar field and a count
 * resolves its from and until dates against the current clock. Setting a fixed start date drops
 * the interval. A preset survives a Parcel round trip with its label and interval.
 */
package minonor.betadvisor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import it.fennozo.util.Dates;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A period is a preset counted back from now, or a fixed range of dates. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest {

    @Test
    public void presetsCountBackFromNow() {
        Period period = new Period("Last 6 months", Calendar.MONTH, 6);
        // The expected start is computed with a separate clock read from the Period's own. The
        // 5000 ms tolerance on both bounds absorbs that gap.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -6);
        assertTrue(Math.abs(period.getFrom().getTime() - expected.getTimeInMillis()) < 5000);
        assertTrue(Math.abs(period.getUntil().getTime() - System.currentTimeMillis()) < 5000);
        assertEquals("Last 6 months", period.toString());
    }

    @Test
    public void fixedDatesReplaceThePreset() {
        Period period = new Period("Last week", Calendar.WEEK_OF_YEAR, 1);
        Date from = Dates.parse("01/02/2016", "dd/MM/yyyy");
        period.setFrom(from);
        // After setFrom the period has no interval and no end date. Its text is then the start in
        // dd/MM/yyyy followed by an open end.
        assertNull(period.getInterval());
        assertEquals(from, period.getFrom());
        assertNull(period.getUntil());
        assertEquals("01/02/2016 - ...", period.toString());
    }

    @Test
    public void presetsSurviveParcels() {
        Parcel parcel = Parcel.obtain();
        new Period("Last year", Calendar.YEAR, 1).writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading, otherwise createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        Period copy = Period.CREATOR.createFromParcel(parcel);
        assertEquals("Last year", copy.toString());
        assertEquals(Calendar.YEAR, copy.getInterval().getField());
        assertEquals(1, copy.getInterval().getValue());
    }
}
