/*
 * Pairs a sortable field value with a display label and a direction, and carries all three through
 * a Parcel. The field type is bounded by Serializable so that writeSerializable can store it. The
 * two-argument constructor defaults the direction to ascending.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Sort option.
 */
public class SortOption<Field extends Serializable> implements Parcelable {

    private Field field;
    private String label;
    private boolean asc;

    public SortOption(Field field, String label) {
        this(field, label, true);
    }

    public SortOption(Field field, String label, boolean asc) {
        this.field = field;
        this.label = label;
        this.asc = asc;
    }

    /**
     * Reads in write order: field, label, then direction. The cast to Field is unchecked, so a
     * type mismatch surfaces only where the value is later used.
     */
    public SortOption(Parcel in) {
        this.field = (Field) in.readSerializable();
        this.label = in.readString();
        this.asc = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this.field);
        out.writeString(this.label);
        // The direction travels as an int, 1 for ascending and 0 for descending, and is decoded by
        // comparing it with 1.
        out.writeInt(this.asc ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    /**
     * Uses the raw type, so objects built here are unparameterized SortOption instances.
     */
    public static final Parcelable.Creator<SortOption> CREATOR = new Parcelable.Creator<SortOption>() {
        @Override
        public SortOption createFromParcel(Parcel in) {
            return new SortOption(in);
        }

        @Override
        public SortOption[] newArray(int size) {
            return new SortOption[size];
        }
    };
}
