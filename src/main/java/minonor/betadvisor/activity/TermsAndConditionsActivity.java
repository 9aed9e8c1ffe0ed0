/*
 * Shows the terms page bundled with the app in a WebView and supplies its own screen name
 * resource.
 */
package minonor.betadvisor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;

/**
 * The terms and conditions, shipped with the app. Reachable before login.
 */
@ContentView(R.layout.activity_terms_and_conditions)
public class TermsAndConditionsActivity extends BaseActivity {

    /**
     * The android_asset file URL loads the page from the APK's assets folder, so no network
     * request is involved.
     */
    public static final String TERMS_URL = "file:///android_asset/terms_and_conditions.html";

    @InjectView(R.id.webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.loadUrl(TERMS_URL);
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_terms_and_conditions;
    }
}
