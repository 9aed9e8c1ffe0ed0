/*
 * Holds one user's credentials, session state, personal details, settings and cart as a
 * Serializable bean. The currency setting is kept as a code and matched against the user's
 * currency list on request. The cart is created on first access, so getCart never returns null.
 */
package minonor.betadvisor.model;

import it.fennozo.util.Strings;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user: credentials, session, personal data, settings and cart.
 * It is stored in the preferences by {@link minonor.betadvisor.util.UserUtils}.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -2291358478245014717L;

    private String username;
    private String password;
    private String authType;
    private String secret;
    private String sessionId;
    /**
     * This flag is kept separately from sessionId, so the id may still be set while the flag says
     * the session is expired.
     */
    private boolean sessionExpired;
    private String photo;

    private String firstName;
    private String lastName;
    private String address;
    private String zipCode;
    private String city;
    private String country;

    private String oddsFormat;
    /**
     * Resolved to a Currency by getCurrency, which matches it against each entry's code, not its
     * id.
     */
    private String currencyCode;
    private String timezone;
    private boolean notificationsEnabled;
    /**
     * These are the currencies the user may choose among; both lookups below return null while
     * this list is unset.
     */
    private List<Currency> currencies;

    /**
     * Stays null until getCart first runs, including after deserializing a user saved without a
     * cart.
     */
    private ShoppingCart cart;

    public User() {
    }

    /**
     * Returns the first and last name, or an empty string when neither is known.
     */
    public String getFullName() {
        return Strings.join(" ", firstName, lastName);
    }

    /**
     * Returns the currency of the user's settings, among the user's currencies.
     */
    public Currency getCurrency() {
        // This is a linear search, and the first entry whose code equals currencyCode wins, so
        // duplicate codes resolve to the earlier entry.
        if (currencies != null) {
            for (Currency currency : currencies) {
                if (currency.getCode().equals(currencyCode)) {
                    return currency;
                }
            }
        }
        // Null when the list is unset or no entry has the set code, for example code EUR with only
        // USD and GBP listed.
        return null;
    }

    /**
     * Returns the user's currency with the given id, or null.
     */
    public Currency getCurrencyById(String id) {
        if (currencies != null) {
            for (Currency currency : currencies) {
                // Matches on id, the same key Currency.equals uses; a null id argument matches
                // nothing.
                if (currency.getId().equals(id)) {
                    return currency;
                }
            }
        }
        return null;
    }

    public ShoppingCart getCart() {
        // Created here on first access so that callers can add items without a null check.
        if (cart == null) {
            cart = new ShoppingCart();
        }
        return cart;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOddsFormat() {
        return oddsFormat;
    }

    public void setOddsFormat(String oddsFormat) {
        this.oddsFormat = oddsFormat;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * A code missing from currencies makes getCurrency return null until the list or the code
     * changes.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    /**
     * The given list is stored as is, so later changes to it change what getCurrency and
     * getCurrencyById find.
     */
    public void setCurrencies(List<Currency> currencies) {
        this.currencies = currencies;
    }
}
