/*
 * Holds one subscription plan for a tipster: its id, period code, number of units, a price in one
 * currency, and the tipster's id, name, level and photo. Factory builds a plan that is either
 * empty or pre-filled with those tipster details. Converter then fills it by passing each JSON
 * object and a currency id to loadJson. As a Product, the plan reports its class name, price, a
 * localized description and its own cart row, which TipsterPlanCartItemRenderer draws. It can also
 * be rebuilt from a Parcel, whose read order mirrors the write order field for field.
 */
package minonor.betadvisor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.ui.TipsterPlanCartItemRenderer;

public class TipsterPlan implements Parcelable, Product, Serializable {

    /**
     * Period codes that getFullPeriod compares against the period read from JSON.
     */
    public static final String DAY = "d";
    public static final String MONTH = "m";
    public static final String YEAR = "y";

    public static final String PRODUCT_CLASS = "PackOffer";

    /**
     * Prefix of the JSON price key; loadJson appends the currency id and lower-cases the whole
     * key.
     */
    private static final String PRICE_PREFIX = "price_ttc_";

    public static final Parcelable.Creator<TipsterPlan> CREATOR = new Parcelable.Creator<TipsterPlan>() {

        @Override
        public TipsterPlan createFromParcel(Parcel in) {
            return new TipsterPlan(in);
        }

        @Override
        public TipsterPlan[] newArray(int size) {
            return new TipsterPlan[size];
        }

    };

    private String id;

    private String tipsterId;

    private String tipsterFullName;

    private String tipsterLevel;

    private String tipsterPhoto;

    private String period;

    private int units;

    private double price;

    public TipsterPlan() {
    }

    public TipsterPlan(Tipster tipster) {
        this.tipsterId = tipster.getId();
        this.tipsterFullName = tipster.getFullName();
        this.tipsterLevel = tipster.getLevel();
        this.tipsterPhoto = tipster.getPhoto();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later value.
     */
    public TipsterPlan(Parcel in) {
        id = in.readString();
        tipsterId = in.readString();
        tipsterFullName = in.readString();
        tipsterLevel = in.readString();
        tipsterPhoto = in.readString();
        period = in.readString();
        units = in.readInt();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(id);
        out.writeString(tipsterId);
        out.writeString(tipsterFullName);
        out.writeString(tipsterLevel);
        out.writeString(tipsterPhoto);
        out.writeString(period);
        out.writeInt(units);
        out.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id, period and units must be present and non-null, or the Gson accessors throw. Price and
     * tipster id are optional: when their key is absent or JSON null, the field keeps its current
     * value. So a fresh plan keeps price 0.0, and a plan made by Factory(tipster) keeps that
     * tipster's id.
     */
    public void loadJson(JsonObject planJson, String currencyId) {
        id = planJson.get("id").getAsString();
        period = planJson.get("period").getAsString();
        units = planJson.get("units").getAsInt();
        // Example: currency id "EUR" gives the key "price_ttc_eur", so the case of the currency id
        // does not matter as long as the JSON key is lower case.
        String priceKey = (PRICE_PREFIX + currencyId).toLowerCase();
        if (planJson.has(priceKey) && !planJson.get(priceKey).isJsonNull()) {
            price = planJson.get(priceKey).getAsDouble();
        }
        if (planJson.has("tipster_id") && !planJson.get("tipster_id").isJsonNull()) {
            tipsterId = planJson.get("tipster_id").getAsString();
        }
    }

    @Override
    public String getProductClass() {
        return PRODUCT_CLASS;
    }

    @Override
    public double getPrice(String currencyId) {
        return price;
    }

    @Override
    public String getDescription(Context context) {
        // The pattern receives units first and the localized period word second; for example,
        // units 3 with period "m" feeds 3 and the plural month string.
        String pattern = context.getString(R.string.tipster_plan_pattern);
        return String.format(pattern, units, getFullPeriod(context));
    }

    @Override
    public boolean intersectsWithProduct(Product product) {
        // Two plans overlap when both are TipsterPlans for the same tipster id, whatever their own
        // ids, periods or prices.
        return product instanceof TipsterPlan && tipsterId.equals(((TipsterPlan)product).getTipsterId());
    }

    @Override
    public View renderProduct(View convertView, User user, List<Country> countries,
            FontsConfig fontsConfig, Formatter formatter, Context context) {
        return TipsterPlanCartItemRenderer.render(this, convertView, user, countries,
                fontsConfig, formatter, context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TipsterPlan that = (TipsterPlan)o;

        // Identity is the plan id alone; hashCode uses the same field, so the two stay consistent
        // in hash-based collections.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTipsterId() {
        return tipsterId;
    }

    public void setTipsterId(String tipsterId) {
        this.tipsterId = tipsterId;
    }

    public String getTipsterFullName() {
        return tipsterFullName;
    }

    public void setTipsterFullName(String tipsterFullName) {
        this.tipsterFullName = tipsterFullName;
    }

    public String getTipsterLevel() {
        return tipsterLevel;
    }

    public void setTipsterLevel(String tipsterLevel) {
        this.tipsterLevel = tipsterLevel;
    }

    public String getTipsterPhoto() {
        return tipsterPhoto;
    }

    public void setTipsterPhoto(String tipsterPhoto) {
        this.tipsterPhoto = tipsterPhoto;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getFullPeriod(Context context) {
        // Plural only when units exceeds one, so both 0 and 1 take the singular word.
        boolean plural = units > 1;
        String fullPeriod;
        switch(period) {
            case DAY:
                fullPeriod = plural ? context.getString(R.string.days) : context.getString(R.string.day);
                break;
            case MONTH:
                fullPeriod = plural ? context.getString(R.string.months) : context.getString(R.string.month);
                break;
            case YEAR:
                fullPeriod = plural ? context.getString(R.string.years) : context.getString(R.string.year);
                break;
            default:
                // Any unrecognised period code falls back to the month words.
                fullPeriod = plural ? context.getString(R.string.months) : context.getString(R.string.month);
                break;
        }
        return fullPeriod;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public static class Converter implements JsonConverter<TipsterPlan> {

        private String currencyId;

        public Converter(String currencyId) {
            this.currencyId = currencyId;
        }

        @Override
        public TipsterPlan convert(JsonObject jsonObject, it.fennozo.util.Factory<TipsterPlan> factory) {
            TipsterPlan instance = factory.newInstance();
            instance.loadJson(jsonObject, currencyId);
            return instance;
        }

        @Override
        public List<TipsterPlan> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TipsterPlan> factory) {
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array; kept plans follow array order.
            List<TipsterPlan> plans = new ArrayList<>(jsonArray.size());
            for(JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject planJson = element.getAsJsonObject();
                    TipsterPlan plan = this.convert(planJson, factory);
                    plans.add(plan);
                }
            }
            return plans;
        }

    }

    public static class Factory implements it.fennozo.util.Factory<TipsterPlan> {

        private Tipster tipster;

        public Factory() {
        }

        public Factory(Tipster tipster) {
            this.tipster = tipster;
        }

        @Override
        public TipsterPlan newInstance() {
            // Without a tipster, the plan starts with every tipster field null.
            return tipster != null ? new TipsterPlan(tipster) : new TipsterPlan();
        }

    }

}
