/*
 * Lets the user place a bet on a tip. The tip and an optional bankroll come in as intent extras,
 * and the currency comes from the logged-in user. The odds, stake and bookmaker fields are filled
 * with defaults, and the bookmaker list for the tip's sport loads asynchronously. Confirm
 * validates the form and calls placeBet with this activity as the callback. On success the
 * returned Bet goes back to the caller in the result intent and the screen closes.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Bet;
import minonor.betadvisor.model.Bookmaker;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.Tip;
import minonor.betadvisor.model.User;

@ContentView(value = R.layout.activity_bet)
public class BetActivity extends ProtectedActivity implements WSCallback<Bet> {

    /**
     * These are the intent keys. The caller supplies a Tip and may supply a Bankroll, and
     * EXTRA_BET carries the placed Bet back in the result intent.
     */
    public static final String EXTRA_BANKROLL = "extra_bankroll";
    public static final String EXTRA_TIP = "extra_tip";

    public static final String EXTRA_BET = "extra_bet";

    private Tip tip;
    private Bankroll bankroll;

    private Currency currency;
    /**
     * Null until getBookmakers answers, and empty after a failed request; while it is null or
     * empty, taps on the bookmaker field do nothing.
     */
    private List<Bookmaker> bookmakers;

    /**
     * The bookmaker chosen for the bet; null means none, and validateBet refuses that.
     */
    private Bookmaker bookmaker;

    @InjectView(R.id.odds_label)
    TextView oddsLabel;
    @InjectView(R.id.odds_value)
    EditText oddsValue;

    @InjectView(R.id.not_under)
    TextView notUnderText;

    @InjectView(R.id.stake_label)
    TextView stakeLabel;
    @InjectView(R.id.stake_value)
    EditText stakeValue;
    @InjectView(R.id.stake_currency)
    TextView stakeCurrency;

    @InjectView(R.id.bookmaker_label)
    TextView bookmakerLabel;
    @InjectView(R.id.bookmaker_value)
    TextView bookmakerValue;

    @InjectView(R.id.reset)
    TextView resetButton;

    @InjectView(R.id.confirm)
    TextView confirmButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The tip is read below for odds, stake coefficient, sport and bookmaker name with no null
        // check, so the caller must provide it; the bankroll may be absent.
        tip = getIntent().getParcelableExtra(EXTRA_TIP);
        bankroll = getIntent().getParcelableExtra(EXTRA_BANKROLL);
        
        User user = betAdvisor.getUser();
        currency = user.getCurrency();
        
        oddsLabel.setTypeface(fontsConfig.getContentFont());
        oddsValue.setTypeface(fontsConfig.getContentFont());
        
        notUnderText.setTypeface(fontsConfig.getTitleFont());
        notUnderText.setText(getString(R.string.bet_not_under) + " " + tip.getBetNotUnder());
        
        stakeLabel.setTypeface(fontsConfig.getContentFont());
        stakeValue.setTypeface(fontsConfig.getContentFont());
        stakeCurrency.setTypeface(fontsConfig.getContentFont());
        stakeCurrency.setText(currency.getSymbol());
        
        bookmakerLabel.setTypeface(fontsConfig.getContentFont());
        bookmakerValue.setTypeface(fontsConfig.getContentFont());
        bookmakerValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only once a non-empty list has arrived, and a choice there
                // replaces the default taken from the tip.
                if (bookmakers != null && !bookmakers.isEmpty()) {
                    SelectBookmakerFragment fragment = SelectBookmakerFragment.getInstance(bookmakers, new SelectBookmakerFragment.OnSelectListener() {
                        @Override
                        public void onSelect(Bookmaker option) {
                            bookmaker = option;
                            refreshBookmaker();
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "bookmaker_select");
                }
            }
            
        });
        
        resetButton.setTypeface(fontsConfig.getContentFont());
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        
        confirmButton.setTypeface(fontsConfig.getContentFont());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateBet has already confirmed the stake parses. The odds are sent as raw
                // text, the currency id comes from the user profile, and true is passed as given.
                if (validateBet()) {
                    betAdvisor.placeBet(tip.getId(),
                            Double.parseDouble(stakeValue.getText().toString()),
                            oddsValue.getText().toString(),
                            currency.getId(),
                            bookmaker.getId(),
                            true,
                            BetActivity.this);
                }
            }
        });
        
        // This request is asynchronous, so reset() below first sees bookmakers as null and shows
        // the placeholder; onSuccess then calls resetBookmaker to preselect the tip's bookmaker.
        betAdvisor.getBookmakers(tip.getSport().getId(), new Callback<List<Bookmaker>>("Failed to get bookmakers") {
            @Override
            public void onSuccess(List<Bookmaker> bookmakers) {
                BetActivity.this.bookmakers = bookmakers;
                resetBookmaker();
            }
            
            @Override
            public void onFailure(WSError... errors) {
                super.onFailure(errors);
                // An empty list rather than null, so the field stays on the placeholder and taps
                // on it do nothing.
                bookmakers = Collections.emptyList();
                refreshBookmaker();
            }
        });

        reset();
    }
    
    /**
     * Restores every field from the tip. The reset button also calls it, so it discards the user's
     * edits.
     */
    private void reset() {
        oddsValue.setText(tip.getOdds());
        
        if (bankroll != null) {
            Double coefficient = tip.getStakeCoefficient();
            // The suggested stake is the bankroll value times the tip's coefficient, e.g. 1000 ×
            // 0.02 = 20, formatted by formatter. Without a bankroll the stake is left blank.
            double stake = bankroll.getValue() * coefficient.doubleValue();
            stakeValue.setText(formatter.formatStake(stake));
            
        } else {
            stakeValue.setText("");
        }
        
        resetBookmaker();
    }
    
    /**
     * Compares each loaded bookmaker's name with the tip's bookmaker name, ignoring case. The
     * first match wins, and no match leaves bookmaker null and the placeholder shown.
     */
    private void resetBookmaker() {
        bookmaker = null;
        
        if (bookmakers != null && !bookmakers.isEmpty()) {
            for (Bookmaker bookmaker : bookmakers) {
                if (bookmaker.getName().equalsIgnoreCase(tip.getBookmaker())) {
                    this.bookmaker = bookmaker;
                    break;
                }
            }
        }
        
        refreshBookmaker();
    }
    
    private void refreshBookmaker() {
        if (bookmaker != null) {
            bookmakerValue.setText(bookmaker.getName());
        } else {
            bookmakerValue.setText(R.string.select);
        }
    }
    
    /**
     * Checks, in order, that odds are present, stake is present, stake is numeric, stake is
     * positive and a bookmaker is chosen, and shows only the first failure. Odds are checked only
     * for emptiness. For example, a stake of "0" gives "Stake must be positive." and "abc" gives
     * "Stake is invalid.".
     */
    private boolean validateBet() {
        boolean valid = false;
        
        String oddsStr = oddsValue.getText().toString();
        if (Strings.isEmpty(oddsStr)) {
            showMessage("Odds are required.");
        } else {
            String stakeStr = stakeValue.getText().toString();
            if (Strings.isEmpty(stakeStr)) {
                showMessage("Stake is required.");
            } else {
                try {
                    if (!(Double.parseDouble(stakeStr) <= 0)) {
                        if (bookmaker == null) {
                            showMessage("You must select a bookmaker.");
                        } else {
                            valid = true;
                        }
                        
                    } else {
                        showMessage("Stake must be positive.");
                    }
                } catch (NumberFormatException e) {
                    showMessage("Stake is invalid.");
                }
            }
        }
        
        return valid;
    }

    @Override
    public void onSuccess(Bet bet) {
        // The name is set on the Bet from the bookmaker selected in this screen before the Bet is
        // handed back.
        if (bookmaker != null) {
            bet.setBookmakerName(bookmaker.getName());
        }
        
        Intent intent = new Intent();
        // The cast selects the Parcelable overload of putExtra; the caller reads the Bet back
        // under EXTRA_BET.
        intent.putExtra(EXTRA_BET, (Parcelable) bet);
        setResult(RESULT_OK, intent);
        
        finish();
    }

    @Override
    public void onFailure(WSError... errors) {
        processErrors("Failed to place a bet", errors);
    }
    
    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_bet;
    }
    
}
