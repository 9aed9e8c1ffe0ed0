/*
 * Entry screen that sends a logged-in user straight to the home screen and otherwise shows one of
 * two banners chosen at random, with links to sign up and log in.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.Random;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Banner;
import minonor.betadvisor.ws.BetAdvisor;

@ContentView(R.layout.activity_cover)
public class CoverActivity extends BaseActivity {

	@InjectView(R.id.cover_banner_header)
	TextView bannerHeader;
	
	@InjectView(R.id.cover_banner_text)
	TextView bannerText;
	
	
	@InjectView(R.id.signup_link)
	TextView signupLink;
	
	@InjectView(R.id.login_link)
	TextView loginLink;
	
	@Inject
	BetAdvisor betAdvisor;
	
	@Inject
	FontsConfig fontsConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (betAdvisor.isLoggedIn()) {
			Intent intent = new Intent(this, HomeActivity.class);
			// Home starts in a fresh task with the old back stack cleared, and finish removes this
			// screen, so back from home cannot return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			Banner[] banners = new Banner[] {
				new Banner(getString(R.string.cover_banner_1_header), getString(R.string.cover_banner_1_text)),
				new Banner(getString(R.string.cover_banner_2_header), getString(R.string.cover_banner_2_text))
			};
			
			// nextInt(2) yields 0 or 1 with equal chance, picking either banner.
			Banner banner = banners[new Random().nextInt(banners.length)];
			
			bannerHeader.setTypeface(fontsConfig.getTitleFont());
			bannerHeader.setText(banner.getHeader());
			
			bannerText.setTypeface(fontsConfig.getContentFont());
			bannerText.setText(banner.getText());
			
			signupLink.setTypeface(fontsConfig.getContentFont());
			signupLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This screen stays in the back stack, so backing out of sign up returns here.
					Intent intent = new Intent(CoverActivity.this, SignupActivity.class);
					startActivity(intent);
				}
			});
			
			loginLink.setTypeface(fontsConfig.getContentFont());
			loginLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same as sign up: backing out of login returns to this screen.
					Intent intent = new Intent(CoverActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_cover;
	}
}
