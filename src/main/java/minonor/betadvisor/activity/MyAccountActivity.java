/*
 * Lets the signed-in user edit their personal data. onCreate fills each field from the cached user
 * and starts an asynchronous fetch of the country list that the country picker needs. The update
 * button runs validate and sends the values through betAdvisor.setPersonalData. Only after the
 * server reports success are the values copied into the cached user, saved with UserUtils.setUser,
 * and the screen closed. The countries field is shared between the fetch callback and the country
 * click listener: it is null until the fetch ends and empty after a failure, and in both cases the
 * picker does not open.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.Country;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

@ContentView(R.layout.activity_my_account)
public class MyAccountActivity extends ProtectedActivity {

    @InjectView(R.id.firstname_label)
    TextView firstnameLabel;
    @InjectView(R.id.firstname_text)
    EditText firstnameText;
    @InjectView(R.id.lastname_label)
    TextView lastnameLabel;
    @InjectView(R.id.lastname_text)
    EditText lastnameText;
    @InjectView(R.id.address_label)
    TextView addressLabel;
    @InjectView(R.id.address_text)
    EditText addressText;
    @InjectView(R.id.zipcode_label)
    TextView zipcodeLabel;
    @InjectView(R.id.zipcode_text)
    EditText zipcodeText;
    @InjectView(R.id.country_label)
    TextView countryLabel;
    @InjectView(R.id.country_text)
    TextView countryText;
    @InjectView(R.id.city_label)
    TextView cityLabel;
    @InjectView(R.id.city_text)
    EditText cityText;
    @InjectView(R.id.update)
    TextView updateButton;

    /**
     * Loaded once in onCreate and changed only inside the success callback of setPersonalData, so
     * a failed update leaves the cached user as it was.
     */
    private User user;
    /**
     * Written by the getCountryEntries callback and read by the country click listener; it is null
     * while the request is pending.
     */
    private List<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user must be present here, because every field below dereferences it without a
        // check.
        user = UserUtils.getUser(this);

        firstnameLabel.setTypeface(fontsConfig.getContentFont());

        firstnameText.setTypeface(fontsConfig.getContentFont());
        firstnameText.setText(Strings.nvl(user.getFirstName()));

        lastnameLabel.setTypeface(fontsConfig.getContentFont());

        lastnameText.setTypeface(fontsConfig.getContentFont());
        lastnameText.setText(Strings.nvl(user.getLastName()));

        addressLabel.setTypeface(fontsConfig.getContentFont());

        addressText.setTypeface(fontsConfig.getContentFont());
        addressText.setText(Strings.nvl(user.getAddress()));

        zipcodeLabel.setTypeface(fontsConfig.getContentFont());

        zipcodeText.setTypeface(fontsConfig.getContentFont());
        zipcodeText.setText(Strings.nvl(user.getZipCode()));

        countryLabel.setTypeface(fontsConfig.getContentFont());

        countryText.setTypeface(fontsConfig.getContentFont());
        countryText.setText(Strings.nvl(user.getCountry()));
        // The field stays a TextView rather than an EditText, so the country changes only through
        // this picker. The picker writes the country code, which is what gets submitted.
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the list arrives, or after the fetch failed, is ignored without any
                // message.
                if (countries != null && !countries.isEmpty()) {
                    final SelectCountryFragment fragment = SelectCountryFragment.getInstance(countries, new SelectCountryFragment.OnSelectListener() {
                        @Override
                        public void onSelect(Country option) {
                            countryText.setText(option.getCode());
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "country_select");
                }
            }
        });

        cityLabel.setTypeface(fontsConfig.getContentFont());

        cityText.setTypeface(fontsConfig.getContentFont());
        cityText.setText(Strings.nvl(user.getCity()));

        updateButton.setTypeface(fontsConfig.getContentFont());
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate has already shown a message for the first empty field when it returns
                // false, so nothing more is needed here.
                if (validate()) {
                    // The texts are read once into final locals, so the success callback stores
                    // exactly the values that were sent, even if the user edits the fields while
                    // the request is running.
                    final String firstName = firstnameText.getText().toString();
                    final String lastName = lastnameText.getText().toString();
                    final String address = addressText.getText().toString();
                    final String zipCode = zipcodeText.getText().toString();
                    final String country = countryText.getText().toString();
                    final String city = cityText.getText().toString();

                    betAdvisor.setPersonalData(firstName, lastName, address, zipCode, city, country, new Callback<Boolean>("Failed to set personal data") {
                        @Override
                        public void onSuccess(Boolean result) {
                            user.setFirstName(firstName);
                            user.setLastName(lastName);
                            user.setAddress(address);
                            user.setZipCode(zipCode);
                            user.setCountry(country);
                            user.setCity(city);
                            // The updated user is persisted before finish(), so the screen that
                            // resumes next reads the new data.
                            UserUtils.setUser(user, MyAccountActivity.this);

                            finish();
                        }
                    });
                }
            }
        });

        betAdvisor.getCountryEntries(new Callback<List<Country>>("Failed to get countries") {
            @Override
            public void onSuccess(List<Country> countries) {
                MyAccountActivity.this.countries = countries;
                // A user with no stored country sees the localized "select" placeholder instead.
                // validate rejects that text, so the placeholder can never be submitted as a
                // country.
                if (Strings.isEmpty(user.getCountry())) {
                    countryText.setText(R.string.select);
                }
            }

            @Override
            public void onFailure(WSError... errors) {
                super.onFailure(errors);
                // An empty list marks the fetch as finished while keeping the picker disabled,
                // exactly as null does.
                MyAccountActivity.this.countries = Collections.emptyList();
            }
        });
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_my_account;
    }


    /**
     * Checks the fields in screen order: first name, last name, address, zip code, country, city.
     * It stops at the first empty one, shows a single message and returns false. For example, with
     * the first name filled and the last name empty, only "Last name is required." appears and the
     * address is never read. It returns true only when all six fields pass.
     */
    private boolean validate() {
        final String firstName = firstnameText.getText().toString();
        if (Strings.isEmpty(firstName)) {
            showMessage("First name is required.");
        } else {
            final String lastName = lastnameText.getText().toString();
            if (Strings.isEmpty(lastName)) {
                showMessage("Last name is required.");
            } else {
                final String address = addressText.getText().toString();
                if (Strings.isEmpty(address)) {
                    showMessage("Address is required.");
                } else {
                    final String zipCode = zipcodeText.getText().toString();
                    if (Strings.isEmpty(zipCode)) {
                        showMessage("Zip code is required.");
                    } else {
                        final String country = countryText.getText().toString();
                        // The placeholder comparison is needed because the countries callback may
                        // have filled this field with the "select" string rather than a real
                        // country.
                        if (Strings.isEmpty(country) || country.equals(getString(R.string.select))) {
                            showMessage("Country is required.");
                        } else {
                            final String city = cityText.getText().toString();
                            if (Strings.isEmpty(city)) {
                                showMessage("City is required.");
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
