/*
 * Holds a sport, country, level and period as filter criteria, and can be passed between Android
 * components as a Parcel or stored through Java serialization. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TipsterFilter implements Parcelable, Serializable {

    private static final long serialVersionUID = 9151104908859521992L;

    /**
     * Android uses this to rebuild instances from a Parcel, so the name and static modifier are
     * required.
     */
    public static final Creator<TipsterFilter> CREATOR =
            new Creator<TipsterFilter>() {

                public TipsterFilter createFromParcel(Parcel in) {
                    return new TipsterFilter(in);
                }

                public TipsterFilter[] newArray(int size) {
                    return new TipsterFilter[size];
                }
            };

    private RegEntry sport;
    private Country country;
    /**
     * Stays 0 unless setLevel is called.
     */
    private int level;
    private Period period;

    public TipsterFilter() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Reordering either method would
     * misassign the values.
     */
    public TipsterFilter(Parcel in) {
        sport = in.readParcelable(getClass().getClassLoader());
        country = in.readParcelable(getClass().getClassLoader());
        level = in.readInt();
        period = in.readParcelable(getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable also records each value's class name, so the constructor can recreate the
     * right type.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(sport, flags);
        out.writeParcelable(country, flags);
        out.writeInt(level);
        out.writeParcelable(period, flags);
    }

    public RegEntry getSport() {
        return sport;
    }

    public void setSport(RegEntry sport) {
        this.sport = sport;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }
}
