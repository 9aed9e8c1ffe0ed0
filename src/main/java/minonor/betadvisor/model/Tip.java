/*
 * Holds one betting tip read from a JSON feed, and passes it between Android components through
 * Parcel and Java serialization. A Converter built from a list of tipster plans turns each JSON
 * object into a Tip through a Factory: it calls loadJson, then attaches the plans for that tip's
 * tipster and copies the tip's tipster name, photo and level onto them. loadJson always reads the
 * tipster and event data. When can_access is true it then reads the detailed pick fields;
 * otherwise it reads per-currency prices from keys that carry a price prefix. The Product methods
 * expose those prices, a fixed product class and a cart renderer. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package minonor.betadvisor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.ui.TipCartItemRenderer;

/**
 * Scommessa semplice.
 */
public class Tip implements Parcelable, Product, Serializable {

  /**
   * WIN, LOSE, HALF_WIN, HALF_LOSE and VOID are distinct short codes, while result is loaded from
   * JSON as a plain string, so any comparison with them must use equals.
   */
  public static final String WIN = "w";
  
  public static final String LOSE = "l";
  
  public static final String HALF_WIN = "hw";
  
  public static final String HALF_LOSE = "hl";
  
  public static final String VOID = "v";   
  
  /**
   * Formato data.
   */
  private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
  
  /**
   * Returned by getProductClass, so every Tip reports the same product class whatever its content.
   */
  public static final String PRODUCT_CLASS = "Bet";
  
  /**
   * Kept fixed so that serialized Tips can still be read after compatible changes to the class.
   */
  private static final long serialVersionUID = 3834640196033433801L;
    
  /**
   * Marks JSON keys that hold a price; the rest of the key, lowercased, becomes the currency key
   * in prices, e.g. "price_ttc_EUR" is stored under "eur".
   */
  private static final String PRICE_PREFIX = "price_ttc_";
  
  /**
   * Costruttore per la ricostruzione da un Parcel durante il custom marshalling.
   */
  public Tip(Parcel in) {
    
    // Reads must follow exactly the order and types used in writeToParcel, because a Parcel has no
    // field names and one step out of place shifts every later value.
    id = in.readString();
    tipsterId = in.readString();
    tipsterFullName = in.readString();
    tipsterLevel = in.readString();
    tipsterPhoto = in.readString();
    
    // readList fills an existing list, so the list must be created before the call.
    tipsterPlans = new ArrayList<TipsterPlan>();
    in.readList(tipsterPlans, getClass().getClassLoader());
    
    // The class's own class loader is passed so the Parcel can rebuild the RegEntry parcelables.
    sport = in.readParcelable(getClass().getClassLoader());
    category = in.readParcelable(getClass().getClassLoader());
    context = in.readParcelable(getClass().getClassLoader());
    eventName = in.readString();
    eventDate = Dates.read(in);
    publicationDate = Dates.read(in);
    type = in.readString();
    line = in.readString();
    
    // Like the plans list, the map must exist before readMap fills it; after a round trip prices
    // is always a map, even if it was null when written.
    prices = new HashMap<String, Double>();
    in.readMap(prices, getClass().getClassLoader());
    
    result = in.readString();
    profit = in.readDouble();
    preview = in.readString();
    analysis = in.readString();
    betOn = in.readString();
    odds = in.readString();
    betNotUnder = in.readString();
    stake = in.readInt();
    bookmaker = in.readString();
    
    bet = (Bet)in.readParcelable(getClass().getClassLoader());
    
    // The boolean travels as a byte: 1 means true, and any other value reads as false.
    canAccess = in.readByte() == 1;
      
  }
  
  public Tip() {
    
  }  
  
  /**
   * @see {@link Parcelable}
   */
  public int describeContents() {
    // 0 declares that the flattened Tip holds no file descriptors.
    return 0;
  }
  
