/*
 * Holds a key and a label for a time zone entry read from JSON, and parcels and serializes them as
 * those two strings. Converter builds instances through a Factory and loadJson, one per JSON
 * object in an array. Within this package the simple name TimeZone refers to this class unless
 * java.util.TimeZone is imported by name.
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

public class TimeZone implements Parcelable, Serializable {

    private static final long serialVersionUID = 4872339273243959100L;

    private String key;
    private String label;

    public TimeZone() {
    }

    /**
     * Reads key then label, the order in which writeToParcel writes them.
     */
    public TimeZone(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.key);
        out.writeString(this.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both keys are required. A missing key or a JSON null value makes Gson throw, and convert
     * passes that exception on to its caller.
     */
    public void loadJson(JsonObject json) {
        this.key = json.get("key").getAsString();
        this.label = json.get("label").getAsString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public static class Converter implements JsonConverter<TimeZone> {

        @Override
        public TimeZone convert(JsonObject jsonObject, it.fennozo.util.Factory<TimeZone> factory) {
            TimeZone instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<TimeZone> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TimeZone> factory) {
            // Elements that are not JSON objects are skipped. An exception on any object ends the
            // call with no list.
            List<TimeZone> timeZones = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject timeZoneJson = element.getAsJsonObject();
                    TimeZone timeZone = convert(timeZoneJson, factory);
                    timeZones.add(timeZone);
                }
            }
            return timeZones;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<TimeZone> {

        @Override
        public TimeZone newInstance() {
            return new TimeZone();
        }
    }

    public static final Parcelable.Creator<TimeZone> CREATOR = new Parcelable.Creator<TimeZone>() {

        @Override
        public TimeZone createFromParcel(Parcel in) {
            return new TimeZone(in);
        }

        @Override
        public TimeZone[] newArray(int size) {
            return new TimeZone[size];
        }
    };
}
