/*
 * Lets the user pick a payment method for the order passed in the intent, asks the backend to
 * start checkout, then runs the returned payment in an embedded WebView. A redirect URL is loaded
 * as is, visible fields are rendered into a local HTML form built from asset templates, and
 * hidden-only fields are posted straight to the pay URL. The WebView client checks each finished
 * page against accept, cancel and decline suffixes and the app's own domain to decide when to
 * close the screen. The payment field is shared by the backend callbacks, the WebView client and
 * the JavaScript bridge, and stays null until the first checkout response arrives. After an
 * accepted payment, ecommerce events are pushed to the tag manager data layer and the cart is
 * cleared.
 */
package minonor.betadvisor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.fennozo.util.Assets;
import it.fennozo.util.Net;
import it.fennozo.util.Strings;
import it.fennozo.util.WSError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.PaymentMethodsAdapter;
import minonor.betadvisor.model.Order;
import minonor.betadvisor.model.Payment;
import minonor.betadvisor.model.PaymentField;
import minonor.betadvisor.model.ShoppingCart;
import minonor.betadvisor.model.ShoppingCartItem;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;

@ContentView(R.layout.activity_checkout)
public class CheckoutActivity extends ProtectedActivity {

	private static final String TAG = CheckoutActivity.class.getName();

	/**
	 * Matched with endsWith against the result of Net.baseUrl for each page, in both
	 * shouldOverrideUrlLoading and onPageFinished.
	 */
	public static final String URL_SUFFIX_ACCEPT = "payment/accept.html";
	public static final String URL_SUFFIX_CANCEL = "payment/cancel.html";
	public static final String URL_SUFFIX_DECLINE = "payment/decline.html";

	/**
	 * Keys of the method map and the method name sent to the backend; Neteller also gates
	 * processPaymentForm and CreditCard adds the card header to the form.
	 */
	public static final String METHOD_PAYPAL = "PayPal";
	public static final String METHOD_NETELLER = "Neteller";
	public static final String METHOD_MONEYBOOKERS = "Moneybookers";
	public static final String METHOD_CREDIT_CARD = "CreditCard";

	public static final String EXTRA_ORDER = "extra_order";

	@InjectView(R.id.methods_list)
	ListView methodsList;

	@InjectView(R.id.continue_button)
	TextView continueButton;

	@InjectView(R.id.webview)
	WebView webView;

	@InjectView(R.id.progress)
	ProgressBar progress;

	private PaymentMethodsAdapter adapter;

	private Order order;

	/**
	 * Last payment stored by processPayment; null before the first successful checkout call, which
	 * is why the WebView client checks it before reading the accept token.
	 */
	private Payment payment;

	/**
	 * Starts as canceled, so leaving by any route before an accepted payment reports
	 * RESULT_CANCELED; onBackPressed passes this value to setResult.
	 */
	private int resultCode = Activity.RESULT_CANCELED;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Not checked for null; the order is handed to the backend as it arrived.
		order = getIntent().getParcelableExtra(EXTRA_ORDER);

		// initialize payment methods list

		Map<String, String> methods = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps insertion order, so the list shows PayPal, Neteller,
		// Moneybookers and credit card in exactly this order.
		methods.put(METHOD_PAYPAL, getString(R.string.payment_method_paypal));
		methods.put(METHOD_NETELLER, getString(R.string.payment_method_neteller));
		methods.put(METHOD_MONEYBOOKERS, getString(R.string.payment_method_moneybookers));
		methods.put(METHOD_CREDIT_CARD, getString(R.string.payment_method_credit_card));

		adapter = new PaymentMethodsAdapter(methods, fontsConfig, this);
		methodsList.setAdapter(adapter);

