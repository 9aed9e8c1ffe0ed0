/*
 * Specializes Stat for per-country statistics by adding a category name and a context name. Both
 * are read from JSON after Stat's own fields, are written to the Parcel after the superclass data,
 * and are joined to form the display name.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class CountryStat extends Stat {

    public static final String TYPE = "country";

    private static final long serialVersionUID = -7676217344301305021L;

    private String categoryName;

    private String contextName;

    public static final Parcelable.Creator<CountryStat> CREATOR = new Parcelable.Creator<CountryStat>() {
        public CountryStat createFromParcel(Parcel in) {
            return new CountryStat(in);
        }

        public CountryStat[] newArray(int size) {
            return new CountryStat[size];
        }
    };

    public CountryStat() {
    }

    /**
     * super(in) has to run first so that Stat's fields are read before these two strings, matching
     * writeToParcel, where super writes first.
     */
    public CountryStat(Parcel in) {
        super(in);
        categoryName = in.readString();
        contextName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(categoryName);
        out.writeString(contextName);
    }

    @Override
    public void loadJson(JsonObject statJson) {
        // The superclass parses its own keys first; after that, category_name and context_name
        // must both be present as strings or parsing throws.
        super.loadJson(statJson);
        categoryName = statJson.get("category_name").getAsString();
        contextName = statJson.get("context_name").getAsString();
    }

    @Override
    public String getName() {
        // The context comes first, so context "Europe" with category "Football" gives "Europe,
        // Football"; a null field prints as "null".
        return String.format("%s, %s", contextName, categoryName);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public static class Factory implements it.fennozo.util.Factory<CountryStat> {

        /**
         * Returns a blank CountryStat whose two names stay null until loadJson or the setters set
         * them.
         */
        public CountryStat newInstance() {
            return new CountryStat();
        }
    }
}
