package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;

@ContentView(R.layout.activity_info)
public class InfoActivity extends SidebarActivity {

    /**
     * This screen's entry in the sidebar, returned by getSidebarGroupPosition.
     */
    public static final int SIDEBAR_POSITION = 8;

    @InjectView(R.id.app_version)
    TextView appVersion;
    @InjectView(R.id.slogan)
    TextView slogan;
    @InjectView(R.id.subslogan)
    TextView subslogan;
    @InjectView(R.id.terms_and_conditions)
    TextView termsAndConditions;
    @InjectView(R.id.copyright)
    TextView copyright;
    @InjectView(R.id.footer)
    TextView footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This one literal is used for both the version line and the footer, so changing it
        // updates both.
        String versionName = "3.0 (14)";

        appVersion.setTypeface(fontsConfig.getContentFont());
        // The version string is substituted as the format argument of the string resource.
        appVersion.setText(getString(R.string.info_app_version, versionName));
        slogan.setTypeface(fontsConfig.getTitleFont());
        subslogan.setTypeface(fontsConfig.getContentFont());
        termsAndConditions.setTypeface(fontsConfig.getContentFont());
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoActivity.this, TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });
        copyright.setTypeface(fontsConfig.getContentFont());
        footer.setTypeface(fontsConfig.getContentFont());
        footer.setText(getString(R.string.info_footer, versionName));
    }

    @Override
    public int getSidebarGroupPosition() {
        return SIDEBAR_POSITION;
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_info;
    }

}