		continueButton.setTypeface(fontsConfig.getContentFont());
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String method = adapter.getSelectedMethod();
				// With no method selected the click does nothing.
				if (method != null) {
					checkout(order, method);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String baseUrl = Net.baseUrl(url);
				boolean loaded = false;

				// When a payment exists and a navigation targets the accept page, the same URL is
				// loaded again with token_accept set to the payment's accept token, and returning
				// true cancels the original navigation; every other URL loads normally.
				if (payment != null && baseUrl.endsWith(URL_SUFFIX_ACCEPT)) {
					webView.loadUrl(Net.addQueryParam(url, "token_accept", payment.getAcceptToken()));
					loaded = true;
				}

				return loaded;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
				// The page stays hidden while loading; only the final else branch in
				// onPageFinished shows it again, so pages that end the screen are never displayed.
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progress.setVisibility(View.INVISIBLE);
				String baseUrl = Net.baseUrl(url);

				// Suffix checks run before the domain check, so a page on the app's domain ending
				// in one of the suffixes gets its specific message, and any other page on that
				// domain is treated as a failed payment.
				if (baseUrl.endsWith(URL_SUFFIX_CANCEL)) {
					showMessage(R.string.payment_canceled);
					onBackPressed();
				} else if (baseUrl.endsWith(URL_SUFFIX_DECLINE)) {
					showMessage(R.string.payment_declined);
					onBackPressed();
				} else if (baseUrl.endsWith(URL_SUFFIX_ACCEPT)) {
					showMessage(R.string.payment_accepted);
					// Set before onBackPressed so setResult there reports RESULT_OK.
					resultCode = RESULT_OK;
					onPaymentSuccess();
					onBackPressed();
				} else if (baseUrl.contains(getString(R.string.bet_advisor_domain))) {
					showMessage(R.string.payment_failed);
					onBackPressed();
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress below 100 keeps the bar visible, for example 40 shows it and 100
				// hides it.
				if (newProgress < 100) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.INVISIBLE);
				}
			}
		});

		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is needed so the page script can call processPaymentForm through the object
        // named Android.
        webView.addJavascriptInterface(this, "Android");
	}

	@Override
	public void onBackPressed() {
		// Must run before super.onBackPressed, which finishes the activity and delivers the
		// result.
		setResult(resultCode);
		super.onBackPressed();
	}


	/**
	 * Called from page script with a JSON object string; for a Neteller payment each value is read
	 * as a string, so {"a":"1"} becomes a map with a mapped to "1", and a nested object or array
	 * value makes getAsString throw. It then starts a Neteller checkout with that map and returns
	 * false; for any other method it returns true without doing anything.
	 */
	@JavascriptInterface
	public boolean processPaymentForm(String data) {
		boolean loaded = true;

		if (payment != null && METHOD_NETELLER.equals(payment.getMethod())) { // submit Neteller account
			JsonObject dataJson = new JsonParser().parse(data).getAsJsonObject();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			for (Entry<String, JsonElement> entry : dataJson.entrySet()) {
				dataMap.put(entry.getKey(), entry.getValue().getAsString());
			}
			betAdvisor.checkout(order, METHOD_NETELLER, dataMap, new Callback<Payment>("Failed to checkout") {
				@Override
				public void onSuccess(Payment payment) {
					// Uses the callback's own payment; the activity's payment field keeps the
					// earlier response, whose method and reference onPaymentSuccess later reads.
					webView.loadUrl(Net.addQueryParam(payment.getRedirectUrl(), "token_accept", payment.getAcceptToken()));
				}
				@Override
				public void onFailure(WSError... errors) {
					super.onFailure(errors);
					// A failed checkout closes the screen with whatever result code is current,
					// normally RESULT_CANCELED.
					CheckoutActivity.this.onBackPressed();
				}
			});

			loaded = false;
		}

		return loaded;
	}

	@Override
	protected int getScreenNameResourceId() {
		return R.string.screen_name_checkout;
	}

	/**
	 * First backend call after the user picks a method; its response drives the rest of the flow
	 * through processPayment.
	 */
	private void checkout(Order order, String method) {
		betAdvisor.checkout(order, method, new Callback<Payment>("Failed to checkout") {
			@Override
			public void onSuccess(Payment payment) {
				processPayment(payment);
			}
			@Override
			public void onFailure(WSError... errors) {
				super.onFailure(errors);
				CheckoutActivity.this.onBackPressed();
			}
		});
	}

	private void processPayment(Payment payment) {
		// Stored first so the WebView client, the JavaScript bridge and onPaymentSuccess can read
		// it during any of the branches below.
		this.payment = payment;
		if (payment.isExecuted()) { // next action depends on response
			if (payment.getRedirectUrl() != null) { // there is url to continue at
				// load payment url in web view
				showWebView();
				webView.loadUrl(payment.getRedirectUrl());
			} else { // payment successfully completed
				resultCode = RESULT_OK;
				showMessage("Payment finished with success.");
				onPaymentSuccess();
				onBackPressed();
			}
		} else if (payment.hasVisibleFields()) { // show payment form
			showPaymentForm(payment);
		} else { // post hidden fields
			postPayment(payment);
		}
	}

	/**
	 * Builds a form-urlencoded body from all fields, for example fields a="x y" and b="1&2" give
	 * "a=x+y&b=1%262"; with no fields an empty body is still posted to the pay URL.
	 */
	private void postPayment(Payment payment) {
		try {
			byte[] postData;
			String charset = "utf-8";
			if (!payment.getFields().isEmpty()) { // post hidden fields
				String delim = "";
				StringBuilder builder = new StringBuilder();
				for (PaymentField field : payment.getFields()) {
					builder.append(String.format("%s%s=%s", delim, URLEncoder.encode(field.getName(), charset), URLEncoder.encode(field.getValue(), charset)));
					delim = "&";
				}
				postData = builder.toString().getBytes(charset);
			} else { // post empty data
				postData = "".getBytes(charset);
			}
			// The web view is shown only after the body has been built, so an encoding failure
			// leaves the method list on screen.
			showWebView();
			webView.postUrl(payment.getPayUrl(), postData);
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, "Failed to post data to pay URL.", uee);
			showMessage("Internal error.");
		}
	}

	private void showPaymentForm(Payment payment) {
		try {
			// load html template
			String formTemplate = Assets.read("templates/form.html", this);

			// load field template
			String fieldTemplate = Assets.read("templates/field.html", this);

			// load hidden field template
			String hiddenFieldTemplate = Assets.read("templates/field_hidden.html", this);

			// fields rendered at one third of the row width
			List<String> oneThirdFields = Arrays.asList("cardExpiryMonth", "cardExpiryYear", "cvdNumber");

			// build fields for a form
			StringBuilder fields = new StringBuilder();
			StringBuilder hiddenFields = new StringBuilder();

			// Field values are inserted into the templates without escaping; hidden fields go into
			// the hidden block and visible ones into the main block, each in the payment's field
			// order.
			for (PaymentField field : payment.getFields()) {
				if (field.isHidden()) {
					hiddenFields.append(hiddenFieldTemplate
							.replace("${name}", field.getName())
							.replace("${value}", field.getValue()));
				} else {
					// Only cardExpiryMonth, cardExpiryYear and cvdNumber get the one-third class;
					// the label falls back to the field name through Strings.nvl.
					fields.append(fieldTemplate
							.replace("${class}", oneThirdFields.contains(field.getName()) ? "one-third" : "")
							.replace("${name}", field.getName())
							.replace("${value}", field.getValue())
							.replace("${label}", Strings.nvl(field.getLabel(), field.getName(), true)));
				}
			}

			// credit cards for which payments are accepted

			String header;
			// Only credit card payments get the accepted-cards header; other methods replace the
			// placeholder with an empty string.
			if (METHOD_CREDIT_CARD.equals(payment.getMethod())) {
				header = Assets.read("templates/credit_cards.html", this);
			} else {
				header = "";
			}

			// prepare html form with payment fields
			String form = formTemplate
					.replace("${header}", header)
					.replace("${action}", payment.getPayUrl())
					.replace("${hidden_fields}", hiddenFields.toString())
					.replace("${fields}", fields.toString());

			// show form
			showWebView();
			// On an IOException from any template read, nothing is loaded and the method list
			// stays visible.
			webView.loadData(form, "text/html", "utf-8");
		} catch (IOException ioe) {
			Log.e(TAG, "Failed to load payment form.", ioe);
			showMessage("Failed to load payment form");
		}
	}

	/**
	 * Swaps the method list and continue button for the web view; nothing in this activity shows
	 * them again.
	 */
	private void showWebView() {
		methodsList.setVisibility(View.GONE);
		continueButton.setVisibility(View.GONE);

		webView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void onPaymentSuccess() {
		User user = UserUtils.getUser(this);
		String currencyCode = user.getCurrencyCode();
		ShoppingCart cart = user.getCart();

		List<Map<String,Object>> checkoutProducts = new ArrayList<Map<String,Object>>(cart.size());
		List<Map<String,Object>> transactionProducts = new ArrayList<Map<String,Object>>(cart.size());

		for (ShoppingCartItem item : cart.getItems()) {
			String tipsterId = item.getProduct().getTipsterId();
			TipsterRecord tipsterRecord = getTipsterRecordById(tipsterId);
			String brand = tipsterRecord != null
					? tipsterRecord.getFullName()
					: tipsterId;

			// The price is taken in the user's currency, the same code pushed as currencyCode.
			String price = formatter.formatCurrency(item.getProduct().getPrice(user.getCurrencyCode()));

			checkoutProducts.add(DataLayer.mapOf(
					"name", item.getProduct().getDescription(this),
					"id", item.getProduct().getId(),
					"price", price,
					"brand",  brand,
					"category", item.getProduct().getProductClass(),
					"variant", user.getUsername(),
					"quantity", item.getQuantity(),
					"coupon", cart.getCoupon()));

			// Quantity is pushed as an integer in checkout products but as a string here.
			transactionProducts.add(DataLayer.mapOf(
					"name", item.getProduct().getDescription(this),
					"sku", item.getProduct().getId(),
					"category", item.getProduct().getProductClass(),
					"price", price,
					"currency", currencyCode,
					"quantity", Integer.toString(item.getQuantity())));
		}

		dataLayer.pushEvent("checkout", DataLayer.mapOf(
				"ecommerce", DataLayer.mapOf(
						"currencyCode", currencyCode,
						"checkout", DataLayer.mapOf(
								"actionField", DataLayer.mapOf("option", payment.getMethod()),
								"products", DataLayer.listOf(checkoutProducts.toArray())))));

		dataLayer.push(DataLayer.mapOf(
				"event", "transaction",
				"transactionId", payment.getReference(),
				"transactionTotal", formatter.formatCurrency(order.getTotal()),
				"transactionAffiliation", payment.getMethod(),
				"transactionTax", "0.00",
				"transactionShipping", "0.00",
				"transactionCurrency", currencyCode,
				"transactionProducts", transactionProducts));

		// clear product data from data layer for next transaction
		dataLayer.push(DataLayer.mapOf(
				"transactionId", null,
				"transactionTotal", null,
				"transactionAffiliation", null,
				"transactionTax", null,
				"transactionShipping", null,
				"transactionCurrency", null,
				"transactionProducts", null));

		// Runs last because every push above reads the cart.
		clearCart();
	}
}
