/*
 * Models one form field needed by a payment gateway: a name, a value, a label for display, and a
 * hidden flag. Fields are built only through the nested Converter, which can call the private
 * loadJson; Payment uses it for its form_fields array. The Parcel form keeps the order name,
 * value, label, and then the hidden flag as one byte.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Json;
import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentField implements Parcelable, Serializable {

    private static final long serialVersionUID = 4415027796986301158L;

    private String name;

    private String value;

    private String label;

    private boolean hidden;

    public static final Parcelable.Creator<PaymentField> CREATOR = new Parcelable.Creator<PaymentField>() {
        public PaymentField createFromParcel(Parcel in) {
            return new PaymentField(in);
        }

        public PaymentField[] newArray(int size) {
            return new PaymentField[size];
        }
    };

    public PaymentField() {
    }

    /**
     * Reads in writeToParcel's order. The hidden flag is true only when the byte is 1.
     */
    public PaymentField(Parcel in) {
        name = in.readString();
        value = in.readString();
        label = in.readString();
        hidden = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(value);
        out.writeString(label);
        out.writeByte((byte) (hidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private, so outside this class only the nested Converter fills instances from JSON; the
     * setters are the only other way to change the fields.
     */
    private void loadJson(JsonObject fieldJson) {
        // field_name, field_value and field_label are required strings, and getAsString throws if
        // one is missing or is not a primitive.
        name = fieldJson.get("field_name").getAsString();
        value = fieldJson.get("field_value").getAsString();
        label = fieldJson.get("field_label").getAsString();
        // The hidden flag goes through the helper Json.asBoolean instead of getAsBoolean, which is
        // the only field parsed differently.
        hidden = Json.asBoolean(fieldJson.get("field_hidden"));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Payment.hasVisibleFields reads this flag to decide whether any field is meant to be shown.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static class Converter implements JsonConverter<PaymentField> {

        public PaymentField convert(JsonObject object, it.fennozo.util.Factory<PaymentField> factory) {
            PaymentField instance = factory.newInstance();
            instance.loadJson(object);
            return instance;
        }

        /**
         * Non-object elements are skipped, so the order of the remaining fields matches their
         * order in the array.
         */
        public List<PaymentField> convertList(JsonArray array, it.fennozo.util.Factory<PaymentField> factory) {
            List<PaymentField> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    JsonObject fieldJson = element.getAsJsonObject();
                    PaymentField field = convert(fieldJson, factory);
                    list.add(field);
                }
            }
            return list;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<PaymentField> {

        public PaymentField newInstance() {
            return new PaymentField();
        }
    }
}
