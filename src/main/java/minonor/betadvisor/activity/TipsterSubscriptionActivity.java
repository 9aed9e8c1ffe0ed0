/*
 * Lets the user choose one of a tipster's subscription plans and add it to the shopping cart.
 * onCreate reads the Tipster from the intent, puts the tipster's full name into the heading,
 * builds a footer of fixed texts below the plan list, and binds a TipsterPlansAdapter that tracks
 * the selected plan. The subscribe button reads that selection at click time. If a plan is chosen,
 * it wraps the plan in a ShoppingCartItem and shows an in-cart dialog only when addToCart reports
 * success.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterPlansAdapter;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterPlan;

@ContentView(R.layout.activity_tipster_subscription)
public class TipsterSubscriptionActivity extends SidebarActivity {

	public static final String EXTRA_TIPSTER = "extra_tipster";

	@InjectView(R.id.subscribe_to_tipster) TextView subscribeToTipsterText;
	@InjectView(R.id.subscription_plans) TextView subscriptionPlansText;
	@InjectView(R.id.plans_list) ListView plansList;
	@InjectView(R.id.subscribe_button) View subscribeButton;
	@InjectView(R.id.subscribe_button_text) TextView subscribeButtonText;

	/**
	 * Kept as a field so the click listener can ask for the current selection when clicked, not
	 * when built.
	 */
	private TipsterPlansAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Declared final so the anonymous click listener can capture it.
		final Tipster tipster = getIntent().getParcelableExtra(EXTRA_TIPSTER);

		subscribeToTipsterText.setTypeface(fontsConfig.getTitleFont());
		subscriptionPlansText.setTypeface(fontsConfig.getTitleFont());

		subscriptionPlansText.setText(getString(
				R.string.tipster_subscription_subscription_plans, tipster.getFullName()));

		// Footer views are not injected, so their fonts are set here by looking each one up in the
		// inflated footer.
		View plansFooter = getLayoutInflater().inflate(
				R.layout.fragment_tipster_plans_footer, null);

		TextView footerText1 = (TextView) plansFooter.findViewById(R.id.footer1);
		footerText1.setTypeface(fontsConfig.getTitleFont());
		TextView footerText2 = (TextView) plansFooter.findViewById(R.id.footer2);
		footerText2.setTypeface(fontsConfig.getTitleFont());

		TextView picksDeliveryText = (TextView) plansFooter.findViewById(R.id.footer_picks_delivery);
		picksDeliveryText.setTypeface(fontsConfig.getContentFont());
		TextView customerServiceText = (TextView) plansFooter.findViewById(R.id.footer_customer_service);
		customerServiceText.setTypeface(fontsConfig.getContentFont());
		TextView advancedStatsText = (TextView) plansFooter.findViewById(R.id.footer_advanced_stats);
		advancedStatsText.setTypeface(fontsConfig.getContentFont());

		// The footer is added before setAdapter, because older Android ListView versions reject
		// addFooterView once an adapter is set.
		plansList.addFooterView(plansFooter);

		this.adapter = new TipsterPlansAdapter(tipster.getPlans(), betAdvisor.getUser(), fontsConfig, formatter, this);
		plansList.setAdapter(adapter);

		subscribeButtonText.setTypeface(fontsConfig.getContentFont());

		subscribeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TipsterPlan plan = adapter.getSelectedPlan();
				// With no plan selected, the click does nothing.
				if (plan != null) {
					// The cart item gets the chosen plan together with all of the tipster's plans.
					ShoppingCartItem item = new ShoppingCartItem(plan, tipster.getPlans());

					// If addToCart returns false, no dialog is shown.
					if (addToCart(item)) {
						// The plan's description is formatted into the title string's placeholder.
						String title = String.format(
								getString(R.string.tipster_plan_in_cart_title), plan.getDescription(TipsterSubscriptionActivity.this));
						String message = getString(
								R.string.tipster_plan_in_cart_message);

						InCartFragment fragment = InCartFragment.getInstance(title, message);

						// The dialog is shown under the tag "in_cart".
						fragment.show(getSupportFragmentManager(), "in_cart");
					}
				}
			}

		});
	}

	@Override
	public int getSidebarGroupPosition() {
		return -1;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_tipster_subscription;
	}

}
