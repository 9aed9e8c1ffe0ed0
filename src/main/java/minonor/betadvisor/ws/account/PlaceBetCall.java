/*
 * Places a bet on a tip for the signed-in user. executeAs computes a hash over the stake, odds,
 * currency, bookmaker and enabled flag plus the session and time, then sends the same values
 * through placeBet. onGetBet takes the data.place_bet object from the response and turns it into a
 * Bet with Bet.Converter and Bet.Factory.
 */
package minonor.betadvisor.ws.account;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.client.Response;

import minonor.betadvisor.model.Bet;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.ProtectedCall;

public class PlaceBetCall extends ProtectedCall<Bet> {
	/**
	 * Goes into the hash input under "bet_id".
	 */
	private final String tipId;
	private final double stake;
	private final String odds;
	private final String currencyId;
	private final String bookmakerId;
	private final boolean enabled;

	@Inject
	AccountService accountService;

	public PlaceBetCall(final String tipId, final double stake, final String odds, final String currencyId,
			final String bookmakerId, final boolean enabled, final Context context) {
		super(context);
		this.tipId = tipId;
		this.stake = stake;
		this.odds = odds;
		this.currencyId = currencyId;
		this.bookmakerId = bookmakerId;
		this.enabled = enabled;
	}

	@Override
	protected void executeAs(final User user) {
		final long time = currentTimeInSeconds();
		// The flag is reduced to a byte 1 or 0 once, and that single value is used in both the
		// hash input and the request.
		final byte enabledByte = (byte) (this.enabled ? 1 : 0);
		// The keys are inserted in alphabetical order, and LinkedHashMap keeps that order for
		// calculateHash.
		final Map<String, Object> hashParams = new LinkedHashMap<String, Object>();
		hashParams.put("bet_id", tipId);
		hashParams.put("bookmaker_id", bookmakerId);
		hashParams.put("currency_id", currencyId);
		hashParams.put("enabled", enabledByte);
		hashParams.put("odds", odds);
		hashParams.put("session", user.getSessionId());
		hashParams.put("stake", stake);
		hashParams.put("time", time);
		final String hash = calculateHash("/user/account/place_bet", hashParams, user.getSecret());

		accountService.placeBet(tipId, stake, odds, currencyId, bookmakerId, enabledByte, user.getSessionId(), time,
				hash, new Callback() {
					@Override
					public void success(Response result, Response response) {
						onGetBet(result);
					}
				});
	}

	private void onGetBet(final Response response) {
		processResponse(response, new ResponseProcessor() {
			@Override
			public void process(final JsonObject bodyJson) {
				// The bet sits two levels down, under data and then place_bet.
				final JsonObject betJson = bodyJson.get("data").getAsJsonObject().get("place_bet").getAsJsonObject();

				final Bet.Factory factory = new Bet.Factory();
				final Bet.Converter converter = new Bet.Converter();
				final Bet bet = converter.convert(betJson, factory);

				onSuccess(bet);
			}
		});
	}
}
