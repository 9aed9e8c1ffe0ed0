/*
 * Holds a tipster's id, display name, photo and sport id, read from a JSON object or rebuilt from
 * a Parcel. Converter asks Factory for an empty record, calls loadJson on it and collects the
 * results into a list. Its string form is the name alone.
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

public class TipsterRecord implements Serializable, Parcelable {

    private static final long serialVersionUID = -5249451864557309306L;

    public static final Parcelable.Creator<TipsterRecord> CREATOR = new Parcelable.Creator<TipsterRecord>() {

        @Override
        public TipsterRecord createFromParcel(Parcel in) {
            return new TipsterRecord(in);
        }

        @Override
        public TipsterRecord[] newArray(int size) {
            return new TipsterRecord[size];
        }

    };

    private String id;

    private String fullName;

    private String photo;

    private String sportId;

    public TipsterRecord() {}

    /**
     * Reads the four strings in the same order writeToParcel writes them; the two methods must
     * change together.
     */
    public TipsterRecord(Parcel in) {
        id = in.readString();
        fullName = in.readString();
        photo = in.readString();
        sportId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(fullName);
        out.writeString(photo);
        out.writeString(sportId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every key, including "name" for fullName, must be present and non-null, or the Gson call
     * throws. Because fields are assigned in sequence, a throw leaves the record partly filled.
     */
    public void loadJson(JsonObject tipsterJson) {
        id = tipsterJson.get("id").getAsString();
        fullName = tipsterJson.get("name").getAsString();
        photo = tipsterJson.get("photo").getAsString();
        sportId = tipsterJson.get("sport_id").getAsString();
    }

    @Override
    public String toString() {
        // Returns only the name, so anything that calls toString on the record, such as string
        // concatenation, shows the tipster's name.
        return fullName;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public static class Converter implements JsonConverter<TipsterRecord> {

        @Override
        public TipsterRecord convert(JsonObject jsonObject, it.fennozo.util.Factory<TipsterRecord> factory) {
            TipsterRecord instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<TipsterRecord> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TipsterRecord> factory) {
            // Non-object elements are skipped; the list keeps the array order of the objects that
            // remain.
            List<TipsterRecord> tipsters = new ArrayList<>(jsonArray.size());
            for(JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject tipsterJson = element.getAsJsonObject();
                    TipsterRecord tipster = this.convert(tipsterJson, factory);
                    tipsters.add(tipster);
                }
            }
            return tipsters;
        }

    }

    public static class Factory implements it.fennozo.util.Factory<TipsterRecord> {

        @Override
        public TipsterRecord newInstance() {
            return new TipsterRecord();
        }

    }

}
