/*
 * Shows one tipster as a slide. getInstance stores the tipster in the fragment arguments,
 * setTipsterRank adds the rank to the same bundle, and onCreate reads both back. onViewCreated
 * then hands them to a TipsterRenderer that fills the inflated layout. Keeping both values in the
 * arguments lets onCreate read them again whenever the fragment is created anew.
 */
package minonor.betadvisor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import roboguice.fragment.RoboFragment;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.ui.OnTipsterSelectListener;
import minonor.betadvisor.ui.TipsterRenderer;

public class TipsterSlideFragment extends RoboFragment {

	public static final String ARG_TIPSTER = "arg_tipster";
	public static final String ARG_TIPSTER_RANK = "arg_tipster_rank";

	@Inject FontsConfig fontsConfig;
	@Inject Formatter formatter;

	private Tipster tipster;
	private int tipsterRank;

	public static TipsterSlideFragment getInstance(Tipster tipster) {
		TipsterSlideFragment fragment = new TipsterSlideFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_TIPSTER, tipster);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tipster = getArguments().getParcelable(ARG_TIPSTER);
		// Yields 0 when setTipsterRank was never called, because getInt falls back to 0 for a
		// missing key.
		tipsterRank = getArguments().getInt(ARG_TIPSTER_RANK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tipster_slide, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Activity activity = getActivity();

		TipsterRenderer tipsterRenderer = new TipsterRenderer(view, tipster, fontsConfig, formatter, activity);

		// The selection listener is attached only when the host activity implements the interface;
		// otherwise the renderer gets none.
		if (activity instanceof OnTipsterSelectListener) {
			tipsterRenderer.setOnTipsterSelectListener(((OnTipsterSelectListener)activity));
		}

		tipsterRenderer.setTipsterRank(tipsterRank);

		tipsterRenderer.render();
	}

	public void setTipsterRank(int tipsterRank) {
		this.tipsterRank = tipsterRank;
		// Writing the rank into the arguments as well as the field keeps it for a later onCreate;
		// this relies on the fragment already having arguments, as getInstance gives it.
		getArguments().putInt(ARG_TIPSTER_RANK, tipsterRank);
	}

}