  /**
   * @see {@link Parcelable}
   */
  public void writeToParcel(Parcel out, int flags) {
    
    // Write order is the contract that the Parcel constructor reads back; change both together.
    out.writeString(id);
    out.writeString(tipsterId);
    out.writeString(tipsterFullName);
    out.writeString(tipsterLevel);
    out.writeString(tipsterPhoto);
    out.writeList(tipsterPlans);
    out.writeParcelable(sport, flags);
    out.writeParcelable(category, flags);
    out.writeParcelable(context, flags);
    out.writeString(eventName);
    Dates.write(eventDate, out);
    Dates.write(publicationDate, out);
    out.writeString(type);
    out.writeString(line);
    out.writeMap(prices);
    out.writeString(result);
    out.writeDouble(profit);
    out.writeString(preview);
    out.writeString(analysis);
    out.writeString(betOn);
    out.writeString(odds);
    out.writeString(betNotUnder);
    out.writeInt(stake);
    out.writeString(bookmaker);
    out.writeParcelable(bet, flags);
    // Encodes canAccess as 1 or 0, matching the comparison with 1 in the Parcel constructor.
    out.writeByte((byte)(canAccess ? 1 : 0));
        
  }    
  
  /**
   * @see {@link Parcelable}
   */
  public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {
    // Required by Android to rebuild Tips, and arrays of them, from a Parcel; it delegates to the
    // Parcel constructor.
    public Tip createFromParcel(Parcel in) {
      return new Tip(in);
    }
    public Tip[] newArray(int size) {
      return new Tip[size];
    }
  };
   
  /**
   * @see {@link JsonConverter}
   */
  public static class Converter implements JsonConverter<Tip> {
    
    /**
     * Plans grouped by tipster id; this is built once in the constructor and read by every convert
     * call.
     */
    private Map<String, List<TipsterPlan>> plansMap;
    
    public Converter(List<TipsterPlan> plans) {
      
      // A null or empty list gives an immutable empty map, so later lookups return null and need
      // no null check on the map itself.
      if (plans == null || plans.isEmpty()) {
        plansMap = Collections.emptyMap();
      } else {
        plansMap = new HashMap<String, List<TipsterPlan>>();
        // Groups plans by tipster id, e.g. plans A and B for t1 and C for t2 give {t1: [A, B], t2:
        // [C]}; plans whose tipster id Strings.isNotEmpty rejects are left out of the map.
        for (TipsterPlan plan : plans) {
          if (Strings.isNotEmpty(plan.getTipsterId())) {
            List<TipsterPlan> tipsterPlans = plansMap.get(plan.getTipsterId());
            if (tipsterPlans == null) {
              tipsterPlans = new ArrayList<TipsterPlan>();
              plansMap.put(plan.getTipsterId(), tipsterPlans);
            }
            tipsterPlans.add(plan);
          }
        }
      }
      
    }
    
    public Tip convert(JsonObject jsonObject, it.fennozo.util.Factory<Tip> factory) {
     
      // The factory supplies the empty instance, so a subclass factory can change the concrete
      // type while loadJson still fills it.
      Tip instance = factory.newInstance();
      instance.loadJson(jsonObject);
      // Looked up after loadJson, because the tipster id only exists once the JSON is loaded.
      List<TipsterPlan> tipsterPlans = plansMap.get(instance.getTipsterId());
      if (tipsterPlans != null && !tipsterPlans.isEmpty()) {
        // Replico i dati aggiuntivi
        for (TipsterPlan tipsterPlan : tipsterPlans) {
          // The plan objects are the ones held in plansMap, so these setters change them for every
          // tip by the same tipster, and the last tip converted sets the values they keep.
          tipsterPlan.setTipsterFullName(instance.getTipsterFullName());
          tipsterPlan.setTipsterPhoto(instance.getTipsterPhoto());
          tipsterPlan.setTipsterLevel(instance.getTipsterLevel());          
        }
      }
      // Gets null when the tipster has no plans, and otherwise the same list instance that every
      // other tip by that tipster gets.
      instance.setTipsterPlans(tipsterPlans);
      
      return instance;
      
    }

