/*
 * Sets up the application process. Multidex is installed as the base context attaches. onCreate
 * then starts the Facebook SDK and starts push messaging, whose ready callback installs a custom
 * notification factory and enables user notifications. It asks Tag Manager for a container with a
 * bundled fallback, and builds the RoboGuice base injector from four modules. The Tag Manager
 * container arrives asynchronously and is handed to TagManagerContainerStorage whether or not
 * loading succeeded.
 */
package minonor.betadvisor;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.inject.Module;
import com.urbanairship.UAirship;
import com.urbanairship.UAirship.OnReadyCallback;
import com.urbanairship.push.notifications.NotificationFactory;

import it.fennozo.util.PushNotificationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

import minonor.betadvisor.fonts.FontsModule;
import minonor.betadvisor.format.FormatterModule;
import minonor.betadvisor.util.TagManagerContainerStorage;
import minonor.betadvisor.ws.BetAdvisorModule;

public class BetAdvisorApplication extends MultiDexApplication {
	private static final String TAG = BetAdvisorApplication.class.getName();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	public BetAdvisorApplication() {}

	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
		UAirship.takeOff(this, new OnReadyCallback() {

			@Override
			public void onAirshipReady(UAirship airship) {
				// Runs only after the push library finishes taking off, so the factory and the
				// notification switch apply to the ready airship instance.
				NotificationFactory notificationFactory = new PushNotificationFactory(getApplicationContext());
				airship.getPushManager().setNotificationFactory(notificationFactory);
				airship.getPushManager().setUserNotificationsEnabled(true);
			}

		});
		TagManager tagManager = TagManager.getInstance(this);
		// Prefers a saved or network container for the configured ID, with the raw resource binary
		// as the fallback.
		PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(getString(R.string.gtm_container_id), R.raw.gtm_container_binary);
		// The callback fires when a container is available or after 5000 ms. The holder is stored
		// even on failure or timeout, and a non-success status is only logged.
		pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				TagManagerContainerStorage.setHolder(containerHolder);
				if (!containerHolder.getStatus().isSuccess()) {
					Log.e(TAG, "Failed to load GTM container.");
				}
			}
		}, 5000, TimeUnit.MILLISECONDS);

		List<Module> modules = new ArrayList<Module>();
		Module roboModule = RoboGuice.newDefaultRoboModule(this);
		modules.add(roboModule);
		// The web-service module is built with the API endpoint URL read from string resources.
		Module betAdvisorModule = new BetAdvisorModule(getString(R.string.bet_advisor_api_endpoint_url), this);
		modules.add(betAdvisorModule);
		Module fontsModule = new FontsModule(this);
		modules.add(fontsModule);
		Module formatterModule = new FormatterModule(this);
		modules.add(formatterModule);

		// toArray fills this presized array, and the injector is created from all four modules in
		// the default stage.
		Module[] arrayModule = new Module[modules.size()];
		RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, modules.toArray(arrayModule));
	}

}
