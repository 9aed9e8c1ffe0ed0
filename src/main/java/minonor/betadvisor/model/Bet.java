/*
 * Holds one bet (stake, odds, bookmaker, currency and profit) and moves it between forms. loadJson
 * fills it from a JSON object, and it is written to and rebuilt from an Android Parcel in a fixed
 * field order; it is also Serializable. The nested Converter first checks that a JSON object has a
 * positive stake, then asks the caller's factory for an instance and loads the JSON into it.
 * convertList applies this to each element of an array and drops entries that fail.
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

public class Bet implements Parcelable, Serializable {
	
	/**
	 * Fixes the serialization version so that stored Bet objects still match this class as long as
	 * its fields stay compatible.
	 */
	private static final long serialVersionUID = 7454456529335389486L;
	
	/**
	 * A bet counts only if "stake" is present, not JSON null, and above zero. For example, 0 or -5
	 * fail and 10 passes; objects without the key are rejected too.
	 */
	private static final boolean isValidBet(JsonObject json) {
		if (json.has("stake")) {
			JsonElement stakeElement = json.get("stake");
			
			return !stakeElement.isJsonNull() && !(stakeElement.getAsDouble() <= 0);
		}
		
		return false;
	}
	
	private String id;
	private double stake;
	private String odds;
	private boolean enabled;
	private String bookmakerId;
	private String bookmakerName;
	private String currencyId;
	private double profit;
	
	public Bet() {}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later value.
	 */
	public Bet(Parcel in) {
		this.id = in.readString();
		this.stake = in.readDouble();
		this.odds = in.readString();
		// The flag travels as one byte, 1 for true and 0 for false.
		this.enabled = in.readByte()==1;
		this.bookmakerId = in.readString();
		this.bookmakerName = in.readString();
		this.currencyId = in.readString();
		this.profit = in.readDouble();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeDouble(stake);
		out.writeString(odds);
		out.writeByte(enabled ? (byte)1 : (byte)0);
		out.writeString(bookmakerId);
		out.writeString(bookmakerName);
		out.writeString(currencyId);
		out.writeDouble(profit);
	}
	
	public static final Parcelable.Creator<Bet> CREATOR = new Parcelable.Creator<Bet>() {
		@Override
		public Bet createFromParcel(Parcel in) {
			return new Bet(in);
		}
		
		@Override
		public Bet[] newArray(int size) {
			return new Bet[size];
		}
	};
	
	/**
	 * The keys bet_id, bookmaker_id, bookmaker and profit are optional and leave their field
	 * unchanged when absent. stake, odds and currency_id are read unconditionally, so the object
	 * must contain them.
	 */
	public void loadJson(JsonObject betJson) {
		
		if (betJson.has("bet_id")) {
			this.id = betJson.get("bet_id").getAsString();
		}
		
		this.stake = betJson.get("stake").getAsDouble();
		this.odds = betJson.get("odds").getAsString();
		this.enabled = Json.asBoolean(betJson.get("enabled"));
		
		if (betJson.has("bookmaker_id")) {
			this.bookmakerId = betJson.get("bookmaker_id").getAsString();
		}
		
		if (betJson.has("bookmaker")) {
			this.bookmakerName = betJson.get("bookmaker").getAsString();
		}
		
		this.currencyId = betJson.get("currency_id").getAsString();
		
		if(betJson.has("profit")) {
			this.profit = betJson.get("profit").getAsDouble();
		}
		
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public double getStake() {
		return stake;
	}
	
	public void setStake(double stake) {
		this.stake = stake;
	}
	
	public String getOdds() {
		return odds;
	}
	
	public void setOdds(String odds) {
		this.odds = odds;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getBookmakerId() {
		return bookmakerId;
	}
	
	public void setBookmakerId(String bookmakerId) {
		this.bookmakerId = bookmakerId;
	}
	
	public String getBookmakerName() {
		return bookmakerName;
	}
	
	public void setBookmakerName(String bookmakerName) {
		this.bookmakerName = bookmakerName;
	}
	
	public String getCurrencyId() {
		return currencyId;
	}
	
	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}
	
	public double getProfit() {
		return profit;
	}
	
	public void setProfit(double profit) {
		this.profit = profit;
	}
	
	/**
	 * Default factory handed to the Converter to create plain Bet instances.
	 */
	public static class Factory implements it.fennozo.util.Factory<Bet> {
		@Override
		public Bet newInstance() {
			return new Bet();
		}
	}
	
	public static class Converter implements JsonConverter<Bet> {
		
		@Override
		public Bet convert(JsonObject jsonObject, it.fennozo.util.Factory<Bet> factory) {
			// Stays null for JSON that fails isValidBet, so callers of convert must check the
			// result.
			Bet bet = null;
			
			if (isValidBet(jsonObject)) {
				// The caller's factory decides which instance is filled, and loadJson then runs on
				// whatever it returns.
				bet = factory.newInstance();
				bet.loadJson(jsonObject);
			}
			
			return bet;
		}
		
		@Override
		public List<Bet> convertList(JsonArray jsonArray, it.fennozo.util.Factory<Bet> factory) {
			
			// The capacity is the array size, an upper bound, since non-objects and invalid bets
			// are skipped.
			List<Bet> bets = new ArrayList<Bet>(jsonArray.size());
			
			for (JsonElement element : jsonArray) {
				if (element.isJsonObject()) {
					
					JsonObject betJson = element.getAsJsonObject();
					Bet entry = convert(betJson, factory);
					
					// Null means the element failed isValidBet, so it is left out rather than
					// stored as a null entry.
					if (entry != null) {
						bets.add(entry);
					}
					
				}
			}
			
			return bets;
			
		}
		
	}
	
}