    public List<Tip> convertList(JsonArray jsonArray, it.fennozo.util.Factory<Tip> factory) {
      
      // Sized to the whole array, although elements that are not JSON objects are skipped, so the
      // result can be shorter than the input.
      List<Tip> tips = new ArrayList<Tip>(jsonArray.size());
      for (JsonElement element : jsonArray) {
        if (element.isJsonObject()) {
          JsonObject tipJson = (JsonObject)element;
          Tip entry = convert(tipJson, factory);
          tips.add(entry);
        }
      }
      
      return tips;
      
    }
    
  }  
  
  /**
   * Crea una scommessa vuota.
   */
  public static class Factory implements it.fennozo.util.Factory<Tip> {
    
    public Tip newInstance() {
      return new Tip();
    }
    
  }
  
  /**
   * Carica da JSON.
   */
  public void loadJson(JsonObject tipJson) {
   
    // These keys are required: a missing key gives null from JsonObject.get and a JSON null cannot
    // be read as a string, so either one makes the load fail.
    id = tipJson.get("id").getAsString();    
    
    tipsterId = tipJson.get("tipster_id").getAsString();
    tipsterFullName = tipJson.get("scene_name").getAsString();
    tipsterLevel = tipJson.get("tipster_level").getAsString();
    tipsterPhoto = tipJson.get("photo").getAsString();    
    
    // A new RegEntry factory and converter are created on every load and used for sport, category
    // and context, each of which must be a JSON object.
    RegEntry.Factory factory = new RegEntry.Factory();
    RegEntry.Converter<RegEntry> converter = new RegEntry.Converter<RegEntry>();
    sport = converter.convert(tipJson.get("sport").getAsJsonObject(), factory);
    category = converter.convert(tipJson.get("category").getAsJsonObject(), factory);
    context = converter.convert(tipJson.get("context").getAsJsonObject(), factory);
    eventName = tipJson.get("match_name").getAsString();
    // Both dates use DATE_TIME_PATTERN, e.g. "2015-03-01 20:45:00"; publicationDate keeps its
    // previous value, null on a new Tip, when the key is absent or null.
    eventDate = Dates.parse(tipJson.get("firstevent_date").getAsString(), DATE_TIME_PATTERN);

    if (tipJson.has("publication_date") && !tipJson.get("publication_date").isJsonNull()) {
      publicationDate = Dates.parse(tipJson.get("publication_date").getAsString(), DATE_TIME_PATTERN);
    }    
    
    type = tipJson.get("type_of_bet").getAsString();
    
    if (tipJson.has("line") && !tipJson.get("line").isJsonNull()) {
      line = tipJson.get("line").getAsString();            
    }
    
    // This flag chooses which group of fields gets loaded; the fields of the other group keep
    // whatever values they had before.
    canAccess = tipJson.get("can_access").getAsBoolean();
    if (canAccess) {
      
      // ottengo i dati utilizzabili soltanto se l'utente ha accesso
      
      if (tipJson.has("result") && !tipJson.get("result").isJsonNull()) {
        result = tipJson.get("result").getAsString();
      }
      
      if (tipJson.has("profit") && !tipJson.get("profit").isJsonNull()) {
        profit = tipJson.get("profit").getAsDouble();
      }    
      
      
      // Inside the access branch these keys are required, unlike result, profit and
      // postmatch_comment, which may be absent or null.
      preview = tipJson.get("prematch_comment").getAsString();
      betOn = tipJson.get("selection_name").getAsString();
      odds = tipJson.get("odds").getAsString();
      betNotUnder = tipJson.get("no_bet_under").getAsString();
      stake = tipJson.get("stake").getAsInt();
      bookmaker = tipJson.get("bookmaker").getAsString();
      
      if (tipJson.has("postmatch_comment") && !tipJson.get("postmatch_comment").isJsonNull()) {
        analysis = tipJson.get("postmatch_comment").getAsString();
      }
      
      // Only the presence of place_bet is checked, and its value is then read as a JSON object.
      if (tipJson.has("place_bet")) {
        Bet.Factory betFactory = new Bet.Factory();
        Bet.Converter betConverter = new Bet.Converter();        
        bet = betConverter.convert(tipJson.get("place_bet").getAsJsonObject(), betFactory);
      }
      
    } else {
      
      // altrimenti dovrò memorizzare i prezzi per mostrare un'informazione di blocco acquisto
      
      prices = new HashMap<String, Double>();
      // Scans every key of the tip, so any currency the server sends is picked up without a fixed
      // list, e.g. "price_ttc_USD": 4.99 gives {"usd": 4.99}.
      Set<Entry<String, JsonElement>> entrySet = tipJson.entrySet();
      for (Entry<String, JsonElement> entry : entrySet) {
        String key = entry.getKey();
        if (key.startsWith(PRICE_PREFIX)) {
          String currencyId = key.substring(PRICE_PREFIX.length()).toLowerCase();
          // Every prefixed value must be numeric, because getAsDouble fails on anything else.
          double value = entry.getValue().getAsDouble();
          prices.put(currencyId, value);
        }
      }
      
    }    
    
  }  

