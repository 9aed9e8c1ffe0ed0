/*
 * Models one bankroll: an id, an amount, an enabled flag, a type byte, an optional tipster id and
 * a currency. It is filled either from server JSON through loadJson, which resolves the currency
 * by id against the given User, or restored from a Parcel written by writeToParcel. The nested
 * Converter drives loadJson for single objects and arrays, and Factory supplies the blank
 * instances it fills.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Json;
import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bankroll implements Parcelable, Serializable {
	
	private static final long serialVersionUID = 1901126667116864472L;
	
	/**
	 * Values for type; loadJson copies the server's byte without checking it against these two.
	 */
	public static final byte TYPE_TOTAL   = 0;
	public static final byte TYPE_TIPSTER = 1;
	
	private String id;
	private double value;
	private boolean enabled;
	private byte type;
	private String tipsterId;
	private Currency currency;
	
	public Bankroll() {}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them, or every later value
	 * shifts.
	 */
	public Bankroll(Parcel in) {
		this.id = in.readString();
		this.value = in.readDouble();
		// The flag travels as a byte: 1 reads as true, and any other byte reads as false.
		this.enabled = in.readByte()==1;
		this.type = in.readByte();
		this.tipsterId = in.readString();
		this.currency = in.readParcelable(getClass().getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeDouble(value);
		out.writeByte(enabled ? (byte)1 : (byte)0);
		out.writeByte(type);
		out.writeString(tipsterId);
		out.writeParcelable(currency, flags);
	}
	
	public static final Parcelable.Creator<Bankroll> CREATOR = new Parcelable.Creator<Bankroll>() {
		@Override
		public Bankroll createFromParcel(Parcel in) {
			return new Bankroll(in);
		}
	
		@Override
		public Bankroll[] newArray(int size) {
			return new Bankroll[size];
		}
	};
	
	public void loadJson(JsonObject bankrollJson, User user) {
		
		this.id = bankrollJson.get("id").getAsString();
		
		// A JSON null leaves value untouched, so a fresh instance keeps 0.0.
		if (!bankrollJson.get("value").isJsonNull()) {
			this.value = bankrollJson.get("value").getAsDouble();
		}
		
		this.enabled = Json.asBoolean(bankrollJson.get("enabled"));
		
		this.type = bankrollJson.get("type").getAsByte();
		
		// tipster_id may be absent or null; either way tipsterId keeps its previous value, which
		// is null for a new instance.
		if (bankrollJson.has("tipster_id") && !bankrollJson.get("tipster_id").isJsonNull()) {
			this.tipsterId = bankrollJson.get("tipster_id").getAsString();
		}
		
		// The JSON holds only the currency id, so the Currency object is whatever the User's
		// lookup returns for that id.
		String currencyId = bankrollJson.get("currency_id").getAsString();
		this.currency = user.getCurrencyById(currencyId);
		
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getTipsterId() {
		return tipsterId;
	}

	public void setTipsterId(String tipsterId) {
		this.tipsterId = tipsterId;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
	
	public static class Factory implements it.fennozo.util.Factory<Bankroll> {
		@Override
		public Bankroll newInstance() {
			return new Bankroll();
		}
	}
	
	public static class Converter implements JsonConverter<Bankroll> {
		
		private User user;
		
		public Converter(User user) {
			this.user = user;
		}
		
		@Override
		public Bankroll convert(JsonObject jsonObject, it.fennozo.util.Factory<Bankroll> factory) {
			Bankroll instance = factory.newInstance();
			instance.loadJson(jsonObject, user);
			return instance;
		}
		
		@Override
		public List<Bankroll> convertList(JsonArray jsonArray, it.fennozo.util.Factory<Bankroll> factory) {
			
			// Capacity is the array size, but elements that are not JSON objects are skipped, so
			// the list can be shorter. For example, [{...}, 5, null] gives one Bankroll.
			List<Bankroll> bankrolls = new ArrayList<Bankroll>(jsonArray.size());
			
			for (JsonElement element : jsonArray) {
				if (element.isJsonObject()) {
					
					JsonObject entryJson = element.getAsJsonObject();
					Bankroll bankroll = convert(entryJson, factory);
					
					bankrolls.add(bankroll);
					
				}
			}
			
			return bankrolls;
			
		}
		
	}
	
}
