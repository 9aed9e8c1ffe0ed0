/*
 * Turns the JSON string carried under the "baData" key of a push message into a small model of
 * item type, item id and target username. fromMessage parses the text with Gson and hands the
 * object to Converter along with a Factory, and Converter fills the new instance through loadJson.
 * isFor then checks whether the push concerns a given user, and buildIntent builds the screen
 * intent the push should open. The three fields are written to and read from a Parcel in one fixed
 * order, so the instance can travel in intents or bundles.
 */
package minonor.betadvisor.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.urbanairship.push.PushMessage;

import it.fennozo.util.JsonConverter;
import it.fennozo.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.activity.ActiveTipsActivity;

public class PushPayload implements Parcelable, Serializable {

    private static final String TAG = PushPayload.class.getName();

    private static final long serialVersionUID = -8685508759179787690L;

    public static final String TYPE_BET = "Bet";

    private String itemType;
    private String itemId;
    private String username;

    public PushPayload() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: itemType, itemId, username.
     * Changing one order without the other mixes the values up.
     */
    public PushPayload(Parcel in) {
        this.itemType = in.readString();
        this.itemId = in.readString();
        this.username = in.readString();
    }

    /**
     * Returns null when the bundle has no text that Strings.isNotEmpty accepts, or when parsing
     * fails, so callers must handle null. An exception raised inside the try block is caught and
     * logged at debug level with the raw text rather than thrown; examples are text that is not a
     * JSON object, or a missing key.
     */
    public static PushPayload fromMessage(PushMessage message) {
        PushPayload payload = null;
        String payloadStr = message.getPushBundle().getString("baData");
        if (Strings.isNotEmpty(payloadStr)) {
            try {
                JsonObject payloadJson = new JsonParser().parse(payloadStr).getAsJsonObject();
                PushPayload.Factory factory = new PushPayload.Factory();
                PushPayload.Converter converter = new PushPayload.Converter();
                payload = converter.convert(payloadJson, factory);
            } catch (Exception e) {
                Log.d(TAG, "Cannot parse push notification payload: " + payloadStr, e);
            }
        }
        return payload;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.itemType);
        out.writeString(this.itemId);
        out.writeString(this.username);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calls equals on this payload's username, so username must be non-null here. A null username
     * on the user simply gives false.
     */
    public boolean isFor(User user) {
        return this.username.equals(user.getUsername());
    }

    /**
     * Only the "Bet" type yields an intent: it opens ActiveTipsActivity with extra_user_only set
     * to true and extra_new_tip_id holding itemId. Any other type returns null. itemType must be
     * non-null, because a switch on a null String throws NullPointerException.
     */
    public Intent buildIntent(Context context) {
        Intent intent = null;
        switch (this.itemType) {
            case TYPE_BET:
                intent = new Intent(context, ActiveTipsActivity.class);
                intent.putExtra("extra_user_only", true);
                intent.putExtra("extra_new_tip_id", this.itemId);
                break;
        }
        return intent;
    }

    /**
     * All three keys are required. A missing key makes get return null, so the following call
     * throws, and a JSON null value throws from getAsString. fromMessage catches these failures,
     * but convert and convertList let them propagate.
     */
    private void loadJson(JsonObject json) {
        this.itemType = json.get("itemType").getAsString();
        this.itemId = json.get("itemId").getAsString();
        this.username = json.get("username").getAsString();
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static class Factory implements it.fennozo.util.Factory<PushPayload> {

        @Override
        public PushPayload newInstance() {
            return new PushPayload();
        }
    }

    public static class Converter implements JsonConverter<PushPayload> {

        @Override
        public PushPayload convert(JsonObject jsonObject, it.fennozo.util.Factory<PushPayload> factory) {
            PushPayload instance = factory.newInstance();
            instance.loadJson(jsonObject);
            return instance;
        }

        @Override
        public List<PushPayload> convertList(JsonArray jsonArray, it.fennozo.util.Factory<PushPayload> factory) {
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array; its capacity is only presized to the array length.
            List<PushPayload> payloads = new ArrayList<>(jsonArray.size());
            for (JsonElement element : jsonArray) {
                if (element.isJsonObject()) {
                    JsonObject payloadJson = element.getAsJsonObject();
                    PushPayload payload = convert(payloadJson, factory);
                    payloads.add(payload);
                }
            }
            return payloads;
        }
    }

    public static final Parcelable.Creator<PushPayload> CREATOR = new Parcelable.Creator<PushPayload>() {

        @Override
        public PushPayload createFromParcel(Parcel in) {
            return new PushPayload(in);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };
}
