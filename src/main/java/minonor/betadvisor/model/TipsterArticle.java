/*
 * Holds an article's title, description and publication date, filled from a JSON object and moved
 * as a Parcelable or through Java serialization. Its Converter turns a JSON object, or an array of
 * objects, into articles through a Factory. The Parcel constructor reads back the fields in the
 * same order writeToParcel writes them, with the date handled by the Dates read and write helpers.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Dates;
import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TipsterArticle implements Parcelable, Serializable {

    private static final long serialVersionUID = 4800094113137792727L;

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final Creator<TipsterArticle> CREATOR =
            new Creator<TipsterArticle>() {

                public TipsterArticle createFromParcel(Parcel in) {
                    return new TipsterArticle(in);
                }

                public TipsterArticle[] newArray(int size) {
                    return new TipsterArticle[size];
                }
            };

    private String title;
    private String description;
    private Date publicationDate;

    public TipsterArticle() {
    }

    /**
     * Must mirror writeToParcel: two strings first, then the date through Dates.read, which pairs
     * with Dates.write.
     */
    public TipsterArticle(Parcel in) {
        title = in.readString();
        description = in.readString();
        publicationDate = Dates.read(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        Dates.write(publicationDate, out);
    }

    /**
     * All three keys are required, because Gson's get returns null for a missing key and the
     * getAsString call on it then throws. The date must match the pattern year-month-day
     * hour:minute:second.
     */
    public void loadJson(JsonObject articleJson) {
        title = articleJson.get("title").getAsString();
        description = articleJson.get("description").getAsString();
        publicationDate = Dates.parse(articleJson.get("publication_date").getAsString(), DATE_TIME_PATTERN);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public static class Factory implements it.fennozo.util.Factory<TipsterArticle> {

        public TipsterArticle newInstance() {
            return new TipsterArticle();
        }
    }

    /**
     * Has no state, unlike the Tipster converters, because loadJson here needs no currency id.
     */
    public static class Converter implements JsonConverter<TipsterArticle> {

        public TipsterArticle convert(JsonObject jsonObject, it.fennozo.util.Factory<TipsterArticle> factory) {
            TipsterArticle article = factory.newInstance();
            article.loadJson(jsonObject);
            return article;
        }

        /**
         * Skips elements that are not JSON objects and keeps the order of the rest, so the list
         * may hold fewer articles than the array has elements.
         */
        public List<TipsterArticle> convertList(JsonArray jsonArray, it.fennozo.util.Factory<TipsterArticle> factory) {
            List<TipsterArticle> articles = new ArrayList<TipsterArticle>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject articleJson = element.getAsJsonObject();
                    TipsterArticle article = convert(articleJson, factory);
                    articles.add(article);
                }
            }
            return articles;
        }
    }
}
