/*
 * Holds one tipster's profile, live betting statistics, recent tip results, dated stats and plans.
 * The object is filled from a JSON object by loadJson and moved between Android components either
 * as a Parcelable or through Java serialization. loadJson reads id, scene_name and photo
 * unconditionally and every other block only when its key is present. The nested Converter builds
 * Tipsters from JSON through a Factory and passes a currency id that loadJson hands on to the plan
 * converter. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Dates;
import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Tipster implements Parcelable, Serializable {

    public static final int LEVEL_SENIOR = 1;
    public static final int LEVEL_JUNIOR = 2;
    public static final int LEVEL_FEATURED = 8;
    public static final int LEVEL_TEAM = 9;
    public static final int LEVEL_FULLPRICE = 10;

    /**
     * The array order puts junior before senior, which differs from the numeric order of the
     * codes.
     */
    public static final int[] LEVELS = new int[]{LEVEL_JUNIOR, LEVEL_SENIOR, LEVEL_FEATURED, LEVEL_TEAM, LEVEL_FULLPRICE};

    private static final long serialVersionUID = 5579040086695547095L;

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Android rebuilds parcelled tipsters through this field, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<Tipster> CREATOR =
            new Creator<Tipster>() {

                public Tipster createFromParcel(Parcel in) {
                    return new Tipster(in);
                }

                public Tipster[] newArray(int size) {
                    return new Tipster[size];
                }
            };

    private String id;
    private String fullName;
    private String photo;
    private RegEntry sport;
    private String level;
    private double rating;
    private double yieldRate;
    private double profit;
    private double winRate;
    private int numberOfTips;
    private double hitRate;
    private String averageOdds;
    private List<LastTip> lastTips;
    /**
     * loadJson orders this map with Dates.Comparator, but the Parcel constructor rebuilds it as a
     * TreeMap with natural Date ordering.
     */
    private SortedMap<Date, Stat> stats;
    private List<TipsterPlan> plans;

    public Tipster() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them, so adding, removing or
     * reordering a field must change both methods together. lastTips, stats and plans are created
     * before they are filled, so these fields are non-null after this constructor even where the
     * fields loadJson fills can stay null.
     */
    public Tipster(Parcel in) {
        id = in.readString();
        fullName = in.readString();
        photo = in.readString();
        // Uses this class's loader to resolve the written class, so RegEntry must be Parcelable.
        sport = in.readParcelable(getClass().getClassLoader());
        level = in.readString();
        rating = in.readDouble();
        yieldRate = in.readDouble();
        profit = in.readDouble();
        winRate = in.readDouble();
        numberOfTips = in.readInt();
        hitRate = in.readDouble();
        averageOdds = in.readString();
        lastTips = new ArrayList<LastTip>();
        in.readList(lastTips, getClass().getClassLoader());
        stats = new TreeMap<Date, Stat>();
        in.readMap(stats, getClass().getClassLoader());
        plans = new ArrayList<TipsterPlan>();
        in.readList(plans, getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the wire layout that the Parcel constructor reads back field by
     * field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(fullName);
        out.writeString(photo);
        out.writeParcelable(sport, flags);
        out.writeString(level);
        out.writeDouble(rating);
        out.writeDouble(yieldRate);
        out.writeDouble(profit);
        out.writeDouble(winRate);
        out.writeInt(numberOfTips);
        out.writeDouble(hitRate);
        out.writeString(averageOdds);
        out.writeList(lastTips);
        out.writeMap(stats);
        out.writeList(plans);
    }

    /**
     * Gson's get returns null for a missing key, so a missing id, scene_name or photo makes
     * getAsString throw a NullPointerException. Fields whose keys are absent keep their current
     * values, so calling this again on an already filled instance can leave values from the
     * earlier load.
     */
    public void loadJson(JsonObject tipsterJson, String currencyId) {
        id = tipsterJson.get("id").getAsString();
        fullName = tipsterJson.get("scene_name").getAsString();
        photo = tipsterJson.get("photo").getAsString();
        if (tipsterJson.has("sport")) {
            sport = new RegEntry();
            JsonObject sportJson = tipsterJson.get("sport").getAsJsonObject();
            sport.setId(sportJson.get("id").getAsString());
            sport.setName(sportJson.get("name").getAsString());
            sport.setSlug(sportJson.get("slug").getAsString());
        }
        if (tipsterJson.has("tipster_level")) {
            level = tipsterJson.get("tipster_level").getAsString();
        }
        if (tipsterJson.has("tipster_rate")) {
            rating = tipsterJson.get("tipster_rate").getAsDouble();
        }
        // Each of yield, profit, hit_rate, nb_tips and avg_odds must exist inside liveStats,
        // because isJsonNull is called on whatever get returns. A JSON null leaves that field
        // unchanged.
        if (tipsterJson.has("liveStats")) {
            JsonObject liveStatsJson = tipsterJson.get("liveStats").getAsJsonObject();
            if (!liveStatsJson.get("yield").isJsonNull()) {
                yieldRate = liveStatsJson.get("yield").getAsDouble();
            }
            if (!liveStatsJson.get("profit").isJsonNull()) {
                profit = liveStatsJson.get("profit").getAsDouble();
            }
            if (!liveStatsJson.get("hit_rate").isJsonNull()) {
                hitRate = liveStatsJson.get("hit_rate").getAsDouble();
            }
            // Copies hitRate after it may have been updated. When hit_rate is null, winRate takes
            // whatever hitRate already held, which is 0 on a new instance.
            winRate = hitRate;
            if (!liveStatsJson.get("nb_tips").isJsonNull()) {
                // The value is read as a double and truncated, so 12.0 becomes 12 and 12.7 also
                // becomes 12.
                numberOfTips = (int) liveStatsJson.get("nb_tips").getAsDouble();
            }
            if (!liveStatsJson.get("avg_odds").isJsonNull()) {
                averageOdds = liveStatsJson.get("avg_odds").getAsString();
            }
        }
        // Two shapes are accepted. One is an object whose keys are date-time strings and whose
        // values are results. The other is an array of objects with event_date and result. Any
        // other shape, such as null or a primitive, leaves lastTips untouched.
        if (tipsterJson.has("tips_ten")) {
            JsonElement tipsTenJson = tipsterJson.get("tips_ten");
            if (tipsTenJson.isJsonObject()) {
                JsonObject lastTipsJson = tipsterJson.get("tips_ten").getAsJsonObject();
                lastTips = new ArrayList<LastTip>();
                for (Map.Entry<String, JsonElement> entry : lastTipsJson.entrySet()) {
                    Date date = Dates.parse(entry.getKey(), DATE_TIME_PATTERN);
                    String result = entry.getValue().getAsString();
                    lastTips.add(new LastTip(date, result));
                }
            } else if (tipsTenJson.isJsonArray()) {
                JsonArray lastTipsJson = tipsterJson.get("tips_ten").getAsJsonArray();
                lastTips = new ArrayList<LastTip>();
                for (JsonElement element : lastTipsJson) {
                    JsonObject tip = element.getAsJsonObject();
                    Date date = Dates.parse(tip.get("event_date").getAsString(), DATE_TIME_PATTERN);
                    String result = tip.get("result").getAsString();
                    lastTips.add(new LastTip(date, result));
                }
            }
            // Sorting happens only when at least one tip was parsed, and the order is set by
            // LastTip.Comparator with the flag false.
            if (lastTips != null && !lastTips.isEmpty()) {
                Collections.sort(lastTips, new LastTip.Comparator(false));
            }
        }
        // Stat keys are parsed with the date-only pattern, and each value must be a JSON object.
        // If two keys compare equal under Dates.Comparator, the later one replaces the earlier.
        if (tipsterJson.has("stats") && !tipsterJson.get("stats").isJsonNull()) {
            Stat.Factory factory = new Stat.Factory();
            Stat.Converter<Stat> converter = new Stat.Converter<Stat>();
            JsonObject statsJson = tipsterJson.get("stats").getAsJsonObject();
            stats = new TreeMap<Date, Stat>(new Dates.Comparator());
            for (Map.Entry<String, JsonElement> entry : statsJson.entrySet()) {
                Date date = Dates.parse(entry.getKey(), DATE_PATTERN);
                JsonObject statJson = entry.getValue().getAsJsonObject();
                Stat stat = converter.convert(statJson, factory);
                stats.put(date, stat);
            }
        }
        // The plan factory is given this tipster, and the converter is given the currency id
        // passed to loadJson.
        if (tipsterJson.has("plans") && !tipsterJson.get("plans").isJsonNull()) {
            JsonArray plansJson = tipsterJson.get("plans").getAsJsonArray();
            if (plansJson != null && plansJson.size() > 0) {
                TipsterPlan.Factory factory = new TipsterPlan.Factory(this);
                TipsterPlan.Converter converter = new TipsterPlan.Converter(currencyId);
                plans = converter.convertList(plansJson, factory);
            } else {
                // An empty array yields Collections.emptyList(), which is immutable, so callers
                // that add to getPlans() will get UnsupportedOperationException.
                plans = Collections.emptyList();
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public RegEntry getSport() {
        return sport;
    }

    public void setSport(RegEntry sport) {
        this.sport = sport;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getYieldRate() {
        return yieldRate;
    }

    public void setYieldRate(double yieldRate) {
        this.yieldRate = yieldRate;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getWinRate() {
        return winRate;
    }

    public void setWinRate(double winRate) {
        this.winRate = winRate;
    }

    public int getNumberOfTips() {
        return numberOfTips;
    }

    public void setNumberOfTips(int numberOfTips) {
        this.numberOfTips = numberOfTips;
    }

    public double getHitRate() {
        return hitRate;
    }

    public void setHitRate(double hitRate) {
        this.hitRate = hitRate;
    }

    public String getAverageOdds() {
        return averageOdds;
    }

    public void setAverageOdds(String averageOdds) {
        this.averageOdds = averageOdds;
    }

    public List<LastTip> getLastTips() {
        return lastTips;
    }

    public void setLastTips(List<LastTip> lastTips) {
        this.lastTips = lastTips;
    }

    public SortedMap<Date, Stat> getStats() {
        return stats;
    }

    public void setStats(SortedMap<Date, Stat> stats) {
        this.stats = stats;
    }

    public List<TipsterPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<TipsterPlan> plans) {
        this.plans = plans;
    }

    /**
     * Supplies empty Tipsters for Converter.convert, which then fills them through loadJson.
     */
    public static class Factory implements it.fennozo.util.Factory<Tipster> {

        public Tipster newInstance() {
            return new Tipster();
        }
    }

    /**
     * Keeps one currency id and passes it to every loadJson call it makes.
     */
    public static class Converter implements JsonConverter<Tipster> {

        private String currencyId;

        public Converter(String currencyId) {
            this.currencyId = currencyId;
        }

        public Tipster convert(JsonObject jsonObject, it.fennozo.util.Factory<Tipster> factory) {
            Tipster tipster = factory.newInstance();
            tipster.loadJson(jsonObject, currencyId);
            return tipster;
        }

        /**
         * Elements that are not JSON objects are skipped, so the result can be shorter than the
         * array. The remaining elements keep their array order.
         */
        public List<Tipster> convertList(JsonArray jsonArray, it.fennozo.util.Factory<Tipster> factory) {
            List<Tipster> tipsters = new ArrayList<Tipster>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject tipsterJson = element.getAsJsonObject();
                    Tipster tipster = convert(tipsterJson, factory);
                    tipsters.add(tipster);
                }
            }
            return tipsters;
        }
    }
}
