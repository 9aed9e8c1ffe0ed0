/*
 * Holds a user's statistics: one live Stat, a map of Stat per day and a list of recent tips. An
 * instance is filled either from JSON through loadJson, normally via the nested Converter with the
 * nested Factory supplying the empty instance, or from a Parcel through CREATOR. The Parcel path
 * must read fields in the same order writeToParcel writes them. The class is also Serializable, so
 * every non-transient field value must be serializable for Java serialization to succeed.
 */
package minonor.betadvisor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.fennozo.util.Dates;
import it.fennozo.util.JsonConverter;
import it.fennozo.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Dati statistici utente
 */
public class UserStats implements Parcelable, Serializable {
	/** Il serial UID della classe */
	private static final long serialVersionUID = 1654690744912710418L;
	
	/** Pattern di formattazione delle date */
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/** Pattern di formattazione delle date con ore e minuti */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/** Oggetto statistico che contiene i dati live */
	private Stat liveStats;
	
	/** Mappa data => stats */
	private SortedMap<Date, Stat> stats;

	/** Ultimi 10 tips pubblicati */	
	private List<LastTip> lastTips;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is liveStats, stats, lastTips; the Parcel constructor reads them back in
		// exactly this order, so the two must change together.
		out.writeParcelable(liveStats, flags);
		out.writeMap(stats);
		out.writeList(lastTips);
	}

	public UserStats() {
		super();
	}

	public UserStats(Parcel in) {
		// The class's own loader is passed so that Stat and the map and list elements can be
		// rebuilt from the Parcel.
		setLiveStats(in.<Stat>readParcelable(getClass().getClassLoader()));
		
		// Unlike the map built in loadJson, this one uses Date's natural ordering rather than
		// Dates.Comparator.
		stats = new TreeMap<Date, Stat>();
		in.readMap(stats, getClass().getClassLoader());
		
		lastTips = new ArrayList<LastTip>();
		in.readList(lastTips, getClass().getClassLoader());
	}
	
	/**
	 * Inizializza l'oggetto UserStats a partire da un oggetto JSON
	 * @param json oggetto JSON
	 */
	public void loadJson(JsonObject json) {
		// liveStats must be present and each of its five keys must exist: get returns null for a
		// missing key, and calling isJsonNull on null throws. An explicit JSON null only leaves
		// that Stat field unset.
		JsonObject liveStatsJson = json.get("liveStats").getAsJsonObject();

		liveStats = new Stat();

		if (!liveStatsJson.get("yield").isJsonNull())
			liveStats.setYieldRate(liveStatsJson.get("yield").getAsDouble());
		if (!liveStatsJson.get("profit").isJsonNull())
			liveStats.setProfit(liveStatsJson.get("profit").getAsDouble());
		if (!liveStatsJson.get("hit_rate").isJsonNull())
			liveStats.setHitRate(liveStatsJson.get("hit_rate").getAsDouble());
		// nb_tips is read as a double and truncated toward zero, so both 12.0 and 12.9 give 12.
		if (!liveStatsJson.get("nb_tips").isJsonNull())
			liveStats.setNumberOfTips((int) liveStatsJson.get("nb_tips").getAsDouble());
		if (!liveStatsJson.get("avg_odds").isJsonNull())
			liveStats.setAverageOdds(liveStatsJson.get("avg_odds").getAsString());

		// Controlla se il tipster ha almeno un tip pubblicato
		if (json.has("tips_ten")) {
			// When tips_ten is absent, or present but neither an object nor an array, lastTips
			// keeps its previous value, which is null on a fresh instance.
			JsonElement tipsTenJson = json.get("tips_ten");
			
			if (tipsTenJson.isJsonObject()) {
				// Object form: each key is an event date-time in DATE_TIME_PATTERN and each value
				// is the result string; entries with an empty key are skipped.
				JsonObject lastTipsJson = json.get("tips_ten").getAsJsonObject();
				
				lastTips = new ArrayList<LastTip>();
				
				for (Map.Entry<String, JsonElement> lastTipEntry : lastTipsJson.entrySet()) {
					String eventDateValue = lastTipEntry.getKey();
					
					if (Strings.isNotEmpty(lastTipEntry.getKey())) {
						Date eventDate = Dates.parse(eventDateValue, DATE_TIME_PATTERN);

						String resultValue = lastTipEntry.getValue().getAsString();
						LastTip lastTip = new LastTip(eventDate, resultValue);

						lastTips.add(lastTip);
					}
				}
			} else if (tipsTenJson.isJsonArray()) {
				// Array form: each element must be an object with event_date and result. Elements
				// with an empty event_date are skipped, and a non-object element makes
				// getAsJsonObject throw.
				JsonArray lastTipsJson = json.get("tips_ten").getAsJsonArray();
				
				lastTips = new ArrayList<LastTip>();
				
				for (JsonElement tipJsonElem : lastTipsJson) {
					JsonObject tipJson = tipJsonElem.getAsJsonObject();
					
					String eventDateValue = tipJson.get("event_date").getAsString();
					
					if (Strings.isNotEmpty(eventDateValue)) {
						Date eventDate = Dates.parse(eventDateValue, DATE_TIME_PATTERN);

						String resultValue = tipJson.get("result").getAsString();
						LastTip lastTip = new LastTip(eventDate, resultValue);

						lastTips.add(lastTip);
					}
				}
			}
			
			if (lastTips != null && !lastTips.isEmpty()) {
				// Both JSON forms end up in the same order here, because this sort discards the
				// key or array order; an empty list is not sorted.
				Collections.sort(lastTips, new LastTip.Comparator(false));
			}
		}

		// Controlla se c'è l'oggetto stats e parsa ogni date in qualcosa formattato (Stat)
		if (json.has("stats") && !json.get("stats").isJsonNull()) {
			Stat.Factory statFactory = new Stat.Factory();
			Stat.Converter<Stat> statConverter = new Stat.Converter<Stat>();
			JsonObject statsJson = json.get("stats").getAsJsonObject();

			// A fresh map replaces any earlier one and is ordered by Dates.Comparator, so
			// iteration follows that comparator regardless of the JSON key order.
			stats = new TreeMap<Date, Stat>(new Dates.Comparator());
			
			for (Map.Entry<String, JsonElement> dateEntry : statsJson.entrySet()) {
				Date date = Dates.parse(dateEntry.getKey(), DATE_PATTERN);
				JsonObject statJson = dateEntry.getValue().getAsJsonObject();
				
				// Each day's Stat is built by Stat.Converter, with the single Stat.Factory
				// supplying the new instances.
				Stat stat = statConverter.convert(statJson, statFactory);
				
				stats.put(date, stat);
			}
		}
	}

	public Stat getLiveStats() {
		return liveStats;
	}

	public void setLiveStats(Stat liveStats) {
		this.liveStats = liveStats;
	}

	public SortedMap<Date, Stat> getStats() {
		return stats;
	}

	public void setStats(SortedMap<Date, Stat> stats) {
		this.stats = stats;
	}

	public List<LastTip> getLastTips() {
		return lastTips;
	}

	public void setLastTips(List<LastTip> lastTips) {
		this.lastTips = lastTips;
	}

	/**
	 * Converter per la creazione dell'oggetto UserStats a partire da un oggetto JSON 
	 */
	public static class Converter implements JsonConverter<UserStats> {
		@Override
		public UserStats convert(JsonObject jsonObject, it.fennozo.util.Factory<UserStats> factory) {
			// The factory supplies the empty instance and loadJson then fills it, so a factory
			// that returns a subclass still gets the same parsing.
			UserStats instance = factory.newInstance();
			instance.loadJson(jsonObject);
			
			return instance;
		}

		@Override
		public List<UserStats> convertList(JsonArray jsonArray, it.fennozo.util.Factory<UserStats> factory) {
			// Capacity matches the array, but non-object elements are skipped, so the list can be
			// shorter: a 3-element array containing one null yields 2 entries.
			List<UserStats> entries = new ArrayList<UserStats>(jsonArray.size());
			
			for (JsonElement entryJson : jsonArray) {
				if (entryJson.isJsonObject()) {
					UserStats entry = convert(entryJson.getAsJsonObject(), factory);
					
					entries.add(entry);
				}
			}
			
			return entries;
		}
	}

	/**
	 * Factory per la creazione di nuove istanze di UserStats
	 */
	public static class Factory implements it.fennozo.util.Factory<UserStats> {
		@Override
		public UserStats newInstance() {
			return new UserStats();
		}
	}

	/**
	 * CREATOR per la creazione dell'oggetto UserStats a partire da un oggetto Parcel
	 */
	public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
		// Delegates to the Parcel constructor, which mirrors the field order of writeToParcel.
		public UserStats createFromParcel(Parcel in) {
			return new UserStats(in);
		}

		public UserStats[] newArray(int size) {
			return new UserStats[size];
		}
	};
}
