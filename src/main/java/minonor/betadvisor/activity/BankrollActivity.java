/*
 * Shows the user's bankrolls and lets them be edited: a total bankroll in a header view above a
 * list of per-tipster bankrolls. reload sends two independent requests, one for bankrolls and
 * subscribed tipster ids and one for tipster records. Each callback stores its result, or an empty
 * list on failure, and calls stopLoading, which goes on to refresh only once both lists are
 * present. refresh merges the data into the header and the adapter, creating default bankrolls
 * where none came back. update saves the total and every tipster bankroll from the adapter, then
 * reloads once the last save has answered.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.fennozo.util.WSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.BankrollsAdapter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.BankrollsData;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnTipsterSelectListener;

@ContentView(R.layout.activity_bankroll)
public class BankrollActivity extends SidebarActivity implements OnTipsterSelectListener {
	public static final int SIDEBAR_POSITION = 7;

	TextView totalAmountLabel;
	EditText totalAmountText;
	TextView totalCurrencyLabel;
	TextView totalCurrencyText;
	@InjectView(R.id.header)
	TextView headerView;
	@InjectView(R.id.list)
	ListView listView;
	private BankrollsAdapter adapter;
	@InjectView(R.id.update)
	TextView updateButton;

	private User user;

	private Bankroll totalBankroll;
	private List<Bankroll> bankrolls;
	private List<TipsterRecord> tipsterRecords;
	private List<String> subscribedTipsterIds;

	private Set<Bankroll> updatingBankrolls = new HashSet<Bankroll>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user = betAdvisor.getUser();
		List<Currency> currencies = user.getCurrencies();
		// LinkedHashMap keeps the user's currency order for the selection dialog, with each
		// currency mapped to its code; the same map is handed to the adapter.
		final Map<Currency, String> currencyItems = new LinkedHashMap<Currency, String>(currencies.size());
		for (Currency currency : currencies) {
			currencyItems.put(currency, currency.getCode());
		}

		View totalView = getLayoutInflater().inflate(R.layout.fragment_total_bankroll, null);
		totalAmountLabel = (TextView) totalView.findViewById(R.id.amount_label);
		totalAmountLabel.setTypeface(fontsConfig.getContentFont());
		totalAmountText = (EditText) totalView.findViewById(R.id.amount_text);
		totalAmountText.setTypeface(fontsConfig.getTitleFont());
		totalAmountText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}           
			@Override
			public void afterTextChanged(Editable s) {
				double value = 0;
				try {
					value = Double.parseDouble(s.toString());
				} catch (NumberFormatException e) { 
					// Unparsable input counts as zero
				}
				// Typing writes straight into the model, so update sends what is shown. The
				// setText in refresh also passes through here, so the display text is parsed and
				// written back into totalBankroll.
				totalBankroll.setValue(value);
			}
		});
		totalCurrencyLabel = (TextView) totalView.findViewById(R.id.currency_label);
		totalCurrencyLabel.setTypeface(fontsConfig.getContentFont());
		totalCurrencyText = (TextView) totalView.findViewById(R.id.currency_text);
		totalCurrencyText.setTypeface(fontsConfig.getTitleFont());
		totalCurrencyText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SelectItemFragment<Currency> currenciesFragment = SelectItemFragment.getInstance(getString(R.string.select), currencyItems, new SelectItemFragment.OnSelectItemListener<Currency>() {
					@Override
					public void onSelectItem(Currency item) {
						// The model and the label change together, so the next update saves the
						// chosen currency.
						totalBankroll.setCurrency(item);
						totalCurrencyText.setText(item.getCode());
					}
				});
				currenciesFragment.show(getSupportFragmentManager(), "currencies");
			}
		});

		headerView.setTypeface(fontsConfig.getTitleFont());

		adapter = new BankrollsAdapter(currencyItems, user, fontsConfig, formatter, getSupportFragmentManager(), this);
		adapter.setOnTipsterSelectListener(this);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(totalView);
		listView.addFooterView(new View(this));
		listView.setAdapter(adapter);

		updateButton.setTypeface(fontsConfig.getContentFont());
		updateButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				update();
			}
		});

		// First load: the list and the update button stay hidden until both responses have
		// arrived.
		reload();
	}

	@Override
	public int getSidebarGroupPosition() {
		return SIDEBAR_POSITION;
	}

	@Override
	public void onTipsterSelect(String id, int rank) {
		Intent intent = new Intent(this, TipsterProfileActivity.class);
		intent.putExtra("extra_tipster_id", id);
		intent.putExtra("extra_tipster_rank", rank);
		startActivity(intent);
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_bankroll;
	}

	private void update() {
		// The set is filled with every bankroll before any save is sent. Otherwise a quick
		// callback could empty it early and reload while other saves are still pending.
		updatingBankrolls.clear();
		updatingBankrolls.add(totalBankroll);
		List<Bankroll> tipsterBankrolls = adapter.getTipsterBankrolls();
		updatingBankrolls.addAll(tipsterBankrolls);
		saveBankroll(totalBankroll);
		for (final Bankroll bankroll : tipsterBankrolls) {
			saveBankroll(bankroll);
		}
	}

	private void saveBankroll(final Bankroll bankroll) {
		betAdvisor.saveBankroll(bankroll, new Callback<Void>("Failed to save bankroll") {
			@Override
			public void onSuccess(Void nothing) {
				// Success and failure both remove the bankroll, so one failed save still lets the
				// reload happen once the others finish.
				updatingBankrolls.remove(bankroll);
				afterUpdate();
			}
			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				updatingBankrolls.remove(bankroll);
				afterUpdate();
			}
		});
	}

	private void afterUpdate() {
		// Example: a total plus two tipster bankrolls puts 3 entries in the set, and only the
		// third callback to answer triggers reload.
		if (updatingBankrolls.isEmpty()) {
			reload();
		}
	}

	private void reload() {
		// Nulling both lists is what makes stopLoading wait for both new responses rather than
		// using stale data.
		bankrolls = null;
		tipsterRecords = null;
		startLoading();
		betAdvisor.getBankrollsData(new Callback<BankrollsData>("Failed to get bankrolls") {
			@Override
			public void onSuccess(BankrollsData data) {
				bankrolls = data.getItems();	
				subscribedTipsterIds = data.getSubscribedTipsterIds();
				stopLoading();
			}
			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				// On failure, empty lists stand in for the data so stopLoading can still finish
				// and show the screen.
				bankrolls = Collections.emptyList();	
				subscribedTipsterIds = Collections.emptyList();	
				stopLoading();
			}
		});
		betAdvisor.getTipsterRecords(new Callback<List<TipsterRecord>>("Failed to get tipster records") {
			@Override
			public void onSuccess(List<TipsterRecord> records) {
				tipsterRecords = records;	
				stopLoading();
			}
			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				tipsterRecords = Collections.emptyList();
				stopLoading();
			}
		});
	}

	private void refresh() {
		// Cleared so that a total from the previous load is not carried over when none comes back.
		totalBankroll = null;

		Map<String, TipsterRecord> tipsterByIdMap = new HashMap<String, TipsterRecord>();
		// A tipster record is kept if its id is subscribed or if any bankroll names it. A record
		// that is neither is dropped from the screen.
		for (TipsterRecord record : tipsterRecords) {
			if (subscribedTipsterIds.contains(record.getId())) {
				tipsterByIdMap.put(record.getId(), record);
			} else {
				for (Bankroll bankroll : bankrolls) {
					if (record.getId().equals(bankroll.getTipsterId())) {
						tipsterByIdMap.put(record.getId(), record);
						break;
					}
				}
			}
		}
		// A copy is taken, so removing ids below leaves the map's keys intact for the adapter.
		Set<String> tipsterIds = new HashSet<String>(tipsterByIdMap.keySet());

		List<Bankroll> tipsterBankrolls = new ArrayList<Bankroll>();

		for (Bankroll bankroll : bankrolls) {
			if (bankroll.getType() == 1) {
				// Type 1 is a tipster bankroll; any other type is taken as the total, and the last
				// one wins. remove() succeeds only the first time an id is seen. So only one
				// bankroll per kept tipster is used, and bankrolls of dropped tipsters are
				// skipped.
				if (tipsterIds.remove(bankroll.getTipsterId())) {
					tipsterBankrolls.add(bankroll);
				}
			} else {
				totalBankroll = bankroll; 
			}
		}

		Currency defaultCurrency = user.getCurrency();

		// With no total from the server, a default is built: type 0, the user's currency, value 0,
		// enabled.
		if (totalBankroll == null) {
			totalBankroll = new Bankroll();
			totalBankroll.setType((byte) 0);
			totalBankroll.setCurrency(defaultCurrency);
			totalBankroll.setValue(0);
			totalBankroll.setEnabled(true);
		}
		totalAmountText.setText(formatter.formatCurrency(totalBankroll.getValue()));
		Currency currency = totalBankroll.getCurrency();
		totalCurrencyText.setText(currency.getCode());

		// The ids left over are kept tipsters with no bankroll. Each gets a disabled bankroll in
		// the user's currency, seeded with the total's value. They follow HashSet iteration order.
		for (String associatedtipsterId : tipsterIds) {
			Bankroll bankroll = new Bankroll();
			bankroll.setType((byte) 1);
			bankroll.setTipsterId(associatedtipsterId);
			bankroll.setCurrency(defaultCurrency);
			bankroll.setValue(totalBankroll.getValue());
			bankroll.setEnabled(false);
			tipsterBankrolls.add(bankroll);
		}

		adapter.update(tipsterBankrolls, tipsterByIdMap);
	}

	private void startLoading() {
		listView.setVisibility(View.INVISIBLE);
		updateButton.setVisibility(View.INVISIBLE);
	}

	private void stopLoading() {
		// Both reload callbacks call this, so refresh runs once, after the second response
		// arrives.
		if (bankrolls == null || tipsterRecords == null)
			return;
		refresh();
		listView.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.VISIBLE);
	}
}
