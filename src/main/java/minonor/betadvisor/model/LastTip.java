/*
 * Holds a tip's event date and result text, passes it between Android components as a Parcel or
 * through Java serialization, and orders tips by event date with the nested comparator.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.fennozo.util.Dates;

import java.io.Serializable;
import java.util.Date;

public class LastTip implements Parcelable, Serializable {

    private static final long serialVersionUID = -3943728041001212445L;

    private Date eventDate;

    private String result;

    public static final Parcelable.Creator<LastTip> CREATOR = new Parcelable.Creator<LastTip>() {
        public LastTip createFromParcel(Parcel in) {
            return new LastTip(in);
        }

        public LastTip[] newArray(int size) {
            return new LastTip[size];
        }
    };

    public LastTip() {
    }

    public LastTip(Date eventDate, String result) {
        this.eventDate = eventDate;
        this.result = result;
    }

    /**
     * Reads eventDate and then result, the same order writeToParcel writes them; changing the
     * order on only one side would misread the parcel.
     */
    public LastTip(Parcel in) {
        eventDate = Dates.read(in);
        result = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Dates.write(eventDate, out);
        out.writeString(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Sorts by event date, ascending or descending, and places null tips at one end.
     */
    public static class Comparator implements java.util.Comparator<LastTip> {

        private Dates.Comparator datesComparator;

        private boolean asc;

        public Comparator() {
            this(true);
        }

        public Comparator(boolean asc) {
            this.asc = asc;
            this.datesComparator = new Dates.Comparator(asc);
        }

        @Override
        public int compare(LastTip t1, LastTip t2) {
            // Null tips sort first when ascending and last when descending: with asc true,
            // compare(null, tip) gives -1 and compare(tip, null) keeps this 1. Two null tips give
            // 0. Two non-null tips are ordered by their event dates through a date comparator
            // built with the same direction.
            int diff = (asc ? 1 : -1);

            if (t1 == null) {
                diff = t2 == null ? 0 : -diff;
            } else if (t2 != null) {
                diff = datesComparator.compare(t1.getEventDate(), t2.getEventDate());
            }

            return diff;
        }
    }
}
