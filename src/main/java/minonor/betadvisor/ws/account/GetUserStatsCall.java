/*
 * Requests the user's statistics, optionally limited to a date range. executeAs builds one ordered
 * parameter map from the optional period, the session id and the time. It hashes that map with the
 * user's secret and sends the same map as the query. The response's data object is then converted
 * into UserStats. The period must be set through setPeriod before the call executes.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import it.fennozo.util.Dates;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Period;
import minonor.betadvisor.model.User;
import minonor.betadvisor.model.UserStats;
import minonor.betadvisor.ws.ProtectedCall;

public class GetUserStatsCall extends ProtectedCall<UserStats> {
    @Inject AccountService accountService;

    /**
     * Null means no date filter; AccountClientImpl sets this field just before calling execute().
     */
    private Period period;

    public GetUserStatsCall(final Context context) {
        super(context);
    }

    @Override
    protected void executeAs(final User user) {
        final long time = currentTimeInSeconds();
        final Map<String,Object> parameters = new LinkedHashMap<>();
        // Only the first parameter key carries the "&" prefix
        String prefix = "&";

        // Trace: with both from and until set, the keys are &filter_date_from, filter_date_to,
        // session and time. With no period, they are &session and time.
        if (period != null) {
            final Date from = period.getFrom();
            final Date until = period.getUntil();

            if (from != null) {
                // Dates are sent as the day only, yyyy-MM-dd, unlike the date-time format used for
                // tips.
                parameters.put(prefix + "filter_date_from", Dates.format(from, "yyyy-MM-dd"));
                prefix = "";
            }

            if (until != null) {
                parameters.put(prefix + "filter_date_to", Dates.format(until, "yyyy-MM-dd"));
                prefix = "";
            }
        }

        parameters.put(prefix + "session", user.getSessionId());
        parameters.put("time", time);
        final String hash = calculateHash(AccountService.URL_STATS, parameters, user.getSecret());
        // The map passed here is the one that was hashed, so the query keys and the hash inputs
        // are identical.
        accountService.getStats(parameters, hash, new Callback() {
            @Override
            public void success(final Response response, final Response response2) {
                onGetStats(response);
            }
        });
    }

    private void onGetStats(final Response response) {
        processResponse(response, new ResponseProcessor() {
            @Override
            public void process(final JsonObject body) {
                final JsonObject data = body.get("data").getAsJsonObject();
                final UserStats.Factory factory = new UserStats.Factory();
                final UserStats.Converter converter = new UserStats.Converter();
                final UserStats stats = converter.convert(data, factory);
                onSuccess(stats);
            }
        });
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(final Period period) {
        this.period = period;
    }
}
