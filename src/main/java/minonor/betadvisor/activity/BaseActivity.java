/*
 * Base for the app's screens. It holds the injected services, locks portrait orientation and
 * pushes an openScreen event to the Tag Manager data layer on each start. As a NetworkManager
 * listener, it counts operations in progress and shows one modal loading dialog while the count is
 * above zero. The dialog is shown only while the screen is resumed. Callback gives subclasses a
 * WSCallback whose default failure handling shows the errors as a centered toast under a title.
 */
package minonor.betadvisor.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import javax.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.ws.BetAdvisor;
import minonor.betadvisor.ws.NetworkManager;

public abstract class BaseActivity extends RoboFragmentActivity implements NetworkManager.OperationListener {
	@Inject
	BetAdvisor betAdvisor;
	@Inject
	Formatter formatter;
	@Inject
	FontsConfig fontsConfig;
	@Inject
	NetworkManager networkManager;

	private ProgressDialog networkOperationProgressDialog;

	
	protected DataLayer dataLayer;
	
	private boolean isVisible = false;
	
	/**
	 * Counts starts minus finishes. The dialog is shown on the step from 0 to 1 and dismissed on
	 * the step from 1 to 0.
	 */
	private int networkOperationsInProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		networkManager.addNetworkOperationListener(this);
		TagManager tagManager = TagManager.getInstance(this);
		dataLayer = tagManager.getDataLayer();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The screen name comes from the subclass through getScreenNameResourceId.
		dataLayer.push(DataLayer.mapOf("event", "openScreen", "screenName", getString(getScreenNameResourceId())));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		networkManager.addNetworkOperationListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		networkManager.addNetworkOperationListener(this);
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		networkManager.removeNetworkOperationListener(this);
		isVisible = false;
	}

	@Override 
	protected void onStop() {
		super.onStop();
		dismissNetworkOperationProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// onStop leaves the dialog, as onPause has already marked the screen not visible: it goes with the screen
		if (networkOperationProgressDialog != null) {
			networkOperationProgressDialog.dismiss();
			networkOperationProgressDialog = null;
		}
		super.onDestroy();
	}
	
	protected void showMessage(int resId) {
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected void showMessage(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onNetworkOperationStart(final String url) {
		// The counter and the dialog are only touched on the UI thread, whichever thread reports
		// the operation.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (networkOperationsInProgress == 0) {
					// Paged requests show the dialog only for the first page. A url without
					// "page=" shows it, and so does "...page=1". A url with "page=2" does not,
					// though it is still counted.
					if (!url.contains("page=") || url.contains("page=1"))
						showNetworkOperationProgressDialog();
				}
				networkOperationsInProgress++;
			}
		});
	}

	@Override
	public void onNetworkOperationFinish(String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				networkOperationsInProgress--;
				if (networkOperationsInProgress == 0) {
					dismissNetworkOperationProgressDialog();
				}

			}
		});
	}

	private void showNetworkOperationProgressDialog() {
		// When the screen is not visible, no dialog is created, but the operation is still
		// counted.
		if (isVisible){
			networkOperationProgressDialog = ProgressDialog.show(BaseActivity.this, null, getString(R.string.loading), true, false);
		}
	}

	private void dismissNetworkOperationProgressDialog() {
		if (networkOperationProgressDialog != null && isVisible) {
			networkOperationProgressDialog.dismiss();
			networkOperationProgressDialog = null;
		}
	}

	protected void processErrors(String errorTitle, WSError... errors) {
		// Example: title "Failed to save bankroll" with two errors gives "Failed to save
		// bankroll:\nerr1\nerr2". With no error text, only the title is shown.
		String errorString = Strings.join("\n", errors);
		if (Strings.isNotEmpty(errorString)) {
			errorString = ":\n" + errorString;
		}
		showMessage(errorTitle + errorString);
	}
	
	abstract protected int getScreenNameResourceId();

	/**
	 * Subclasses that override onFailure call super to keep the toast, as BankrollActivity does.
	 */
	protected abstract class Callback<T> implements WSCallback<T> {
		private String errorTitle;
		public Callback(String errorTitle) {
			this.errorTitle = errorTitle;
		}
		@Override
		public void onFailure(WSError... errors) {
			processErrors(errorTitle, errors);
		}
		public String getErrorTitle() {
			return errorTitle;
		}
		public void setErrorTitle(String errorTitle) {
			this.errorTitle = errorTitle;
		}
	}
}
