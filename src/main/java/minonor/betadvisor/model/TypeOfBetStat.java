/*
 * Extends Stat with a bet-type name, which is read from the JSON key "tob_name" and carried
 * through Parcels after Stat's own fields.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class TypeOfBetStat extends Stat {

    private static final long serialVersionUID = 6326938303564898320L;

    public static final String TYPE = "type_of_bet";

    public static final Parcelable.Creator<TypeOfBetStat> CREATOR = new Parcelable.Creator<TypeOfBetStat>() {

        @Override
        public TypeOfBetStat createFromParcel(Parcel in) {
            return new TypeOfBetStat(in);
        }

        @Override
        public TypeOfBetStat[] newArray(int size) {
            return new TypeOfBetStat[size];
        }

    };

    private String name;

    public TypeOfBetStat() {

    }

    /**
     * Stat's fields are read first, then name, matching writeToParcel; the super call and the
     * local reads must stay in that order.
     */
    public TypeOfBetStat(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(name);
    }

    @Override
    public void loadJson(JsonObject statJson) {
        // Stat loads its shared fields first; "tob_name" must then be present and non-null, or
        // Gson throws.
        super.loadJson(statJson);
        name = statJson.get("tob_name").getAsString();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class Factory implements it.fennozo.util.Factory<TypeOfBetStat> {

        @Override
        public TypeOfBetStat newInstance() {
            return new TypeOfBetStat();
        }

    }

}
