/*
 * Lists the user's subscriptions and carries out the renew, switch, pause and resume actions on
 * them. On creation it builds the adapter and calls refresh, which clears the adapter and loads
 * the three states one request after another. Each request is started from the previous one's
 * callback, so rows arrive in the order of STATES. Pause, resume and switch go through
 * ResultCallback, which shows the server's message and runs refresh again only when the action
 * succeeded. Renew and tipster taps only start other activities.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import it.fennozo.util.WSError;
import it.fennozo.util.WSResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.adapter.SubscriptionsAdapter;
import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.SubscriptionSwitch;
import minonor.betadvisor.ui.OnTipsterSelectListener;

/**
 * The user's subscriptions, active, ended and locked, with their actions.
 */
@ContentView(R.layout.activity_my_subscriptions)
public class MySubscriptionsActivity extends ProtectedActivity
        implements SubscriptionsAdapter.SubscriptionActionListener, OnTipsterSelectListener {

    /**
     * The order of this array sets the order in which states are requested and appended to the
     * adapter, since loadSubscriptions walks it by index from 0.
     */
    private static final String[] STATES = {
            Subscription.STATE_ACTIVE, Subscription.STATE_ENDED, Subscription.STATE_LOCKED
    };

    @InjectView(R.id.list)
    ListView listView;

    private SubscriptionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before refresh runs, because refresh clears it and the callbacks
        // fill it.
        adapter = new SubscriptionsAdapter(betAdvisor.getUser(), this, fontsConfig, this);
        adapter.setOnTipsterSelectListener(this);
        listView.setAdapter(adapter);

        refresh();
    }

    @Override
    protected int getScreenNameResourceId() {
        return R.string.screen_name_my_subscriptions;
    }

    @Override
    public void onRenewSubscription(Subscription subscription) {
        Intent intent = new Intent(this, TipsterSubscriptionActivity.class);
        // The tipster is cast to Parcelable so that the Parcelable overload of putExtra is chosen.
        intent.putExtra(TipsterSubscriptionActivity.EXTRA_TIPSTER, (Parcelable) subscription.getTipster());
        startActivity(intent);
    }

    @Override
    public void onSwitchSubscription(final Subscription subscription) {
        // The switch targets are fetched first. The chooser dialog opens only once they arrive,
        // and the switch itself is a second request made from the selection.
        betAdvisor.getSubscriptionSwitches(subscription.getId(),
                new Callback<List<SubscriptionSwitch>>("Failed to get the tipsters to switch to") {
            @Override
            public void onSuccess(List<SubscriptionSwitch> switches) {
                // An empty list shows a message and opens no dialog.
                if (switches.isEmpty()) {
                    showMessage("No tipsters to switch to.");
                    return;
                }
                // LinkedHashMap keeps the server's order for the dialog's rows, with each switch
                // mapped to the label shown for it.
                Map<SubscriptionSwitch, String> items = new LinkedHashMap<SubscriptionSwitch, String>();
                for (SubscriptionSwitch subscriptionSwitch : switches) {
                    items.put(subscriptionSwitch, subscriptionSwitch.getFullName());
                }
                SelectItemFragment<SubscriptionSwitch> fragment = SelectItemFragment.getInstance(getString(R.string.select), items,
                        new SelectItemFragment.OnSelectItemListener<SubscriptionSwitch>() {
                            @Override
                            public void onSelectItem(SubscriptionSwitch item) {
                                // The subscription is final so that this listener, which runs
                                // later on selection, can still read its id.
                                betAdvisor.switchSubscription(subscription.getId(), item.getId(),
                                        new ResultCallback("Failed to switch subscription"));
                            }
                        });
                fragment.show(getSupportFragmentManager(), "switches");
            }
        });
    }

    @Override
    public void onPauseSubscription(Subscription subscription) {
        betAdvisor.pauseSubscription(subscription.getId(), new ResultCallback("Failed to pause subscription"));
    }

    @Override
    public void onResumeSubscription(Subscription subscription) {
        betAdvisor.resumeSubscription(subscription.getId(), new ResultCallback("Failed to resume subscription"));
    }

    @Override
    public void onTipsterSelect(String tipsterId, int tipsterRank) {
        Intent intent = new Intent(this, TipsterProfileActivity.class);
        intent.putExtra(TipsterProfileActivity.EXTRA_TIPSTER_ID, tipsterId);
        intent.putExtra(TipsterProfileActivity.EXTRA_TIPSTER_RANK, tipsterRank);
        startActivity(intent);
    }

    /**
     * Clearing first lets a reload after an action start from an empty list rather than append
     * duplicate rows.
     */
    private void refresh() {
        adapter.clear();
        loadSubscriptions(0);
    }

    /**
     * Loads the subscriptions state by state, so that each state's rows stay under their header.
     */
    private void loadSubscriptions(final int stateIndex) {
        // The chain stops once the index passes the last state. With three states, indexes 0, 1
        // and 2 send requests and 3 ends the chain.
        if (stateIndex < STATES.length) {
            betAdvisor.getSubscriptions(STATES[stateIndex], new Callback<List<Subscription>>("Failed to get subscriptions") {
                @Override
                public void onSuccess(List<Subscription> subscriptions) {
                    adapter.addSubscriptions(subscriptions);
                    // The next state is requested only after this one's rows are added, which
                    // keeps the states in order.
                    loadSubscriptions(stateIndex + 1);
                }

                @Override
                public void onFailure(WSError... errors) {
                    super.onFailure(errors);
                    // A failed state is skipped after the base callback handles the error, so one
                    // failure does not stop the later states from loading.
                    loadSubscriptions(stateIndex + 1);
                }
            });
        }
    }

    /**
     * Shows the server's message on an action and reloads the subscriptions when it succeeded.
     */
    private class ResultCallback extends Callback<WSResult> {

        ResultCallback(String errorTitle) {
            super(errorTitle);
        }

        @Override
        public void onSuccess(WSResult result) {
            // The message is shown whether or not the action succeeded. Only the reload depends on
            // isSuccessful.
            showMessage(result.getMessage());
            if (result.isSuccessful()) {
                refresh();
            }
        }
    }
}
