/*
 * Lets the user choose a time period, either one of four presets (one week, one month, six months,
 * one year) or a custom from/until date range, and returns it to the caller as a Period extra.
 * onCreate reads the incoming Period and the preset flag from the launching intent, checks the
 * matching radio button and shows any existing dates. selectPeriod turns the date pickers on or
 * off as the buttons change. apply builds the Period from the checked button or from the stored
 * dates and finishes with RESULT_OK. The from and until fields are written only through setFrom
 * and setUntil, which keep them in step with the picker labels.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.fennozo.util.Dates;

import java.util.Calendar;
import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Period;

@ContentView(R.layout.activity_filter_period)
public class FilterPeriodActivity extends ProtectedActivity {

    /**
     * Format pattern passed to Dates.format for the value shown on both date pickers.
     */
    private static final String DATE_PATTERN = "MMMM dd, yyyy";
    /**
     * Opaque ARGB colour for the placeholder prompt shown while a picker has no date.
     */
    private static final int COLOR_SELECT = 0xFF5FB5B0;
    /**
     * Opaque ARGB colour for a date that has been chosen.
     */
    private static final int COLOR_VALUE = 0xFF3E3E3E;

    /**
     * Key of the Period extra, used both for the initial value in the launching intent and for the
     * result intent built in apply.
     */
    public static final String EXTRA_PERIOD = "extra_period";
    /**
     * Boolean extra that defaults to true when absent; when false the preset group is hidden and
     * only a custom range can be chosen.
     */
    public static final String EXTRA_ENABLE_PRESETS = "extra_enable_presets";

    public static final int REQUEST_FILTER_PERIOD = 102;

    private boolean enablePresets;

    @InjectView(R.id.period)
    RadioGroup periodGroup;
    @InjectView(R.id.period_week)
    RadioButton weekButton;
    @InjectView(R.id.period_month)
    RadioButton monthButton;
    @InjectView(R.id.period_6_months)
    RadioButton months6Button;
    @InjectView(R.id.period_year)
    RadioButton yearButton;
    @InjectView(R.id.period_custom)
    RadioButton customButton;

    @InjectView(R.id.from_picker)
    TextView fromPicker;
    @InjectView(R.id.until_picker)
    TextView untilPicker;
    @InjectView(R.id.filter_apply)
    TextView applyButton;

    /**
     * Both stay null until a date is set, and apply refuses a custom range unless both are
     * non-null.
     */
    private Date from;
    private Date until;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts as null so that a missing intent is handled the same way as an intent with no
        // Period extra.
        Period period = null;
        Intent intent = getIntent();
        if (intent != null) {
            period = intent.getParcelableExtra(EXTRA_PERIOD);
            enablePresets = intent.getBooleanExtra(EXTRA_ENABLE_PRESETS, true);
        } else {
            enablePresets = true;
        }

        // An incoming period always has its dates shown on the pickers, even when it is a preset,
        // so switching to custom starts from those dates.
        if (period != null) {
            setFrom(period.getFrom());
            setUntil(period.getUntil());
            // A preset is restored only when presets are enabled and the period has an interval;
            // an interval that matches none of the four field/value pairs leaves every button
            // unchecked.
            if (enablePresets && period.getInterval() != null) {

                int field = period.getInterval().getField();
                int value = period.getInterval().getValue();
                // For example, field WEEK_OF_YEAR with value 1 checks the week button, and field
                // MONTH with value 6 checks the six-months button.
                if (field == Calendar.WEEK_OF_YEAR && value == 1) {
                    weekButton.setChecked(true);
                } else if (field == Calendar.MONTH && value == 1) {
                    monthButton.setChecked(true);
                } else if (field == Calendar.MONTH && value == 6) {
                    months6Button.setChecked(true);
                } else if (field == Calendar.YEAR && value == 1) {
                    yearButton.setChecked(true);
                }
                setPickersEnabled(false);

            } else {
                // Reached for a fixed date range, or whenever presets are disabled, so the custom
                // button is checked and the pickers are editable.
                customButton.setChecked(true);
                setPickersEnabled(true);
            }

        } else {
            // With no incoming period, both pickers show the select-date prompt in COLOR_SELECT.
            setFrom(null);
            setUntil(null);
            if (enablePresets) {
                // The one-week preset is the default choice when presets are available.
                weekButton.setChecked(true);
                setPickersEnabled(false);
            } else {
                setPickersEnabled(true);
            }
        }

        // GONE rather than INVISIBLE, so the hidden group takes up no layout space.
        periodGroup.setVisibility(enablePresets ? View.VISIBLE : View.GONE);


        // One listener is shared by all five radio buttons and forwards the clicked view to
        // selectPeriod.
        View.OnClickListener periodClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(v);
            }
        };

        weekButton.setTypeface(fontsConfig.getContentFont());
        weekButton.setOnClickListener(periodClickListener);

        monthButton.setTypeface(fontsConfig.getContentFont());
        monthButton.setOnClickListener(periodClickListener);

        months6Button.setTypeface(fontsConfig.getContentFont());
        months6Button.setOnClickListener(periodClickListener);

        yearButton.setTypeface(fontsConfig.getContentFont());
        yearButton.setOnClickListener(periodClickListener);

        customButton.setTypeface(fontsConfig.getContentFont());
        customButton.setOnClickListener(periodClickListener);


        fromPicker.setTypeface(fontsConfig.getContentFont());
        fromPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current from date, and the pick goes through setFrom so
                // the field and its label change together.
                DialogFragment fragment = DatePickerFragment.getInstance(from, new DatePickerFragment.OnPickListener() {
                    @Override
                    public void onPick(Date date) {
                        setFrom(date);
                    }
                });
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        untilPicker.setTypeface(fontsConfig.getContentFont());
        untilPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the from picker. Both dialogs use the same fragment tag.
                DialogFragment fragment = DatePickerFragment.getInstance(until, new DatePickerFragment.OnPickListener() {
                    @Override
                    public void onPick(Date date) {
                        setUntil(date);
                    }
                });
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        applyButton.setTypeface(fontsConfig.getContentFont());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });

    }

    /**
     * Acts only when the clicked button ends up checked. The custom button enables both pickers,
     * and any other button disables them.
     */
    public void selectPeriod(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        if (checked) {

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.period_custom:
                    setPickersEnabled(true);
                    break;
                default:
                    setPickersEnabled(false);
                    break;
            }
        }
    }

    /**
     * Preset buttons build an interval Period labelled with its string resource. Otherwise the
     * stored dates must both be set, and from must be strictly before until. On a validation
     * message the period stays null and the activity stays open. For example, from and until on
     * the same day fails before() and shows the wrong-order message.
     */
    public void apply() {

        Period period = null;

        int periodId = periodGroup.getCheckedRadioButtonId();
        switch (periodId) {
            case R.id.period_week:
                period = new Period(getString(R.string.filter_period_week), Calendar.WEEK_OF_YEAR, 1);
                break;
            case R.id.period_month:
                period = new Period(getString(R.string.filter_period_month), Calendar.MONTH, 1);
                break;
            case R.id.period_6_months:
                period = new Period(getString(R.string.filter_period_6_months), Calendar.MONTH, 6);
                break;
            case R.id.period_year:
                period = new Period(getString(R.string.filter_period_year), Calendar.YEAR, 1);
                break;
            // Covers the custom button and also -1, which getCheckedRadioButtonId returns when no
            // button is checked.
            default:
                if (from == null || until == null) {
                    showMessage(R.string.filter_period_date_missing);
                    break;
                } else if (from.before(until)) {
                    period = new Period(from, until);
                } else {
                    showMessage(R.string.filter_period_date_wrong_order);
                    break;
                }

        }

        // Returns a result and finishes only when a period was actually built.
        if (period != null) {
            Intent intent = new Intent();
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra(EXTRA_PERIOD, (Parcelable) period);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_period_filter;
    }

    /**
     * The two pickers are always enabled or disabled together.
     */
    private void setPickersEnabled(boolean enabled) {
        fromPicker.setEnabled(enabled);
        untilPicker.setEnabled(enabled);
    }

    /**
     * Stores the date and rebuilds the label as the label, a blank line, then the value. The spans
     * start at label length + 2 so that they skip the two newlines. For example, a 4-character
     * label puts the 1.2× size, bold and colour spans on characters 6 to the end. A null date
     * shows the prompt in COLOR_SELECT instead.
     */
    private void setFrom(Date from) {
        this.from = from;
        String fromLabel = getString(R.string.filter_period_from);
        String fromValue = null;
        int fromColor = 0;
        if (from != null) {
            fromValue = Dates.format(from, DATE_PATTERN);
            fromColor = COLOR_VALUE;
        } else {
            fromValue = getString(R.string.filter_period_select_date);
            fromColor = COLOR_SELECT;
        }
        SpannableString fromText = new SpannableString(fromLabel + "\n\n" + fromValue);
        fromText.setSpan(new RelativeSizeSpan(1.2f), fromLabel.length() + 2, fromText.length(), 0);
        fromText.setSpan(new StyleSpan(Typeface.BOLD), fromLabel.length() + 2, fromText.length(), 0);
        fromText.setSpan(new ForegroundColorSpan(fromColor), fromLabel.length() + 2, fromText.length(), 0);
        fromPicker.setText(fromText);
    }

    /**
     * Same layout and spans as setFrom, applied to the until picker.
     */
    private void setUntil(Date until) {
        this.until = until;
        String untilLabel = getString(R.string.filter_period_until);
        String untilValue = null;
        int untilColor = 0;
        if (until != null) {
            untilValue = Dates.format(until, DATE_PATTERN);
            untilColor = COLOR_VALUE;
        } else {
            untilValue = getString(R.string.filter_period_select_date);
            untilColor = COLOR_SELECT;
        }
        SpannableString untilText = new SpannableString(untilLabel + "\n\n" + untilValue);
        untilText.setSpan(new RelativeSizeSpan(1.2f), untilLabel.length() + 2, untilText.length(), 0);
        untilText.setSpan(new StyleSpan(Typeface.BOLD), untilLabel.length() + 2, untilText.length(), 0);
        untilText.setSpan(new ForegroundColorSpan(untilColor), untilLabel.length() + 2, untilText.length(), 0);
        untilPicker.setText(untilText);
    }

}
