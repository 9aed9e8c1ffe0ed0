/*
 * Describes a date range in one of two modes: a named relative interval such as a number of days
 * back from now, or fixed from and until dates, either of which may be open. While an interval is
 * set it overrides the stored dates, so getFrom and getUntil work out their values from the
 * current clock on every call. Calling either setter for a fixed date drops the interval. The same
 * mode check decides what toString shows, and the Parcel form carries the interval and both dates
 * in a fixed order.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.fennozo.util.Dates;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Period implements Parcelable, Serializable {

    private static final String DATE_PATTERN = "dd/MM/yyyy";

    private static final long serialVersionUID = 1144275389646611950L;

    private NamedInterval interval;

    private Date from;

    private Date until;

    public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
        public Period createFromParcel(Parcel in) {
            return new Period(in);
        }

        public Period[] newArray(int size) {
            return new Period[size];
        }
    };

    public Period() {
    }

    /**
     * field is a Calendar field constant and interval is how many units of that field the period
     * reaches back; from and until stay null in this mode.
     */
    public Period(String identifier, int field, int interval) {
        this.interval = new NamedInterval(identifier, field, interval);
    }

    public Period(Date fromDate, Date untilDate) {
        from = fromDate;
        until = untilDate;
    }

    public Period(Parcel in) {
        // A null interval is written and read back as null, which keeps a fixed-date period in
        // fixed-date mode after unparcelling.
        interval = in.readParcelable(getClass().getClassLoader());
        from = Dates.read(in);
        until = Dates.read(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(interval, flags);
        Dates.write(from, out);
        Dates.write(until, out);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String display;
        if (interval != null) {
            display = interval.toString();
        } else {
            // An open end is shown as "...", so a period with only a start of 1 March 2024 prints
            // as "01/03/2024 - ...".
            String strFrom = (from != null ? Dates.format(from, DATE_PATTERN) : "...");
            String strUntil = (until != null ? Dates.format(until, DATE_PATTERN) : "...");
            display = String.format("%s - %s", strFrom, strUntil);
        }
        return display;
    }

    public NamedInterval getInterval() {
        return interval;
    }

    public void setInterval(NamedInterval interval) {
        this.interval = interval;
    }

    public Date getFrom() {
        if (interval != null) {
            // Named interval: start is that many units before now
            Calendar calendar = Calendar.getInstance();
            // With field Calendar.DAY_OF_MONTH and value 7, this returns the moment exactly seven
            // days before the call; two calls give different results as time passes.
            calendar.add(interval.getField(), -interval.getValue());
            return calendar.getTime();
        }

        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
        // Switches to fixed-date mode. Until is not reset, so after leaving interval mode it may
        // still be null and show as "...".
        this.interval = null;
    }

    public Date getUntil() {
        // In interval mode the end is always the moment of the call, and the stored until is
        // ignored.
        if (interval != null) {
            Calendar calendar = Calendar.getInstance();
            return calendar.getTime();
        }

        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
        // Clears the interval for the same reason as setFrom, so from must also be set if both
        // ends are wanted.
        this.interval = null;
    }

    /**
     * A label together with a Calendar field and a count. The label is what toString shows, and
     * the field and count are what Period.getFrom subtracts from the current time.
     */
    public static class NamedInterval implements Parcelable, Serializable {

        private static final long serialVersionUID = 7594386477771465903L;

        private String name;

        private int field;

        private int value;

        public static final Parcelable.Creator<NamedInterval> CREATOR = new Parcelable.Creator<NamedInterval>() {
            public NamedInterval createFromParcel(Parcel in) {
                return new NamedInterval(in);
            }

            public NamedInterval[] newArray(int size) {
                return new NamedInterval[size];
            }
        };

        public NamedInterval() {
        }

        public NamedInterval(String name, int field, int value) {
            this.name = name;
            this.field = field;
            this.value = value;
        }

        public NamedInterval(Parcel in) {
            name = in.readString();
            field = in.readInt();
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeInt(field);
            out.writeInt(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getField() {
            return field;
        }

        public void setField(int field) {
            this.field = field;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