  @Override
  public boolean intersectsWithProduct(Product product) {
    
    // Scommesse non intersecano mai con altri prodotti
    return false;
    
  }  
  
  /**
   * Implementazione del metodo <code>getProductClass()</code> dell'interfaccia {@link Product}.
   * @return La classe.
   */  
  @Override
  public String getProductClass() {
    return PRODUCT_CLASS;
  }
  
  /**
   * Implementazione del metodo <code>getPrice(String)</code> dell'interfaccia {@link Product}.
   * @param currencyCode Codice valuta
   * @return L'importo.
   */
  @Override
  public double getPrice(String currencyCode) {
    // Delegates to getPriceIn, which takes the currency code in any case.
    return getPriceIn(currencyCode);
  }
  
  @Override
  public String getDescription(Context context) {    
    // The text is a fixed string resource, so every Tip in the cart has the same description.
    return context.getString(R.string.single_tip);
  }    
  
  @Override
  public View renderProduct(
      View convertView, 
      User user, 
      List<Country> countries,
      FontsConfig fontsConfig, 
      Formatter formatter, 
      Context context) {
    // All cart-row drawing is left to TipCartItemRenderer, which receives this tip together with
    // the user, countries, fonts and formatter.
    return TipCartItemRenderer.render(this, convertView, user, countries, fontsConfig, formatter, context);
  }
  
  public double getStakeCoefficient() {
    // Floating division by 100.0 turns the integer stake into a fraction, e.g. stake 25 gives
    // 0.25; 100 gives 1.0.
    return stake / 100.0;
  }  
  
  /**
   * Restituisce il prezzo nella valuta indicata.
   * @param currencyCode Codice valuta.
   * @return Il prezzo.
   */
  public Double getPriceIn(String currencyCode) {    
    // The code is lowercased to match the lowercase keys stored by loadJson, so "EUR" and "eur"
    // find the same price; a currency that is not present gives null.
    return prices.get(currencyCode.toLowerCase());
  }
  
