/*
 * Holds the result of starting a payment: a reference and method, the optional gateway data from
 * the nested "payments" object (a pay URL, form fields and an execute flag), a redirect URL, an
 * accept token and a status. loadJson builds the field list with PaymentField's Converter and
 * Factory. hasVisibleFields uses the hidden flags on those fields to tell whether any field is
 * meant to be shown. The parcel layout writes the field list between the strings and encodes each
 * boolean as one byte.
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
import java.util.Collections;
import java.util.List;

public class Payment implements Parcelable, Serializable {

    private static final long serialVersionUID = -5708821594887681942L;

    private String reference;

    private String method;

    private String payUrl;

    /**
     * Stays null when the JSON has no "payments" object and is empty when that object has no
     * form_fields array, so readers must handle both cases.
     */
    private List<PaymentField> fields;

    private boolean executed;

    private String redirectUrl;

    private String acceptToken;

    private boolean status;

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    public Payment() {
    }

    public Payment(Parcel in) {
        reference = in.readString();
        method = in.readString();
        payUrl = in.readString();
        fields = new ArrayList<>();
        // The list starts out empty and readList fills it. The class loader is needed so that the
        // PaymentField entries written by writeList can be rebuilt.
        in.readList(fields, getClass().getClassLoader());
        // The booleans travel as bytes, 1 for true and 0 for false, and any byte other than 1
        // reads back as false.
        executed = in.readByte() == 1;
        redirectUrl = in.readString();
        acceptToken = in.readString();
        status = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(reference);
        out.writeString(method);
        out.writeString(payUrl);
        out.writeList(fields);
        out.writeByte((byte) (executed ? 1 : 0));
        out.writeString(redirectUrl);
        out.writeString(acceptToken);
        out.writeByte((byte) (status ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true as soon as one field is not hidden. A null list, an empty list, or a list where
     * every field is hidden gives false.
     */
    public boolean hasVisibleFields() {
        if (fields != null && !fields.isEmpty()) {
            for (PaymentField field : fields) {
                if (!field.isHidden()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadJson(JsonObject paymentJson) {

        // reference and payment_method are required and throw if missing. Unlike the payments
        // block below, they are not guarded by has checks.
        reference = paymentJson.get("reference").getAsString();

        method = paymentJson.get("payment_method").getAsString();

        // The gateway block is optional. If it is missing or not an object, payUrl, fields and
        // executed keep their current values, which are null and false on a new instance.
        if (paymentJson.has("payments")) {
            if (paymentJson.get("payments").isJsonObject()) {
                JsonObject paymentsJson = paymentJson.get("payments").getAsJsonObject();
                // Once the payments object is present, pay_url and execute are required inside it;
                // only form_fields may be absent.
                payUrl = paymentsJson.get("pay_url").getAsString();

                if (paymentsJson.has("form_fields") && paymentsJson.get("form_fields").isJsonArray()) {
                    JsonArray fieldsArray = paymentsJson.get("form_fields").getAsJsonArray();
                    PaymentField.Factory fieldFactory = new PaymentField.Factory();
                    PaymentField.Converter fieldConverter = new PaymentField.Converter();
                    fields = fieldConverter.convertList(fieldsArray, fieldFactory);
                } else {
                    // Gives an immutable empty list, so callers must not add to the list that
                    // getFields returns in this case.
                    fields = Collections.emptyList();
                }

                executed = paymentsJson.get("execute").getAsBoolean();
            }
        }

        // These three keys sit at the top level, outside payments, and are always read, so each
        // must be present even when the gateway block is absent.
        redirectUrl = paymentJson.get("redirect_url").getAsString();
        acceptToken = paymentJson.get("token_accept").getAsString();
        status = paymentJson.get("status").getAsBoolean();
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public List<PaymentField> getFields() {
        return fields;
    }

    public void setFields(List<PaymentField> fields) {
        this.fields = fields;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAcceptToken() {
        return acceptToken;
    }

    public void setAcceptToken(String acceptToken) {
        this.acceptToken = acceptToken;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public static class Converter implements JsonConverter<Payment> {

        public Payment convert(JsonObject object, it.fennozo.util.Factory<Payment> factory) {
            Payment instance = factory.newInstance();
            instance.loadJson(object);
            return instance;
        }

        public List<Payment> convertList(JsonArray array, it.fennozo.util.Factory<Payment> factory) {
            List<Payment> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    JsonObject fieldJson = element.getAsJsonObject();
                    Payment order = convert(fieldJson, factory);
                    list.add(order);
                }
            }
            return list;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<Payment> {

        public Payment newInstance() {
            return new Payment();
        }
    }
}
