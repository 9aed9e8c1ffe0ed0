/*
 * Pairs a currency id with a code and crosses component boundaries as a Parcelable, while also
 * being Serializable. Equality and hash code use only the id. The display symbol comes from
 * java.util.Currency when the code is one it knows, otherwise the code itself is shown.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A currency of the currencies lookup: its id (the lookup key) and its ISO code (the lookup value).
 */
public class Currency implements Parcelable, Serializable {

    private static final long serialVersionUID = 6123947583462934511L;

    private String id;
    private String code;

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    /**
     * The lookup key becomes the id and the lookup value becomes the code.
     */
    public Currency(String key, String value) {
        this.id = key;
        this.code = value;
    }

    public Currency(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the currency's symbol, or its code when the code is no ISO currency.
     */
    public String getSymbol() {
        try {
            // The symbol depends on the default locale, so USD gives $ in a US locale. An unknown
            // code makes getInstance throw IllegalArgumentException, which the catch below turns
            // into the code itself.
            return java.util.Currency.getInstance(code).getSymbol();
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two currencies with the same id are equal even when their codes differ, matching
        // hashCode, so id must be non-null for both methods.
        return this == o || (o instanceof Currency && id.equals(((Currency) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
