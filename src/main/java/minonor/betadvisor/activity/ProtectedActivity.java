/*
 * Base for screens that need a logged-in session. onCreate sends the user to login when there is
 * no session. Otherwise it registers for session expiry, sets up the header's title, back and cart
 * buttons, and starts loading tipster records into a map by id. The cart lives in the user object
 * returned by UserUtils: each cart change reads that user, changes the cart, writes the user back
 * and refreshes the cart badge. onResume also refreshes the badge, so changes made on other
 * screens show on return.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.fennozo.util.Nullable;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.BetAdvisor;

/**
 * Base activity for the screens that need a logged-in user: the header with the title,
 * the back and cart buttons, and the cart.
 */
public abstract class ProtectedActivity extends BaseActivity implements BetAdvisor.OnSessionExpiredListener {

	@InjectView(R.id.main_title)
	TextView title;

	/**
	 * Marked Nullable because a layout may lack a back button, and onCreate checks for that before
	 * use.
	 */
	@Nullable
	@InjectView(R.id.main_back_button)
	ImageView backButton;

	@InjectView(R.id.main_cart_button)
	ImageView cartButton;

	@InjectView(R.id.main_cart_size)
	TextView cartSize;

	/**
	 * Filled asynchronously in onCreate, so getTipsterRecordById returns null for any id until the
	 * records arrive, and after a failed load.
	 */
	private Map<String, TipsterRecord> tipsterRecords = new HashMap<String, TipsterRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips the listener registration and header setup, since onSessionExpired
		// has already started the login screen and finished this activity.
		if (!betAdvisor.isLoggedIn()) {
			onSessionExpired();
			return;
		}
		betAdvisor.addOnSessionExpiredListener(this);

		title.setTypeface(fontsConfig.getTitleFont());
		title.setText(getTitle());

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		cartSize.setTypeface(fontsConfig.getContentFont());
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProtectedActivity.this, CartActivity.class);
				startActivity(intent);
			}
		});

		// tipster records, used to name the tipsters of the cart's products
		betAdvisor.getTipsterRecords(new WSCallback<List<TipsterRecord>>() {
			@Override
			public void onSuccess(List<TipsterRecord> records) {
				for (TipsterRecord record : records) {
					tipsterRecords.put(record.getId(), record);
				}
			}

			@Override
			public void onFailure(WSError... errors) {
				// A failure leaves the map empty rather than partly filled.
				tipsterRecords.clear();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCartSize();
	}

	protected boolean isHome() {
		return false;
	}

	/**
	 * Sends the user to log in again.
	 */
	@Override
	public void onSessionExpired() {
		// This guard stops an activity that is already finishing from starting a second login
		// screen.
		if (!isFinishing()) {
			Intent intent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes the whole back stack, so pressing back from login
			// cannot return to a protected screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Adds an item to the cart, unless the cart holds its product or one that intersects with it.
	 *
	 * @return True when the item was added.
	 */
	protected boolean addToCart(ShoppingCartItem item) {
		User user = UserUtils.getUser(this);
		// The cart decides whether the item may be added. The user is saved and the badge updated
		// only when it was.
		boolean added = user.getCart().addItem(item);
		if (added) {
			UserUtils.setUser(user, this);
			refreshCartSize();
		}
		return added;
	}

	protected void removeFromCart(ShoppingCartItem item) {
		User user = UserUtils.getUser(this);
		// This removes the cart's own item that holds the same product, not the passed item
		// itself.
		user.getCart().removeItem(user.getCart().getItemWithProduct(item.getProduct()));
		UserUtils.setUser(user, this);
		refreshCartSize();
	}

	protected void clearCart() {
		User user = UserUtils.getUser(this);
		user.getCart().clear();
		UserUtils.setUser(user, this);
		refreshCartSize();
	}

	protected void refreshCartSize() {
		User user = UserUtils.getUser(this);
		// A missing user counts as an empty cart.
		int size = user != null ? user.getCart().size() : 0;
		cartSize.setText(Integer.toString(size));
		// With size 0 the badge is GONE, and any positive size shows it.
		cartSize.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
	}

	protected TipsterRecord getTipsterRecordById(String tipsterId) {
		return tipsterRecords.get(tipsterId);
	}
}
