/*
 * Holds a set of performance figures filled from a JSON object: profit, yield rate, number of
 * tips, hit rate and average odds. The figures are carried through a Parcel or through Java
 * serialization. Converter creates instances through a Factory and fills them via loadJson, so
 * subclasses of Stat can reuse it. ValueProvider lets callers pick one figure as a double from any
 * Stat.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistical data.
 */
public class Stat implements Parcelable, Serializable {

    private static final long serialVersionUID = 2543161803638060943L;

    /**
     * Provider of value from a statistic entity.
     */
    public interface ValueProvider {

        /**
         * Retrieve value from a statistic entity.
         * @param stat stat entity
         * @return value
         */
        double getValue(Stat stat);
    }

    private double profit;

    private double yieldRate;

    private int numberOfTips;

    private double hitRate;

    /**
     * Kept as the text given by the JSON rather than as a number, and null when the key is absent.
     */
    private String averageOdds;

    public Stat() {
    }

    /**
     * The order must match writeToParcel: profit, yieldRate, numberOfTips, hitRate, averageOdds.
     * numberOfTips is the only int among the doubles, so a shifted order misreads the values.
     */
    public Stat(Parcel in) {
        this.profit = in.readDouble();
        this.yieldRate = in.readDouble();
        this.numberOfTips = in.readInt();
        this.hitRate = in.readDouble();
        this.averageOdds = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.profit);
        out.writeDouble(this.yieldRate);
        out.writeInt(this.numberOfTips);
        out.writeDouble(this.hitRate);
        out.writeString(this.averageOdds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * profit and yield are required and throw when missing. nb_tips, hit_rate and avg_odds are
     * optional and skipped when absent or JSON null, which leaves 0, 0.0 and null on a new
     * instance.
     */
    public void loadJson(JsonObject statJson) {
        this.profit = statJson.get("profit").getAsDouble();
        this.yieldRate = statJson.get("yield").getAsDouble();
        if (statJson.has("nb_tips") && !statJson.get("nb_tips").isJsonNull()) {
            // The count is read as a double and truncated toward zero, so 12.0 becomes 12 and 12.7
            // also becomes 12.
            this.numberOfTips = (int) statJson.get("nb_tips").getAsDouble();
        }
        if (statJson.has("hit_rate") && !statJson.get("hit_rate").isJsonNull()) {
            this.hitRate = statJson.get("hit_rate").getAsDouble();
        }
        if (statJson.has("avg_odds") && !statJson.get("avg_odds").isJsonNull()) {
            this.averageOdds = statJson.get("avg_odds").getAsString();
        }
    }

    /**
     * Always returns null in this class.
     */
    public String getName() {
        return null;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getYieldRate() {
        return yieldRate;
    }

    public void setYieldRate(double yieldRate) {
        this.yieldRate = yieldRate;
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

    public static class Factory implements it.fennozo.util.Factory<Stat> {

        @Override
        public Stat newInstance() {
            return new Stat();
        }
    }

    public static class Converter<T extends Stat> implements JsonConverter<T> {

        @Override
        public T convert(JsonObject jsonObject, it.fennozo.util.Factory<T> factory) {
            T instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<T> convertList(JsonArray jsonArray, it.fennozo.util.Factory<T> factory) {
            // Elements that are not JSON objects are skipped. An exception on any element ends the
            // call without a list.
            List<T> entries = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject entryJson = element.getAsJsonObject();
                    T entry = convert(entryJson, factory);
                    entries.add(entry);
                }
            }
            return entries;
        }
    }

    public static final Parcelable.Creator<Stat> CREATOR = new Parcelable.Creator<Stat>() {

        @Override
        public Stat createFromParcel(Parcel in) {
            return new Stat(in);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };
}
