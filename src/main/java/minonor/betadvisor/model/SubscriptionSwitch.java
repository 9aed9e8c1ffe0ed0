/*
 * Holds an id and a full name read from the "id" and "scene_name" keys of a JSON object. Converter
 * fills instances made by a Factory through loadJson and collects them from arrays. Parcelling
 * writes nothing, so an instance rebuilt through CREATOR has both fields null until loadJson or
 * the setters fill them.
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

public class SubscriptionSwitch implements Parcelable, Serializable {

    private static final long serialVersionUID = -3682802906623640846L;

    private String id;
    private String fullName;

    public SubscriptionSwitch() {
    }

    public SubscriptionSwitch(Parcel in) {
        // Fields are not parcelled
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are not parcelled
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both keys are required; a missing key or a JSON null value makes Gson throw. fullName comes
     * from "scene_name", not from a key of the same name.
     */
    public void loadJson(JsonObject json) {
        this.id = json.get("id").getAsString();
        this.fullName = json.get("scene_name").getAsString();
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

    public static class Converter implements JsonConverter<SubscriptionSwitch> {

        @Override
        public SubscriptionSwitch convert(JsonObject jsonObject, it.fennozo.util.Factory<SubscriptionSwitch> factory) {
            SubscriptionSwitch instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<SubscriptionSwitch> convertList(JsonArray jsonArray,
                it.fennozo.util.Factory<SubscriptionSwitch> factory) {
            // Only object elements are converted and the others are skipped, so the list may be
            // shorter than the array. An exception on any element ends the call with no list.
            List<SubscriptionSwitch> switches = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject switchJson = element.getAsJsonObject();
                    SubscriptionSwitch subscriptionSwitch = convert(switchJson, factory);
                    switches.add(subscriptionSwitch);
                }
            }
            return switches;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<SubscriptionSwitch> {

        @Override
        public SubscriptionSwitch newInstance() {
            return new SubscriptionSwitch();
        }
    }

    public static final Parcelable.Creator<SubscriptionSwitch> CREATOR = new Parcelable.Creator<SubscriptionSwitch>() {

        @Override
        public SubscriptionSwitch createFromParcel(Parcel in) {
            return new SubscriptionSwitch(in);
        }

        @Override
        public SubscriptionSwitch[] newArray(int size) {
            return new SubscriptionSwitch[size];
        }
    };
}
