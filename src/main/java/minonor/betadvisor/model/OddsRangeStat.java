/*
 * Specializes Stat for statistics grouped by an odds band, adding one string for the range. The
 * string is parsed from JSON, parcelled after the Stat fields and used unchanged as the display
 * name.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class OddsRangeStat extends Stat {

    public static final String TYPE = "odds_range";

    private static final long serialVersionUID = -7676217344301305021L;

    private String oddsRange;

    public static final Parcelable.Creator<OddsRangeStat> CREATOR = new Parcelable.Creator<OddsRangeStat>() {
        public OddsRangeStat createFromParcel(Parcel in) {
            return new OddsRangeStat(in);
        }

        public OddsRangeStat[] newArray(int size) {
            return new OddsRangeStat[size];
        }
    };

    public OddsRangeStat() {
    }

    /**
     * The superclass data comes first in the Parcel, so super(in) must be called before oddsRange
     * is read, mirroring writeToParcel.
     */
    public OddsRangeStat(Parcel in) {
        super(in);
        oddsRange = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(oddsRange);
    }

    @Override
    public void loadJson(JsonObject statJson) {
        super.loadJson(statJson);
        // Requires an odds_range string key in addition to whatever the superclass reads; the
        // value is kept as text and is not split into numbers.
        oddsRange = statJson.get("odds_range").getAsString();
    }


    @Override
    public String getName() {
        // The display name is the raw range text from the JSON, with no formatting added.
        return oddsRange;
    }

    public String getOddsRange() {
        return oddsRange;
    }

    public void setOddsRange(String oddsRange) {
        this.oddsRange = oddsRange;
    }

    public static class Factory implements it.fennozo.util.Factory<OddsRangeStat> {

        public OddsRangeStat newInstance() {
            return new OddsRangeStat();
        }
    }
}
