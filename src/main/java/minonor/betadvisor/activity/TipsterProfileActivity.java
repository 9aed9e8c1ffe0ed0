/*
 * Loads a tipster's profile by id and shows it only after two parallel service calls, the detail
 * and the active tips count, have both finished. loadProfile raises a loading flag for each call
 * and hides the profile. Each callback clears its own flag and calls stopLoading, which does
 * nothing until both flags are false. If the detail arrived, it then renders the profile, shows or
 * hides the count badge and wires the navigation buttons, each of which forwards the loaded detail
 * to another screen. If the detail failed, the profile stays hidden whatever happened to the
 * count.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import it.fennozo.util.WSError;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.TipsterDetail;
import minonor.betadvisor.ui.TipsterRenderer;

@ContentView(R.layout.activity_tipster_profile)
public class TipsterProfileActivity extends SidebarActivity {
	public static final String EXTRA_TIPSTER_ID = "extra_tipster_id";

	public static final String EXTRA_TIPSTER_RANK = "extra_tipster_rank";

	@InjectView(R.id.tipster_profile) View tipsterProfile;
	@InjectView(R.id.tipster_profile_subscribe) TextView subscribeButton;
	@InjectView(R.id.tipster_profile_active_tips) TextView activeTipsButton;
	@InjectView(R.id.profile_active_tips_count) TextView activeTipsCountBadge;
	@InjectView(R.id.tipster_profile_last_tips) TextView lastTipsButton;
	@InjectView(R.id.tipster_profile_statistics) TextView statisticsButton;
	@InjectView(R.id.tipster_profile_service_description) TextView serviceDescriptionButton;
	@InjectView(R.id.tipster_profile_news) TextView newsButton;

	private TipsterDetail tipsterDetail;
	private boolean tipsterDetailLoading = false;
	/**
	 * This is boxed so that null can mean the count failed to load, which hides the badge.
	 */
	private Long activeTipsCount;
	private boolean activeTipsCountLoading = false;

	private String tipsterId;

	private int tipsterRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		subscribeButton.setTypeface(fontsConfig.getContentFont());
		activeTipsButton.setTypeface(fontsConfig.getContentFont());
		lastTipsButton.setTypeface(fontsConfig.getContentFont());
		statisticsButton.setTypeface(fontsConfig.getContentFont());
		serviceDescriptionButton.setTypeface(fontsConfig.getContentFont());
		newsButton.setTypeface(fontsConfig.getContentFont());

		tipsterId = getIntent().getStringExtra(EXTRA_TIPSTER_ID);
		// The rank defaults to 0 when the extra is absent and is passed straight to the renderer.
		tipsterRank = getIntent().getIntExtra(EXTRA_TIPSTER_RANK, 0);

		loadProfile();
	}

	private void loadProfile() {
		// Both flags are raised before either request is sent, so a fast first callback cannot
		// render while the other call is still pending.
		tipsterDetailLoading = true;
		activeTipsCountLoading = true;
		startLoading();

		betAdvisor.getTipsterDetail(tipsterId, new Callback<TipsterDetail>("Failed to get tipster profile") {
			@Override
			public void onSuccess(TipsterDetail detail) {
				tipsterDetail = detail;
				tipsterDetailLoading = false;
				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				// The flag is cleared on failure too; otherwise stopLoading would never see both
				// calls finished and the screen would stay hidden.
				tipsterDetailLoading = false;
				stopLoading();
			}
		});

		betAdvisor.getTipsCount(tipsterId, "active", new Callback<Long>("Failed to get active tips count") {
			@Override
			public void onSuccess(Long activeTipsCount) {
				// The field is qualified because the parameter of the same name shadows it.
				TipsterProfileActivity.this.activeTipsCount = activeTipsCount;
				activeTipsCountLoading = false;
				stopLoading();
			}

			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				activeTipsCount = null;
				activeTipsCountLoading = false;
				stopLoading();
			}
		});
	}

	/**
	 * This is called only from stopLoading once the detail has loaded, so every listener forwards
	 * a non-null detail. The statistics screen receives it under a different extra key than the
	 * others.
	 */
	private void setupButtons() {
		subscribeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, TipsterSubscriptionActivity.class);
				intent.putExtra("extra_tipster", (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
		activeTipsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, ActiveTipsActivity.class);
				intent.putExtra("extra_tipster", (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
		lastTipsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, LastTipsActivity.class);
				intent.putExtra("extra_tipster", (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
		statisticsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, TipsterStatsActivity.class);
				intent.putExtra("extra_tipster_detail", (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
		serviceDescriptionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, TipsterServiceDescriptionActivity.class);
				intent.putExtra("extra_tipster", (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
		newsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TipsterProfileActivity.this, TipsterNewsActivity.class);
				intent.putExtra(TipsterNewsActivity.EXTRA_TIPSTER, (Parcelable) tipsterDetail);
				startActivity(intent);
			}
		});
	}

	@Override
	public int getSidebarGroupPosition() {
		return -1;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_tipster_profile;
	}

	private void startLoading() {
		tipsterProfile.setVisibility(View.INVISIBLE);
	}

	private void stopLoading() {
		// The two callbacks can finish in either order, and whichever finishes second passes this
		// check and renders. For example, a detail success followed by a count failure renders the
		// profile with the badge gone.
		if (!tipsterDetailLoading && !activeTipsCountLoading) {
			if (tipsterDetail != null) {
				tipsterProfile.setVisibility(View.VISIBLE);
				TipsterRenderer tipsterRenderer = new TipsterRenderer(tipsterProfile, tipsterDetail, fontsConfig, formatter, this);
				tipsterRenderer.setTipsterRank(tipsterRank);
				tipsterRenderer.render();
				setupButtons();
				if (activeTipsCount != null) {
					activeTipsCountBadge.setVisibility(View.VISIBLE);
					activeTipsCountBadge.setText(activeTipsCount.toString());
				} else {
					activeTipsCountBadge.setVisibility(View.GONE);
				}
			} else {
				// A failed detail leaves the profile hidden even when the count loaded.
				tipsterProfile.setVisibility(View.INVISIBLE);
			}
		}
	}
}
