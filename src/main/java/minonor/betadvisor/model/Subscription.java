/*
 * Models a subscription: its id, the nested Tipster, start and end dates, price, whether it can be
 * switched, whether it is paused, and a state label. Converter is built with a currency code and a
 * state. It passes the currency to Tipster's converter inside loadJson, and it stamps the same
 * state on every subscription it creates, because loadJson reads no state. Dates are parsed from
 * text in the "yyyy-MM-dd HH:mm:ss" form and move through a Parcel with the Dates helpers, in the
 * order they are written.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Subscription implements Parcelable, Serializable {

    private static final long serialVersionUID = -1353475306234286823L;

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * isTogglable needs the day difference to be strictly greater than this value, so 91 passes
     * and 90 does not.
     */
    private static final long MIN_TOGGLABLE_DAYS = 90;

    /**
     * Possible values for state. loadJson never sets state; only Converter or setState does.
     */
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_ENDED = "ended";
    public static final String STATE_LOCKED = "locked";

    private String id;
    private Tipster tipster;
    private Date startDate;
    private Date endDate;
    private double price;
    private boolean switchable;
    private boolean paused;
    private String state;

    public Subscription() {
    }

    /**
     * The order mirrors writeToParcel: id, tipster, start, end, price, switchable, paused, state.
     * Booleans come back from bytes, where 1 means true. The tipster is loaded with this class's
     * class loader.
     */
    public Subscription(Parcel in) {
        this.id = in.readString();
        this.tipster = in.readParcelable(getClass().getClassLoader());
        this.startDate = Dates.read(in);
        this.endDate = Dates.read(in);
        this.price = in.readDouble();
        this.switchable = in.readByte() == 1;
        this.paused = in.readByte() == 1;
        this.state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeParcelable(this.tipster, flags);
        Dates.write(this.startDate, out);
        Dates.write(this.endDate, out);
        out.writeDouble(this.price);
        out.writeByte((byte) (this.switchable ? 1 : 0));
        out.writeByte((byte) (this.paused ? 1 : 0));
        out.writeString(this.state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every key read here is required. tipster must be a JSON object, both dates are parsed with
     * DATE_TIME_PATTERN, and a missing key throws. currencyCode only reaches the Tipster
     * converter.
     */
    public void loadJson(JsonObject json, String currencyCode) {
        this.id = json.get("id").getAsString();
        Tipster.Factory factory = new Tipster.Factory();
        Tipster.Converter converter = new Tipster.Converter(currencyCode);
        this.tipster = converter.convert(json.get("tipster").getAsJsonObject(), factory);
        this.startDate = Dates.parse(json.get("start_date").getAsString(), DATE_TIME_PATTERN);
        this.endDate = Dates.parse(json.get("end_date").getAsString(), DATE_TIME_PATTERN);
        this.price = json.get("price_ht").getAsDouble();
        this.switchable = json.get("can_switch").getAsBoolean();
        // A status of 0 means paused; any other byte value means not paused.
        this.paused = json.get("status").getAsByte() == 0;
    }

    /**
     * False when either date is null. Otherwise the day count that Dates.diffIn gives between
     * start and end must exceed MIN_TOGGLABLE_DAYS.
     */
    public boolean isTogglable() {
        return this.startDate != null && this.endDate != null &&
                Dates.diffIn(this.startDate, this.endDate, Calendar.DAY_OF_MONTH) > MIN_TOGGLABLE_DAYS;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Tipster getTipster() {
        return tipster;
    }

    public void setTipster(Tipster tipster) {
        this.tipster = tipster;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public static class Converter implements JsonConverter<Subscription> {

        private String currencyCode;
        private String state;

        /**
         * state is set on each subscription after loadJson, so one converter serves a single
         * state, for example STATE_ACTIVE.
         */
        public Converter(String currencyCode, String state) {
            this.currencyCode = currencyCode;
            this.state = state;
        }

        @Override
        public Subscription convert(JsonObject jsonObject, it.fennozo.util.Factory<Subscription> factory) {
            Subscription instance = factory.newInstance();
            instance.loadJson(jsonObject, this.currencyCode);
            instance.setState(this.state);
            return instance;
        }

        @Override
        public List<Subscription> convertList(JsonArray jsonArray, it.fennozo.util.Factory<Subscription> factory) {
            // Elements that are not JSON objects are skipped, and all results share this
            // converter's currency code and state.
            List<Subscription> subscriptions = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject subscriptionJson = element.getAsJsonObject();
                    Subscription subscription = convert(subscriptionJson, factory);
                    subscriptions.add(subscription);
                }
            }
            return subscriptions;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<Subscription> {

        @Override
        public Subscription newInstance() {
            return new Subscription();
        }
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {

        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
