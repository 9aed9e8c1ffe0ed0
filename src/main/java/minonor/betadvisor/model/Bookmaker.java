/*
 * Models a bookmaker as an id and a name that can be filled from a JSON object, passed between
 * Android components as a Parcelable, or stored through Java serialization. The nested Converter
 * gets blank instances from a supplied factory and fills each one with loadJson, while the nested
 * Factory returns an empty Bookmaker. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them.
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

public class Bookmaker implements Parcelable, Serializable {

    private static final long serialVersionUID = -875980647963767761L;

    private String id;

    private String name;

    public static final Parcelable.Creator<Bookmaker> CREATOR = new Parcelable.Creator<Bookmaker>() {
        public Bookmaker createFromParcel(Parcel in) {
            return new Bookmaker(in);
        }

        public Bookmaker[] newArray(int size) {
            return new Bookmaker[size];
        }
    };

    public Bookmaker() {
    }

    /**
     * Reads id and then name, the order writeToParcel uses; swapping either side would put the id
     * into name and the name into id.
     */
    public Bookmaker(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Both keys are required: Gson's get returns null for a missing key, so getAsString throws a
     * NullPointerException, and a JSON null value makes getAsString throw as well.
     */
    public void loadJson(JsonObject entryJson) {
        this.id = entryJson.get("id").getAsString();
        this.name = entryJson.get("name").getAsString();
    }

    public static class Converter implements JsonConverter<Bookmaker> {

        public Bookmaker convert(JsonObject object, it.fennozo.util.Factory<Bookmaker> factory) {
            Bookmaker instance = factory.newInstance();
            instance.loadJson(object);
            return instance;
        }

        /**
         * The array size is only a capacity hint, because elements that are not objects, such as
         * numbers or nulls, are skipped and the list can come out shorter than the array.
         */
        public List<Bookmaker> convertList(JsonArray array, it.fennozo.util.Factory<Bookmaker> factory) {
            List<Bookmaker> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    Bookmaker instance = convert(object, factory);
                    list.add(instance);
                }
            }
            return list;
        }
    }

    public static class Factory implements it.fennozo.util.Factory<Bookmaker> {

        public Bookmaker newInstance() {
            return new Bookmaker();
        }
    }
}
