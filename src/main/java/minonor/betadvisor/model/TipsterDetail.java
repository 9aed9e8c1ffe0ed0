/*
 * Subclass of Tipster that adds no fields. Parcelling and JSON loading delegate unchanged to the
 * parent. Its own CREATOR, Factory and Converter exist so that unparcelling and JSON conversion
 * produce TipsterDetail instances rather than plain Tipsters.
 */
package minonor.betadvisor.model;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.JsonConverter;

import java.util.ArrayList;
import java.util.List;

public class TipsterDetail extends Tipster {

    private static final long serialVersionUID = 7715973707855308597L;

    /**
     * Android looks up the CREATOR field on the parcelled object's own class, so without this
     * field a parcelled detail would be rebuilt through the parent's CREATOR as a plain Tipster.
     */
    public static final Creator<TipsterDetail> CREATOR =
            new Creator<TipsterDetail>() {

                public TipsterDetail createFromParcel(Parcel in) {
                    return new TipsterDetail(in);
                }

                public TipsterDetail[] newArray(int size) {
                    return new TipsterDetail[size];
                }
            };

    public TipsterDetail() {
        super();
    }

    public TipsterDetail(Parcel in) {
        super(in);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly the parent's layout, which is what the Parcel constructor expects through
     * super(in).
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Uses the same JSON keys and currency handling as Tipster.loadJson, including its exceptions
     * for missing required keys.
     */
    public void loadJson(JsonObject tipsterDetailJson, String currencyId) {
        super.loadJson(tipsterDetailJson, currencyId);
    }

    public static class Factory implements it.fennozo.util.Factory<TipsterDetail> {

        public TipsterDetail newInstance() {
            return new TipsterDetail();
        }
    }

    public static class Converter implements JsonConverter<TipsterDetail> {

        private String currencyId;

        public Converter(String currencyId) {
            this.currencyId = currencyId;
        }

        public TipsterDetail convert(JsonObject jsonObject, it.fennozo.util.Factory<TipsterDetail> factory) {
            TipsterDetail tipsterDetail = factory.newInstance();
            tipsterDetail.loadJson(jsonObject, currencyId);
            return tipsterDetail;
        }

        /**
         * Elements that are not JSON objects are skipped, and each remaining element is loaded
         * with this converter's currency id.
         */
        public List<TipsterDetail> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TipsterDetail> factory) {
            List<TipsterDetail> tipsterDetails = new ArrayList<TipsterDetail>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject tipsterDetailJson = element.getAsJsonObject();
                    TipsterDetail tipsterDetail = convert(tipsterDetailJson, factory);
                    tipsterDetails.add(tipsterDetail);
                }
            }
            return tipsterDetails;
        }
    }
}
