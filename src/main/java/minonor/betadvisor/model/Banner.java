/*
 * An immutable pair of header and text that crosses Android component boundaries as a Parcelable,
 * written and read in the order header then text.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner of the cover and home screens: a header and a text.
 */
public class Banner implements Parcelable {

    private final String header;
    private final String text;

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public Banner(String header, String text) {
        this.header = header;
        this.text = text;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; swapping either order would swap
     * header and text.
     */
    public Banner(Parcel in) {
        this.header = in.readString();
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(header);
        out.writeString(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the contents, so no flags are reported.
        return 0;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }
}
