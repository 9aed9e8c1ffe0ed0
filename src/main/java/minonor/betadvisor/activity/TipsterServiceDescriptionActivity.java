/*
 * Shows a tipster's service details. It reads a Tipster from the launching intent, renders its
 * basic info into the header view and sets fonts on the static labels. It then requests the
 * service description by tipster id, and the detail fields are filled only when that request's
 * callback reports success. The details container stays hidden until then, so the user never sees
 * it half filled. After the data is shown, the scroll view returns to its top.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.TipsterDepositAdapter;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.TipsterServiceDescription;
import minonor.betadvisor.ui.NestedListView;
import minonor.betadvisor.ui.TipsterRenderer;

@ContentView(R.layout.activity_tipster_service_description)
public class TipsterServiceDescriptionActivity extends SidebarActivity {

	/**
	 * Intent key for the parcelable Tipster. A caller must put a Tipster under this key; without
	 * it getParcelableExtra returns null and the tipster.getId() call below throws a
	 * NullPointerException.
	 */
	public static final String EXTRA_TIPSTER = "extra_tipster";

	@InjectView(R.id.scrollable_content) ScrollView scrollableContent;

	/**
	 * Container for the tipster's basic info, which TipsterRenderer fills rather than this
	 * activity.
	 */
	@InjectView(R.id.tipster_info) View tipsterInfo;
	
	@InjectView(R.id.service_description) View serviceDescriptionContainer;
	@InjectView(R.id.average_tips_per_week_label) TextView averageTipsPerWeekLabel;
	@InjectView(R.id.average_tips_per_week_value) TextView averageTipsPerWeekValue;
	@InjectView(R.id.country_expertise_label) TextView countryExpertisekLabel;
	@InjectView(R.id.country_expertise_value) TextView countryExpertiseValue;
	@InjectView(R.id.favourite_league_label) TextView favouriteLeagueLabel;
	@InjectView(R.id.favourite_league_value) TextView favouriteLeagueValue;
	@InjectView(R.id.average_tips_delivery_time_label) TextView averageTipsDeliveryTimeLabel;
	@InjectView(R.id.average_tips_delivery_time_value) TextView averageTipsDeliveryTimeValue;
	@InjectView(R.id.most_used_odds_type_label) TextView mostUsedOddsTypeLabel;
	@InjectView(R.id.most_used_odds_type_value) TextView mostUsedOddsTypeValue;
	@InjectView(R.id.betting_strategy_header) TextView bettingStrategyHeader;
	@InjectView(R.id.betting_strategy_value) TextView bettingStrategyValue;
	@InjectView(R.id.betting_experience_header) TextView bettingExperienceHeader;
	@InjectView(R.id.betting_experience_value) TextView bettingExperienceValue;
	@InjectView(R.id.tips_deposit_header) TextView tipsDepositHeader;
	@InjectView(R.id.tips_deposit_list) NestedListView tipsDepositList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tipster must be non-null here, because both the renderer and the service description
		// request depend on it.
		Tipster tipster = getIntent().getParcelableExtra(EXTRA_TIPSTER);

		// Only the basic info is rendered from the parceled Tipster; the service details come from
		// the separate request below.
		new TipsterRenderer(tipsterInfo, tipster, fontsConfig, formatter, this).renderBasicInfo();

		// Section headers get the title font, while every label and value pair gets the content
		// font. The values get their font now, before they have any text, so later setText calls
		// keep it.
		averageTipsPerWeekLabel.setTypeface(fontsConfig.getContentFont());
		averageTipsPerWeekValue.setTypeface(fontsConfig.getContentFont());
		countryExpertisekLabel.setTypeface(fontsConfig.getContentFont());
		countryExpertiseValue.setTypeface(fontsConfig.getContentFont());
		favouriteLeagueLabel.setTypeface(fontsConfig.getContentFont());
		favouriteLeagueValue.setTypeface(fontsConfig.getContentFont());
		averageTipsDeliveryTimeLabel.setTypeface(fontsConfig.getContentFont());
		averageTipsDeliveryTimeValue.setTypeface(fontsConfig.getContentFont());
		mostUsedOddsTypeLabel.setTypeface(fontsConfig.getContentFont());
		mostUsedOddsTypeValue.setTypeface(fontsConfig.getContentFont());
		bettingStrategyHeader.setTypeface(fontsConfig.getTitleFont());
		bettingStrategyValue.setTypeface(fontsConfig.getContentFont());
		bettingExperienceHeader.setTypeface(fontsConfig.getTitleFont());
		bettingExperienceValue.setTypeface(fontsConfig.getContentFont());
		tipsDepositHeader.setTypeface(fontsConfig.getTitleFont());

		// INVISIBLE rather than GONE keeps the container's space in the layout while it is hidden,
		// so the page does not change height when the data arrives.
		serviceDescriptionContainer.setVisibility(View.INVISIBLE);

		// The request is made once per onCreate. On failure onSuccess is never called, so the
		// container stays invisible and the fields stay empty.
		betAdvisor.getTipsterServiceDescription(tipster.getId(),
				new Callback<TipsterServiceDescription>("Failed to get tipster service description") {

			@Override
			public void onSuccess(TipsterServiceDescription serviceDesc) {
				// The average is an int and is converted before display, so for example 7 is shown
				// as "7".
				averageTipsPerWeekValue.setText(Integer.toString(serviceDesc.getAverageTipsPerWeek()));
				countryExpertiseValue.setText(serviceDesc.getCountryExpertise());
				favouriteLeagueValue.setText(serviceDesc.getFavouriteLeague());
				averageTipsDeliveryTimeValue.setText(serviceDesc.getAverageTipsDeliveryTime());
				mostUsedOddsTypeValue.setText(serviceDesc.getMostUsedOddsType());
				bettingStrategyValue.setText(serviceDesc.getBettingStrategy());
				bettingExperienceValue.setText(serviceDesc.getBettingExperience());
				// The deposit list gets its adapter only once the data has arrived; until then the
				// list has no adapter.
				tipsDepositList.setAdapter(new TipsterDepositAdapter(
						serviceDesc.getTipsDeposit(), fontsConfig, TipsterServiceDescriptionActivity.this));

				// The container is revealed only after every field and the adapter are set, so it
				// never appears half filled.
				serviceDescriptionContainer.setVisibility(View.VISIBLE);
				
				// Fills happen while the view is visible, so the scroll is forced back to the top
				// and the screen reads from its header.
				scrollableContent.fullScroll(ScrollView.FOCUS_UP);
			}

		});
	}

	@Override
	public int getSidebarGroupPosition() {
		// Returns -1 instead of a non-negative sidebar group index.
		return -1;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_tipster_service_description;
	}

}
