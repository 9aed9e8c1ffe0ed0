/*
 * Requests one page of the tipsters of the week, signs it with a hash over page, session and time
 * using the user's secret, and routes the reply through onGetTipsters.
 */
package minonor.betadvisor.ws.tipster;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.client.Response;

import minonor.betadvisor.model.User;

public class GetTipstersOfTheWeekCall extends GetTipstersCall {

    public GetTipstersOfTheWeekCall(final int page, final Context context) {
        super(page, context);
    }


    @Override
    protected void executeAs(final User user) {


        final long time = currentTimeInSeconds();

        // LinkedHashMap keeps the insertion order page, session, time for the hash, and the same
        // time value goes into the request so that hash and query agree.
        Map<String, Object> hashParams = new LinkedHashMap<>();
        hashParams.put("page", page);
        hashParams.put("session", user.getSessionId());
        hashParams.put("time", time);

        String hash = calculateHash(TipsterService.URL_TIPSTERS_OF_THE_WEEK, hashParams, user.getSecret());


        tipsterService.getTipstersOfTheWeek(page, user.getSessionId(), time, hash, new Callback() {
            @Override
            public void success(final Response response, final Response response2) {

                onGetTipsters(user, response);
            }
        });
    }
}
