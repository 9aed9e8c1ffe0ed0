/*
 * Parses UserStats JSON through its Converter and compares what two shapes of tips_ten yield. One
 * is an array of objects with event_date and result; the other is an object mapping event dates to
 * results. Only the map input carries a per-day stats block, which is read back as well.
 */
package minonor.betadvisor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My statistics arrive with the last results as a list or as a map of dates: both read the same. */
@RunWith(RobolectricTestRunner.class)
public class UserStatsTest {

    private static UserStats parse(String json) {
        return new UserStats.Converter().convert(new JsonParser().parse(json).getAsJsonObject(), new UserStats.Factory());
    }

    private static List<String> results(UserStats stats) {
        List<String> results = new ArrayList<>();
        for (LastTip lastTip : stats.getLastTips()) {
            results.add(lastTip.getResult());
        }
        return results;
    }

    @Test
    public void lastResultsReadNewestFirstFromEitherForm() {
        // The same live block feeds both inputs, with hit_rate given as null and avg_odds as a
        // string.
        String live = "\"liveStats\":{\"yield\":4.5,\"profit\":12.5,\"hit_rate\":null,\"nb_tips\":3,\"avg_odds\":\"1.95\"}";
        UserStats fromList = parse("{" + live + ",\"tips_ten\":[{\"event_date\":\"2016-03-01 20:45:00\",\"result\":\"w\"},"
                + "{\"event_date\":\"2016-03-03 20:45:00\",\"result\":\"l\"},{\"event_date\":\"2016-03-02 20:45:00\",\"result\":\"hw\"}]}");
        UserStats fromMap = parse("{" + live + ",\"tips_ten\":{\"2016-03-02 20:45:00\":\"hw\",\"2016-03-01 20:45:00\":\"w\","
                + "\"2016-03-03 20:45:00\":\"l\"},\"stats\":{\"2016-03-03\":{\"profit\":1.5,\"yield\":2.5}}}");
        // Dates 03-03, 03-02 and 03-01 give l, hw and w, newest first. This holds even though
        // neither input lists them in that order.
        assertEquals(java.util.Arrays.asList("l", "hw", "w"), results(fromList));
        assertEquals(results(fromList), results(fromMap));

        assertEquals(12.5, fromMap.getLiveStats().getProfit(), 0);
        assertEquals(3, fromMap.getLiveStats().getNumberOfTips());
        // A null hit_rate reads back as 0.
        assertEquals(0, fromMap.getLiveStats().getHitRate(), 0);
        // The single day, 2016-03-03, is the first key of the stats map. The list input has no
        // stats key, so its stats are null.
        assertEquals(1.5, fromMap.getStats().get(fromMap.getStats().firstKey()).getProfit(), 0);
        assertNull(fromList.getStats());
    }
}
