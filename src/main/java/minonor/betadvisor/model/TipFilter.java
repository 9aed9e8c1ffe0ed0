package minonor.betadvisor.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import it.fennozo.util.Dates;
import it.fennozo.util.Preferences;

import java.io.Serializable;
import java.util.Date;

/**
 * Filtro di ricerca per le tips.
 */
public class TipFilter implements Parcelable, Serializable {
  
  public static final String STATE_PENDING = "pending";  
  
  public static final String STATE_LAST = "last";
  
  public static final String STATE_ACTIVE = "active";
  
  /**
   * Costruttore per la ricostruzione da un Parcel durante il custom marshalling.
   */
  public TipFilter(Parcel in) {
    
    // Fields are read in exactly the order writeToParcel writes them; reordering or adding a field
    // on only one side misaligns every later read.
    state = in.readString();
    sport = in.readParcelable(getClass().getClassLoader());
    tipsterId = in.readString();    
    eventDate = Dates.read(in);
    period = in.readParcelable(getClass().getClassLoader());
    // Only byte 1 restores true; any other value gives false.
    enablePeriodPresets = in.readByte() == 1;
   
  }  
  
  /**
   * Leaves every field null except enablePeriodPresets, which starts as true.
   */
  public TipFilter() {
    
  }
   
  /**
   * Changing this value makes serialized forms stored under the old value unreadable by Java
   * deserialization.
   */
  private static final long serialVersionUID = -3462314700252609633L;
  
  private boolean enablePeriodPresets = true;
  private String state;  
  private RegEntry sport;  
  private String tipsterId;
  private Date eventDate;
  private Period period;
  
  /**
   * Ritorna lo stato.
   */
  public String getState() {
    return state;
  }

  /**
   * Imposta lo stato.
   */
  public void setState(String state) {
    this.state = state;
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
   * Ritorna l'id del tipster.
   */
  public String getTipsterId() {
    return tipsterId;
  }

  /**
   * Imposta l'id del tipster.
   */
  public void setTipsterId(String tipsterId) {
    this.tipsterId = tipsterId;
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
   * Ritorna il periodo.
   */
  public Period getPeriod() {
    return period;
  }

  /**
   * Imposta il periodo.
   */
  public void setPeriod(Period period) {
    this.period = period;
  }  
  
  /**
   * Ritorna {@code true} se i preset di periodo sono abilitati.
   */
  public boolean isEnablePeriodPresets() {
    return enablePeriodPresets;
  }  

  /**
   * Imposta se i preset di periodo sono abilitati.
   */
  public void setEnablePeriodPresets(boolean enablePeriodPresets) {
    this.enablePeriodPresets = enablePeriodPresets;
  }

  /**
   * Costruisce il filtro a partire dal contenuto della preferenza con il nome indicato.
   * @param preferences Preferenze.
   * @param name Nome della preferenza.
   */
  public static TipFilter fromPreference(SharedPreferences preferences, String name) {
    
    // Null is passed as the default value for the preference.
    return Preferences.getSerializable(name, null, preferences);
    
  }  
  
  /**
   * Persiste il filtro nella preferenza con il nome indicato.
   * @param preferences Preferenze.   
   * @param name Nome della preferenza nella quale persistere il contenuto.
   */  
  public void persist(SharedPreferences preferences, String name) {
    Preferences.setSerializable(name, this, preferences);
  }
  
  /**
   * @see {@link Parcelable}.
   */
  public int describeContents() {
    return 0;
  }
  
  /**
   * Reset del filtro.
   */
  public void reset() {
    
    // Clears only sport, eventDate and period; state, tipsterId and enablePeriodPresets keep their
    // values.
    sport = null;
    eventDate = null;
    period = null;
    
  }  
  
  /**
   * @see {@link Parcelable}.
   */
  public void writeToParcel(Parcel out, int flags) {
    
    // The write order must match the read order in TipFilter(Parcel).
    out.writeString(state);
    out.writeParcelable(sport, flags);
    out.writeString(tipsterId);
    Dates.write(eventDate, out);
    out.writeParcelable(period, flags);
    // The boolean is written as one byte, 1 for true and 0 for false, to match the read in
    // TipFilter(Parcel).
    out.writeByte((byte)(enablePeriodPresets ? 1 : 0));
    
  }
  
  /**
   * @see {@link Parcelable}
   */
  public static final Parcelable.Creator<TipFilter> CREATOR = new Parcelable.Creator<TipFilter>() {
    public TipFilter createFromParcel(Parcel in) {
      return new TipFilter(in);
    }
    public TipFilter[] newArray(int size) {
      return new TipFilter[size];
    }
  };  
   
}