  @Override
  public boolean equals(Object o) {
    
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      Tip tip = (Tip)o;
      // Two tips are equal when their ids match, and only when both are exactly the same class; a
      // subclass instance never equals a plain Tip.
      return id.equals(tip.id);
    }    
   
  }
  
  @Override
  public int hashCode() {
    // Built from id alone, consistent with equals, so tips can be used in hash sets and maps keyed
    // by id.
    return id.hashCode();
  }  
  
  private String id;
  private String tipsterId;
  private String tipsterFullName;
  private String tipsterLevel;
  private String tipsterPhoto;  
  /**
   * Shared with other tips by the same tipster when set by the Converter; null when no plan
   * matched.
   */
  private List<TipsterPlan> tipsterPlans;  
  private RegEntry sport;
  private RegEntry category;
  private RegEntry context;
  private String eventName;
  private Date eventDate;
  private Date publicationDate;
  private String type;
  private String line;
  /**
   * Keys are lowercase currency codes; loadJson fills this only for tips without access.
   */
  private Map<String, Double> prices;
  private String result;
  private String preview;
  private double profit;
  private String analysis;
  private String betOn;
  private String odds;
  private String betNotUnder;
  /**
   * Integer stake; getStakeCoefficient gives it divided by 100.
   */
  private int stake;
  private String bookmaker;
  private Bet bet;
  /**
   * Decides in loadJson whether the pick details or the prices were read.
   */
  private boolean canAccess;
  
  /**
   * Ritorna l'IUD.
   */
  public String getId() {
    return id;
  }

  /**
   * Imposta l'IUD.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Ritorna l'IUD del tiposter.
   */
  public String getTipsterId() {
    return tipsterId;
  }

  /**
   * Imposta l'IUD del tipster.
   */
  public void setTipsterId(String tipsterId) {
    this.tipsterId = tipsterId;
  }

  /**
   * Ritoran il nome del tipster.
   */
  public String getTipsterFullName() {
    return tipsterFullName;
  }

  /**
   * Imposta il nome del tipster.
   */
  public void setTipsterFullName(String tipsterFullName) {
    this.tipsterFullName = tipsterFullName;
  }

  /**
   * Ritorna il livello del tipster.
   */
  public String getTipsterLevel() {
    return tipsterLevel;
  }

  /**
   * Imposta il livello del tipster.
   */
  public void setTipsterLevel(String tipsterLevel) {
    this.tipsterLevel = tipsterLevel;
  }

  /**
   * Ritorna la foto del tipster.
   */
  public String getTipsterPhoto() {
    return tipsterPhoto;
  }

  /**
   * Imposta la foto del tipster.
   */
  public void setTipsterPhoto(String tipsterPhoto) {
    this.tipsterPhoto = tipsterPhoto;
  }

  /**
   * Ritorna i piani del tipster.
   */
  public List<TipsterPlan> getTipsterPlans() {
    // May be null, and when set by the Converter the list is the same instance held for other tips
    // by this tipster, so changes to it affect them too.
    return tipsterPlans;
  }

  /**
   * Imposta i piani del tipster.
   */
  public void setTipsterPlans(List<TipsterPlan> tipsterPlans) {
    this.tipsterPlans = tipsterPlans;
  }

  /**
   * Ritorna lo sport.
   */
  public RegEntry getSport() {
    return sport;
  }

  /**
   * Imposta lo sport.
   */
  public void setSport(RegEntry sport) {
    this.sport = sport;
  }

  /**
   * Ritorna la categoria.
   */
  public RegEntry getCategory() {
    return category;
  }

  /**
   * Imposta la categoria.
   */
  public void setCategory(RegEntry category) {
    this.category = category;
  }

  /**
   * Ritorna il contesto.
   */
  public RegEntry getContext() {
    return context;
  }

  /**
   * Imposta il contesto.
   */
  public void setContext(RegEntry context) {
    this.context = context;
  }

  /**
   * Ritorna il nome dell'evento.
   */
  public String getEventName() {
    return eventName;
  }

  /**
   * Imposta il nome dell'evento.
   */
  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  /**
   * Ritorna la data dell'evento.
   */
  public Date getEventDate() {
    return eventDate;
  }

  /**
   * Imposta la data dell'evento.
   */
  public void setEventDate(Date eventDate) {
    this.eventDate = eventDate;
  }

  /**
   * Ritorna la data della pubblicazione.
   */
  public Date getPublicationDate() {
    // Null when the JSON had no publication_date or held null there.
    return publicationDate;
  }

  /**
   * Imposta la data della pubblicazione.
   */
  public void setPublicationDate(Date publicationDate) {
    this.publicationDate = publicationDate;
  }

  /**
   * Ritorna il tipo.
   */
  public String getType() {
    return type;
  }

  /**
   * Imposta il tipo.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Ritorna la linea.
   */
  public String getLine() {
    // Null when the JSON had no line or held null there.
    return line;
  }

  /**
   * Imposta la linea.
   */
  public void setLine(String line) {
    this.line = line;
  }

  /**
   * Ritorna i prezzi.
   */
  public Map<String, Double> getPrices() {
    // Returns the live map, not a copy; its keys are lowercase, so lookups should go through
    // getPriceIn.
    return prices;
  }

  /**
   * Imposta i prezzi.
   */
  public void setPrices(Map<String, Double> prices) {
    this.prices = prices;
  }

  /**
   * Ritorna il risultato.
   */
  public String getResult() {
    // Set only for tips loaded with access, and only when result is present and not null.
    return result;
  }

  /**
   * Imposta il risultato.
   */
  public void setResult(String result) {
    this.result = result;
  }

  /**
   * Ritorna il commento di preview.
   */
  public String getPreview() {
    return preview;
  }

  /**
   * Imposta il commento di preview.
   */
  public void setPreview(String preview) {
    this.preview = preview;
  }

  /**
   * Ritorna il profitto.
   */
  public double getProfit() {
    // Stays 0.0 when profit was absent or null, or when the tip was loaded without access.
    return profit;
  }

  /**
   * Imposta il profitto.
   */
  public void setProfit(double profit) {
    this.profit = profit;
  }

  /**
   * Ritorna il commento di analisi.
   */
  public String getAnalysis() {
    // Loaded only with access and only when postmatch_comment is present and not null.
    return analysis;
  }

  /**
   * Imposta il commento di analisi.
   */
  public void setAnalysis(String analysis) {
    this.analysis = analysis;
  }

  /**
   * Ritorna il lato della puntata.
   */
  public String getBetOn() {
    return betOn;
  }

  /**
   * Imposta il lato della puntata.
   */
  public void setBetOn(String betOn) {
    this.betOn = betOn;
  }

  /**
   * Ritorna la quota.
   */
  public String getOdds() {
    return odds;
  }

  /**
   * Imposta la quota.
   */
  public void setOdds(String odds) {
    this.odds = odds;
  }

  /**
   * Ritorna la quota minima.
   */
  public String getBetNotUnder() {
    return betNotUnder;
  }

  /**
   * Imposta la quota minima.
   */
  public void setBetNotUnder(String betNotUnder) {
    this.betNotUnder = betNotUnder;
  }

  /**
   * Ritorna la puntata.
   */
  public int getStake() {
    // The raw integer from the JSON stake key; it is 0 for tips loaded without access.
    return stake;
  }

  /**
   * imposta la puntata.
   */
  public void setStake(int stake) {
    this.stake = stake;
  }

  /**
   * Ritorna il bookmaker.
   */
  public String getBookmaker() {
    return bookmaker;
  }

  /**
   * Imposta il bookmaker.
   */
  public void setBookmaker(String bookmaker) {
    this.bookmaker = bookmaker;
  }

  /**
   * Ritorna la scommessa.
   */
  public Bet getBet() {
    // Set only when the tip was loaded with access and the JSON contained place_bet.
    return bet;
  }

  /**
   * Imposta la scommessa.
   */
  public void setBet(Bet bet) {
    this.bet = bet;
  }

  /**
   * Ritorna {@code true} se ha accesso.
   */
  public boolean isCanAccess() {
    // Tells which group of fields loadJson filled: pick details when true, prices when false.
    return canAccess;
  }

  /**
   * Imposta se può accedere.
   */
  public void setCanAccess(boolean canAccess) {
    this.canAccess = canAccess;
  }  
  
}
