/*
 * Holds an id, a display name and an optional slug for an entry read from a JSON object, and
 * parcels and serializes them as the same three strings. Converter is generic over subclasses of
 * RegEntry, so each call runs the loadJson of whatever type the supplied Factory creates.
 * convertList builds a list from a JSON array by converting each object element.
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

public class RegEntry implements Parcelable, Serializable {

    private static final long serialVersionUID = -8586474560322447895L;

    public static final String TYPE_SPORT = "sport";

    public static final String TYPE_CATEGORY = "category";

    public static final String TYPE_CONTEXT = "context";

    private String id;
    private String name;
    private String slug;

    public RegEntry() {
    }

    public RegEntry(String id, String name, String slug) {
        this.id = id;
        this.name = name;
        this.slug = slug;
    }

    /**
     * Reads id, name, then slug, matching the write order in writeToParcel.
     */
    public RegEntry(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeString(this.slug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id and name must be present and not JSON null, or Gson throws. slug is read only when the
     * key exists, so without it the previous value stays, which is null on a new instance. A slug
     * key holding JSON null still throws from getAsString.
     */
    public void loadJson(JsonObject entryJson) {
        this.id = entryJson.get("id").getAsString();
        this.name = entryJson.get("name").getAsString();
        if (entryJson.has("slug")) {
            this.slug = entryJson.get("slug").getAsString();
        }
    }

    /**
     * The name is the text form, so anything that displays the entry through toString shows its
     * name.
     */
    @Override
    public String toString() {
        return this.name;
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

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public static class Factory implements it.fennozo.util.Factory<RegEntry> {

        @Override
        public RegEntry newInstance() {
            return new RegEntry();
        }
    }

    /**
     * The type parameter T lets a subclass reuse this converter with its own Factory. Because
     * convert calls loadJson on the created instance, an overriding loadJson in the subclass is
     * what runs.
     */
    public static class Converter<T extends RegEntry> implements JsonConverter<T> {

        @Override
        public T convert(JsonObject jsonObject, it.fennozo.util.Factory<T> factory) {
            T instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<T> convertList(JsonArray jsonArray, it.fennozo.util.Factory<T> factory) {
            // Only JSON object elements become entries; others are dropped without notice. An
            // exception from any one element ends the call and no list is returned.
            List<T> entries = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject entryJson = element.getAsJsonObject();
                    T entry = convert(entryJson, factory);
                    entries.add(entry);
                }
            }
            return entries;
        }
    }

    /**
     * Always rebuilds a plain RegEntry, whatever subclass was written to the parcel.
     */
    public static final Parcelable.Creator<RegEntry> CREATOR = new Parcelable.Creator<RegEntry>() {

        @Override
        public RegEntry createFromParcel(Parcel in) {
            return new RegEntry(in);
        }

        @Override
        public RegEntry[] newArray(int size) {
            return new RegEntry[size];
        }
    };
}
