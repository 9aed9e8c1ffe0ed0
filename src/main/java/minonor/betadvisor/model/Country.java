/*
 * Registry entry that adds a code to what RegEntry loads from JSON and writes to a parcel. The
 * nested Factory creates empty instances for the generic registry code, and loadJson or the parcel
 * constructor then fills them.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * Registry entry of a country, with its ISO code.
 */
public class Country extends RegEntry {

    private static final long serialVersionUID = -2409346815873640651L;

    private String code;

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Used by Factory; code stays null until loadJson or the parcel constructor sets it.
     */
    public Country() {
    }

    public Country(Parcel in) {
        // The superclass fields are read first because writeToParcel writes them before the code.
        super(in);
        this.code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.code);
    }

    @Override
    public void loadJson(JsonObject entryJson) {
        super.loadJson(entryJson);
        // Gson's get returns null for a missing member, so JSON without a code member ends in a
        // NullPointerException here.
        this.code = entryJson.get("code").getAsString();
    }

    public String getCode() {
        return code;
    }

    public static class Factory implements it.fennozo.util.Factory<Country> {
        @Override
        public Country newInstance() {
            return new Country();
        }
    }

    public static class Converter extends RegEntry.Converter<Country> {
    }
}
