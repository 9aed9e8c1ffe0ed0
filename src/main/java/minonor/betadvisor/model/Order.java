/*
 * Holds a purchase order: a reference, a currency code, an undiscounted total and a discount
 * amount. The payable total is computed on request rather than stored. Instances come from JSON
 * through the nested Converter and Factory, and they travel as a Parcel with the constructor
 * reading the fields in writeToParcel's order.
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

public class Order implements Parcelable, Serializable {

    private static final long serialVersionUID = 1115142027648407011L;

    private String reference;

    private double discount;

    private double totalWithoutDiscount;

    private String currencyCode;

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public Order() {
    }

    /**
     * The order here must match writeToParcel exactly: string, double, double, string. Because
     * both doubles sit next to each other, swapping them would not fail but would silently
     * exchange the discount and the total.
     */
    public Order(Parcel in) {
        reference = in.readString();
        discount = in.readDouble();
        totalWithoutDiscount = in.readDouble();
        currencyCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(reference);
        out.writeDouble(discount);
        out.writeDouble(totalWithoutDiscount);
        out.writeString(currencyCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every key is required. The undiscounted total comes from the key total_no_discount and the
     * currency code from currency, so the JSON names differ from the field names.
     */
    public void loadJson(JsonObject orderJson) {
        reference = orderJson.get("reference").getAsString();
        discount = orderJson.get("discount").getAsDouble();
        totalWithoutDiscount = orderJson.get("total_no_discount").getAsDouble();
        currencyCode = orderJson.get("currency").getAsString();
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTotalWithoutDiscount() {
        return totalWithoutDiscount;
    }

    public void setTotalWithoutDiscount(double totalWithoutDiscount) {
        this.totalWithoutDiscount = totalWithoutDiscount;
    }

    /**
     * The discount is subtracted as an absolute amount, not applied as a percentage: a
     * total_no_discount of 50.0 with a discount of 5.0 gives 45.0.
     */
    public double getTotal() {

        return totalWithoutDiscount - discount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public static class Converter implements JsonConverter<Order> {

        public Order convert(JsonObject object, it.fennozo.util.Factory<Order> factory) {
            Order instance = factory.newInstance();
            instance.loadJson(object);
            return instance;
        }

        /**
         * Only JSON objects in the array become orders. Any other element is dropped, so the
         * result can hold fewer entries than the array.
         */
        public List<Order> convertList(JsonArray array, it.fennozo.util.Factory<Order> factory) {
            List<Order> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    JsonObject fieldJson = element.getAsJsonObject();
                    Order order = convert(fieldJson, factory);
                    list.add(order);
                }
            }
            return list;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<Order> {

        public Order newInstance() {
            return new Order();
        }
    }
}
