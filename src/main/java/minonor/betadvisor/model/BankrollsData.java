/*
 * Holds the bankroll list and the ids of subscribed tipsters. loadJson reads the "bankroll" array
 * through Bankroll.Converter, passing the User so each bankroll can resolve its currency. It also
 * reads "tipster_id_subs", which may arrive as an object or as an array. The Parcel constructor
 * and writeToParcel move both lists in the same order.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BankrollsData implements Serializable, Parcelable {
	
	private static final long serialVersionUID = 9090813628879035551L;
	
	private List<Bankroll> items;
	private List<String> subscribedTipsterIds;
	
	public BankrollsData() {}
	
	/**
	 * Fresh ArrayLists are built before reading, so a parcelled copy always has mutable lists,
	 * unlike the empty cases in loadJson. Reads follow the write order: items first, then tipster
	 * ids.
	 */
	public BankrollsData(Parcel in) {
		this.items = new ArrayList<Bankroll>();
		in.readList(this.items, getClass().getClassLoader());
		this.subscribedTipsterIds = new ArrayList<String>();
		in.readList(this.subscribedTipsterIds, getClass().getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(this.items);
		out.writeList(this.subscribedTipsterIds);
	}
	
	public static final Parcelable.Creator<BankrollsData> CREATOR = new Parcelable.Creator<BankrollsData>() {
		@Override
		public BankrollsData createFromParcel(Parcel in) {
			return new BankrollsData(in);
		}
		
		@Override
		public BankrollsData[] newArray(int size) {
			return new BankrollsData[size];
		}
	};
	
	public void loadJson(JsonObject json, User user) {
		
		// An empty array takes the else branch and yields an immutable empty list, so callers
		// cannot add to items in that case.
		JsonArray bankrollsJson = json.get("bankroll").getAsJsonArray();
		
		if (bankrollsJson != null && bankrollsJson.size() > 0) {
			Bankroll.Factory factory = new Bankroll.Factory();
			Bankroll.Converter converter = new Bankroll.Converter(user);
			
			// Each array element that is a JSON object becomes one Bankroll; convertList drops any
			// other element.
			this.items = converter.convertList(bankrollsJson, factory);
		} else {
			this.items = Collections.emptyList();
		}
		
		// subscribed tipsters
		JsonElement tipsterIdsJson = json.get("tipster_id_subs");
		
		// For an object such as {"a":"7","b":"9"}, only the values are kept, giving ["7","9"] in
		// entry order; the keys are ignored.
		if (tipsterIdsJson.isJsonObject()) {
			this.subscribedTipsterIds = new ArrayList<String>();
			
			JsonObject tipsterIdsJsonObject = tipsterIdsJson.getAsJsonObject();
			
			for (Map.Entry<String, JsonElement> tipsterIdEntry : tipsterIdsJsonObject.entrySet()) {
				this.subscribedTipsterIds.add(tipsterIdEntry.getValue().getAsString());
			}
		} else if (tipsterIdsJson.isJsonArray()) {
			JsonArray tipsterIdsJsonArray = tipsterIdsJson.getAsJsonArray();
			
			this.subscribedTipsterIds = new ArrayList<String>(tipsterIdsJsonArray.size());
			
			for (JsonElement tipsterIdElement : tipsterIdsJsonArray) {
				this.subscribedTipsterIds.add(tipsterIdElement.getAsString());
			}
		} else {
			// Any other form, such as JSON null, gives an immutable empty list.
			this.subscribedTipsterIds = Collections.emptyList();
		}
		
	}
	
	public List<Bankroll> getItems() {
		return items;
	}
	
	public void setItems(List<Bankroll> items) {
		this.items = items;
	}
	
	public List<String> getSubscribedTipsterIds() {
		return subscribedTipsterIds;
	}
	
	public void setSubscribedTipsterIds(List<String> subscribedTipsterIds) {
		this.subscribedTipsterIds = subscribedTipsterIds;
	}
	
	public static class Factory implements it.fennozo.util.Factory<BankrollsData> {
		@Override
		public BankrollsData newInstance() {
			return new BankrollsData();
		}
	}
	
	public static class Converter implements JsonConverter<BankrollsData> {
		
		private User user;
		
		public Converter(User user) {
			this.user = user;
		}
		
		@Override
		public BankrollsData convert(JsonObject jsonObject, it.fennozo.util.Factory<BankrollsData> factory) {
			BankrollsData instance = factory.newInstance();
			instance.loadJson(jsonObject, user);
			return instance;
		}
		
		@Override
		public List<BankrollsData> convertList(JsonArray jsonArray, it.fennozo.util.Factory<BankrollsData> factory) {
			
			// Works like Bankroll.Converter.convertList: non-object elements are skipped, and each
			// kept object is filled through loadJson with the same User.
			List<BankrollsData> bankrollsData = new ArrayList<BankrollsData>(jsonArray.size());
			
			for (JsonElement element : jsonArray) {
				if (element.isJsonObject()) {
					
					JsonObject tipsterJson = element.getAsJsonObject();
					BankrollsData bankrollData = convert(tipsterJson, factory);
					
					bankrollsData.add(bankrollData);
					
				}
			}
			
			return bankrollsData;
			
		}
		
	}
	
}
