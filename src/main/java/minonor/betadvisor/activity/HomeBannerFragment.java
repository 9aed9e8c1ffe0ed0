/*
 * Shows the header and text of one Banner in the configured title and content fonts. getInstance
 * puts the banner in the arguments bundle, onCreate reads it back, and onViewCreated fills the
 * injected text views. Keeping the banner in the arguments means it is still there when the system
 * recreates the fragment.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import javax.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Banner;

/**
 * Fragment containing single banner of {@link HomeActivity}.
 */
public class HomeBannerFragment extends RoboFragment {

    private static final String ARG_BANNER = "arg_banner";

    private Banner banner;

    @Inject
    FontsConfig fontsConfig;

    @InjectView(R.id.home_banner_header)
    TextView bannerHeader;
    @InjectView(R.id.home_banner_text)
    TextView bannerText;

    /**
     * Use this factory rather than the constructor, because onCreate reads the banner from
     * arguments without checking for null.
     */
    public static HomeBannerFragment getInstance(Banner banner) {
        HomeBannerFragment instance = new HomeBannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BANNER, banner);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banner = getArguments().getParcelable(ARG_BANNER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_banner, container, false);
    }

    /**
     * The injected header and text views are used only after super.onViewCreated has run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bannerHeader.setTypeface(fontsConfig.getTitleFont());
        bannerHeader.setText(banner.getHeader());

        bannerText.setTypeface(fontsConfig.getContentFont());
        bannerText.setText(banner.getText());
    }


}
