/*
 * Describes how a tipster's service runs: average tips per week, country expertise, favourite
 * league, delivery time, odds type, strategy and experience. It also holds a deposit schedule that
 * maps each interval name to an array of day numbers stored as bytes. Converter gets empty
 * instances from Factory and fills each one with loadJson; an instance can also be rebuilt from a
 * Parcel. Both paths rebuild the schedule as a LinkedHashMap, so interval order is kept.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TipsterServiceDescription implements Parcelable, Serializable {

    private static final long serialVersionUID = 7627914347688952932L;

    public static final Parcelable.Creator<TipsterServiceDescription> CREATOR = new Parcelable.Creator<TipsterServiceDescription>() {

        @Override
        public TipsterServiceDescription createFromParcel(Parcel in) {
            return new TipsterServiceDescription(in);
        }

        @Override
        public TipsterServiceDescription[] newArray(int size) {
            return new TipsterServiceDescription[size];
        }

    };

    private int averageTipsPerWeek;

    private String countryExpertise;

    private String favouriteLeague;

    private String averageTipsDeliveryTime;

    private String mostUsedOddsType;

    private String bettingStrategy;

    private String bettingExperience;

    /**
     * Keys are the "interval" strings from JSON and values are the matching "days" arrays. Both
     * loaders create a LinkedHashMap, so insertion order is kept. The getter and setter hand the
     * map over by reference.
     */
    private Map<String, byte[]> tipsDeposit;

    public TipsterServiceDescription() {

    }

    /**
     * Reads in the same order writeToParcel writes; the map goes last on both sides and is read
     * into a fresh LinkedHashMap, keeping the written entry order.
     */
    public TipsterServiceDescription(Parcel in) {
        averageTipsPerWeek = in.readInt();
        countryExpertise = in.readString();
        favouriteLeague = in.readString();
        averageTipsDeliveryTime = in.readString();
        mostUsedOddsType = in.readString();
        bettingStrategy = in.readString();
        bettingExperience = in.readString();
        tipsDeposit = new LinkedHashMap<>();
        in.readMap(tipsDeposit, this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(averageTipsPerWeek);
        out.writeString(countryExpertise);
        out.writeString(favouriteLeague);
        out.writeString(averageTipsDeliveryTime);
        out.writeString(mostUsedOddsType);
        out.writeString(bettingStrategy);
        out.writeString(bettingExperience);
        out.writeMap(tipsDeposit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every scalar key and "type_deposit" must be present and non-null, or the Gson accessors
     * throw. The schedule map is replaced on each call, so entries from an earlier load are
     * dropped.
     */
    public void loadJson(JsonObject servicesJson) {
        averageTipsPerWeek = servicesJson.get("avg_tips_week").getAsInt();
        countryExpertise = servicesJson.get("country_expertise").getAsString();
        favouriteLeague = servicesJson.get("favourite_league").getAsString();
        averageTipsDeliveryTime = servicesJson.get("avg_tips_delivery").getAsString();
        mostUsedOddsType = servicesJson.get("used_odds_type").getAsString();
        bettingStrategy = servicesJson.get("strategy").getAsString();
        bettingExperience = servicesJson.get("experience").getAsString();
        tipsDeposit = new LinkedHashMap<>();
        JsonArray tipsDepositJson = servicesJson.get("type_deposit").getAsJsonArray();
        for(JsonElement elementJson : tipsDepositJson) {
            // Each array element must itself be an object with "interval" and "days". A repeated
            // interval overwrites the earlier value, but the entry keeps its first position in the
            // map.
            JsonObject entryJson = elementJson.getAsJsonObject();
            String interval = entryJson.get("interval").getAsString();
            JsonArray daysJson = entryJson.get("days").getAsJsonArray();
            // Example: days [1, 3, 5] becomes a three-byte array {1, 3, 5}, with each element read
            // through getAsByte.
            byte[] days = new byte[daysJson.size()];
            for(int i=0; i<daysJson.size(); i++) {
                days[i] = daysJson.get(i).getAsByte();
            }
            tipsDeposit.put(interval, days);
        }
    }

    public int getAverageTipsPerWeek() {
        return averageTipsPerWeek;
    }

    public void setAverageTipsPerWeek(int averageTipsPerWeek) {
        this.averageTipsPerWeek = averageTipsPerWeek;
    }

    public String getCountryExpertise() {
        return countryExpertise;
    }

    public void setCountryExpertise(String countryExpertise) {
        this.countryExpertise = countryExpertise;
    }

    public String getFavouriteLeague() {
        return favouriteLeague;
    }

    public void setFavouriteLeague(String favouriteLeague) {
        this.favouriteLeague = favouriteLeague;
    }

    public String getAverageTipsDeliveryTime() {
        return averageTipsDeliveryTime;
    }

    public void setAverageTipsDeliveryTime(String averageTipsDeliveryTime) {
        this.averageTipsDeliveryTime = averageTipsDeliveryTime;
    }

    public String getMostUsedOddsType() {
        return mostUsedOddsType;
    }

    public void setMostUsedOddsType(String mostUsedOddsType) {
        this.mostUsedOddsType = mostUsedOddsType;
    }

    public String getBettingStrategy() {
        return bettingStrategy;
    }

    public void setBettingStrategy(String bettingStrategy) {
        this.bettingStrategy = bettingStrategy;
    }

    public String getBettingExperience() {
        return bettingExperience;
    }

    public void setBettingExperience(String bettingExperience) {
        this.bettingExperience = bettingExperience;
    }

    public Map<String, byte[]> getTipsDeposit() {
        return tipsDeposit;
    }

    public void setTipsDeposit(Map<String, byte[]> tipsDeposit) {
        this.tipsDeposit = tipsDeposit;
    }

    public static class Converter implements JsonConverter<TipsterServiceDescription> {

        @Override
        public TipsterServiceDescription convert(JsonObject jsonObject, it.fennozo.util.Factory<TipsterServiceDescription> factory) {
            TipsterServiceDescription instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<TipsterServiceDescription> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TipsterServiceDescription> factory) {
            // Skips elements that are not objects; the result keeps array order.
            List<TipsterServiceDescription> serviceDescriptions = new ArrayList<>(jsonArray.size());
            for(JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject serviceDescriptionJson = element.getAsJsonObject();
                    TipsterServiceDescription serviceDescription = this.convert(serviceDescriptionJson, factory);
                    serviceDescriptions.add(serviceDescription);
                }
            }
            return serviceDescriptions;
        }

    }

    public static class Factory implements it.fennozo.util.Factory<TipsterServiceDescription> {

        @Override
        public TipsterServiceDescription newInstance() {
            return new TipsterServiceDescription();
        }

    }

}
