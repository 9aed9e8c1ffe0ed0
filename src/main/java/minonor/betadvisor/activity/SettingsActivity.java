/*
 * Lets the signed-in user edit currency, time zone, odds format and the notification flag. Each
 * choice is held in a pending field until the update button sends it to the server. onCreate fills
 * the pending fields from the cached user and wires each text view to a picker dialog; the
 * picker's listener writes the field and redraws its text. Time zones arrive asynchronously and
 * are matched to the user's saved key once loaded. saveSettings checks the required choices and
 * calls setSettings with this activity as callback, and only onSuccess copies the pending values
 * into the user, stores it and closes the screen.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.TimeZone;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends SidebarActivity implements WSCallback<Void> {

  /**
   * Reported through getSidebarGroupPosition.
   */
  public static final int SIDEBAR_POSITION = 6;

  @InjectView(R.id.timezone_label) TextView timeZoneLabel;
  @InjectView(R.id.timezone_text) TextView timeZoneText;
  @InjectView(R.id.currency_label) TextView currencyLabel;
  @InjectView(R.id.currency_text) TextView currencyText;
  @InjectView(R.id.odds_format_label) TextView oddsFormatLabel;
  @InjectView(R.id.odds_format_text) TextView oddsFormatText;
  @InjectView(R.id.notifications_label) TextView notificationsLabel;
  @InjectView(R.id.notifications_switch) SwitchCompat notificationsSwitch;
  @InjectView(R.id.update) TextView updateButton;

  private User user;
  private List<TimeZone> timeZones;
  private List<Currency> currencies;
  private Map<String, String> oddsFormats;
  /**
   * Pending selections edited by the pickers and the switch. They stay apart from user until the
   * server confirms, so a failed update leaves the cached user unchanged.
   */
  private TimeZone timeZone;
  private Currency currency;
  private String oddsFormat;
  private boolean notificationsEnabled;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    user = betAdvisor.getUser();

    // Currency choices and the current currency come from the cached user, so the currency picker
    // works without waiting for a request.
    currencies = user.getCurrencies();
    currency = user.getCurrency();

    currencyLabel.setTypeface(fontsConfig.getContentFont());
    currencyText.setTypeface(fontsConfig.getContentFont());
    currencyText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectCurrency();
      }
    });
    refreshCurrency();

    // LinkedHashMap keeps insertion order, so the picker lists UK, EU, US in that order. Keys are
    // the codes sent to the server; values are the localized labels shown.
    oddsFormats = new LinkedHashMap<String, String>();
    oddsFormats.put("UK", getString(R.string.odds_format_uk));
    oddsFormats.put("EU", getString(R.string.odds_format_eu));
    oddsFormats.put("US", getString(R.string.odds_format_us));

    oddsFormat = user.getOddsFormat();

    oddsFormatLabel.setTypeface(fontsConfig.getContentFont());
    oddsFormatText.setTypeface(fontsConfig.getContentFont());
    oddsFormatText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectOddsFormat();
      }
    });
    refreshOddsFormat();

    timeZoneLabel.setTypeface(fontsConfig.getContentFont());
    timeZoneText.setTypeface(fontsConfig.getContentFont());
    timeZoneText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTimeZone();
      }
    });

    // Until this request returns, timeZones is null and selectTimeZone reports nothing to choose.
    // On failure an empty list is stored instead, so loadTimeZone can still iterate, the text
    // falls back to the select prompt, and saving stays blocked by the time-zone check.
    betAdvisor.getTimeZones(new Callback<List<TimeZone>>("Failed to get time zones") {
      @Override
      public void onSuccess(List<TimeZone> timeZones) {
        SettingsActivity.this.timeZones = timeZones;
        loadTimeZone();
      }

      @Override
      public void onFailure(WSError... errors) {
        super.onFailure(errors);

        SettingsActivity.this.timeZones = Collections.emptyList();
        loadTimeZone();
      }
    });

    notificationsEnabled = user.isNotificationsEnabled();

    notificationsLabel.setTypeface(fontsConfig.getContentFont());
    notificationsSwitch.setChecked(notificationsEnabled);
    notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the pending flag changes here; nothing is sent until the update button is pressed.
        notificationsEnabled = isChecked;
      }
    });

    updateButton.setTypeface(fontsConfig.getContentFont());
    updateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveSettings();
      }
    });
  }

  @Override
  public void onSuccess(Void nothing) {
    user.setCurrencyCode(currency.getCode());
    user.setTimezone(timeZone.getKey());
    user.setOddsFormat(oddsFormat);
    user.setNotificationsEnabled(notificationsEnabled);
    UserUtils.setUser(user, this);
    finish();
  }

  @Override
  public void onFailure(WSError... errors) {
    // The pending choices are kept, so the user can press update again without reselecting.
    processErrors("Failed to update settings", errors);
  }

  @Override
  public int getSidebarGroupPosition() {
    return SIDEBAR_POSITION;
  }

  @Override
  protected int getScreenNameResourceId() {
    return R.string.screen_name_settings;
  }

  private void selectCurrency() {
    if (currencies != null && !currencies.isEmpty()) {
      // Each currency maps to its code as display text, in the order of the user's list.
      Map<Currency, String> items = new LinkedHashMap<Currency, String>(currencies.size());
      for (Currency currency : currencies) {
        items.put(currency, currency.getCode());
      }
      SelectItemFragment<Currency> fragment = SelectItemFragment.getInstance(getString(R.string.select), items,
        new SelectItemFragment.OnSelectItemListener<Currency>() {
          @Override
          public void onSelectItem(Currency item) {
            currency = item;
            refreshCurrency();
          }
        });
      fragment.show(getSupportFragmentManager(), "currencies");
    } else {
      showMessage("No currencies to select from.");
    }
  }

  private void selectTimeZone() {
    if (timeZones != null && !timeZones.isEmpty()) {
      Map<TimeZone, String> items = new LinkedHashMap<TimeZone, String>(timeZones.size());
      for (TimeZone timeZone : timeZones) {
        items.put(timeZone, timeZone.getLabel());
      }
      SelectItemFragment<TimeZone> fragment = SelectItemFragment.getInstance(getString(R.string.select), items,
        new SelectItemFragment.OnSelectItemListener<TimeZone>() {
          @Override
          public void onSelectItem(TimeZone item) {
            timeZone = item;
            refreshTimeZone();
          }
        });
      fragment.show(getSupportFragmentManager(), "timeZones");
    } else {
      showMessage("No time zones to select from.");
    }
  }

  /**
   * The picker hands back a map key, for example "EU", which becomes oddsFormat; refreshOddsFormat
   * then shows the matching label.
   */
  private void selectOddsFormat() {
    if (oddsFormats != null && !oddsFormats.isEmpty()) {
      SelectItemFragment<String> fragment = SelectItemFragment.getInstance(getString(R.string.select), oddsFormats,
        new SelectItemFragment.OnSelectItemListener<String>() {
          @Override
          public void onSelectItem(String item) {
            oddsFormat = item;
            refreshOddsFormat();
          }
        });
      fragment.show(getSupportFragmentManager(), "oddsFormats");
    } else {
      showMessage("No odds format to select from.");
    }
  }

  /**
   * Matches the user's saved time-zone key against the loaded list. The loop does not stop at a
   * match, so if several entries share the key the last one wins. With no match, or an empty list
   * after a failed load, timeZone stays null and the prompt text is shown.
   */
  private void loadTimeZone() {
    timeZone = null;
    for (TimeZone timeZone : timeZones) {
      if (timeZone.getKey().equals(user.getTimezone())) {
        this.timeZone = timeZone;
      }
    }
    refreshTimeZone();
  }

  private void refreshCurrency() {
    if (currency != null) {
      currencyText.setText(currency.getCode());
    } else {
      currencyText.setText(R.string.select);
    }
  }

  /**
   * Shows the key of the chosen zone, while the picker lists the labels.
   */
  private void refreshTimeZone() {
    if (this.timeZone != null) {
      timeZoneText.setText(timeZone.getKey());
    } else {
      timeZoneText.setText(R.string.select);
    }
  }

  private void refreshOddsFormat() {
    // A null, empty or unrecognized code, for example one not among UK, EU and US, shows the
    // select prompt instead of a label.
    if (Strings.isNotEmpty(oddsFormat) && oddsFormats.containsKey(oddsFormat)) {
      oddsFormatText.setText(oddsFormats.get(oddsFormat));
    } else {
      oddsFormatText.setText(R.string.select);
    }
  }

  /**
   * Checks currency, then time zone, then odds format, and reports only the first missing one. The
   * request passes this activity as callback, so the result arrives in onSuccess or onFailure.
   */
  private void saveSettings() {
    if (currency == null) {
      showMessage("Currency is required.");
    } else if (timeZone == null) {
      showMessage("Time zone is required.");
    } else if (Strings.isEmpty(oddsFormat)) {
      showMessage("Odds format is required.");
    } else {
      betAdvisor.setSettings(currency.getCode(), oddsFormat, timeZone.getKey(), notificationsEnabled, this);
    }
  }

}
