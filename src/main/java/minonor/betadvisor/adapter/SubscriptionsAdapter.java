/*
 * Android list adapter that shows the user's subscriptions as rows grouped by state, with a
 * section header wherever the state changes from the previous row. It keeps its own list, which
 * setSubscriptions, addSubscriptions and clear change before calling notifyDataSetChanged so the
 * list redraws. getView binds one row: header, tipster avatar and name, start and end dates, then
 * the action buttons for that state. Button clicks go to the SubscriptionActionListener given at
 * construction, and clicks on the tipster info go to the optional OnTipsterSelectListener.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Dates;
import it.fennozo.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Subscription;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnTipsterSelectListener;

/**
 * Adatper for subscriptions
 */
public class SubscriptionsAdapter extends BaseAdapter {

    /**
     * Listener for user actions on the subscription item
     */
    public interface SubscriptionActionListener {
        // on the renew subscription clicked
        void onRenewSubscription(Subscription subscription);
        // on the switch subscription clicked
        void onSwitchSubscription(Subscription subscription);
        // on the pause subscription clicked
        void onPauseSubscription(Subscription subscription);
        // on the resume subscription clicked
        void onResumeSubscription(Subscription subscription);
    }

    // listener
    private SubscriptionActionListener listener;

    // user
    private User user;

    // context
    private Context context;

    // subscription list
    private List<Subscription> subscriptions = new ArrayList<>();

    // fonts config
    private FontsConfig fontsConfig;

    /**
     * Two-digit day, full month name and four-digit year, passed to Dates.format for both the
     * start and end date of every row.
     */
    private static final String DATE_PATTERN = "dd MMMM yyyy";

    // sections
    private Map<String, Integer> SECTIONS = new HashMap<String, Integer>() {{
        // Keys are the state strings that getView compares against, and values are string resource
        // ids for the header text; a state only gets a header label if it has an entry here.
        put("active", R.string.subscription_state_active);
        put("ended", R.string.subscription_state_ended);
        put("locked", R.string.subscription_state_locked);
    }};

    /**
     * Optional and may stay null; the tipster-info click checks it before each call.
     */
    private OnTipsterSelectListener onTipsterSelectListener;

    /**
     * Constructor
     * @param user current user
     * @param listener for subscription actions
     * @param fontsConfig to access fonts from
     * @param context for resources access
     */
    public SubscriptionsAdapter(User user, SubscriptionActionListener listener,
                                FontsConfig fontsConfig, Context context) {
        // The list starts empty, so nothing is drawn until setSubscriptions or addSubscriptions is
        // called.
        this.user = user;
        this.listener = listener;
        this.fontsConfig = fontsConfig;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is replaced or items
        // are added in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps every visibility, image and listener from its last binding, so the
        // code below sets each of them again rather than assuming layout defaults.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.fragment_subscription, null);
        }

        // subscription
        final Subscription subscription = subscriptions.get(position);

        // if first on the section
        boolean firstOnSection = position == 0
                || !subscriptions.get(position - 1).getState().equals(subscription.getState());

        // A header shows only when the state differs from the previous item's, so the list must
        // come grouped by state: for active, active, ended, headers appear at positions 0 and 2.
        // The else branch hides a header left on a recycled row.
        TextView sectionText = (TextView) convertView.findViewById(R.id.section);
        if (firstOnSection) {
            sectionText.setVisibility(View.VISIBLE);
            sectionText.setTypeface(fontsConfig.getTitleFont());
            sectionText.setText(SECTIONS.get(subscription.getState()));
        } else {
            sectionText.setVisibility(View.GONE);
        }

        // tipster
        final Tipster tipster = subscription.getTipster();

        // info click
        View infoView = convertView.findViewById(R.id.tipster_info);
        // The listener is replaced on each bind, so a recycled row opens the tipster it now shows;
        // the second argument is always 0 here.
        infoView.setClickable(true);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTipsterSelectListener != null) {
                    onTipsterSelectListener.onTipsterSelect(tipster.getId(), 0);
                }
            }
        });

        // tipster avatar
        ImageView tipsterAvatarImageView = (ImageView) convertView.findViewById(R.id.tipster_avatar);
        // While the image loads Picasso shows the default avatar, uses it again on a load error,
        // rounds the corners with radius 10 and scales the image to fit the view.
        if (Strings.isNotEmpty(tipster.getPhoto())) {
            Picasso.with(context)
                    .load(tipster.getPhoto())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(Bitmaps.roundCornersTransformation(10))
                    .fit()
                    .into(tipsterAvatarImageView);
        } else {
            // recycled row: drop any previous tipster's image
            Picasso.with(context).cancelRequest(tipsterAvatarImageView);
            tipsterAvatarImageView.setImageResource(R.drawable.avatar);
        }

        // tipster full name
        TextView tipsterFullName = (TextView) convertView.findViewById(R.id.tipster_fullname);
        tipsterFullName.setTypeface(fontsConfig.getTitleFont());
        tipsterFullName.setText(tipster.getFullName());

        // start date
        TextView startDateLabel = (TextView) convertView.findViewById(R.id.start_date_label);
        startDateLabel.setTypeface(fontsConfig.getContentFont());

        TextView startDateText = (TextView) convertView.findViewById(R.id.start_date_text);
        startDateText.setTypeface(fontsConfig.getContentFont());
        // Both dates use the same pattern, so the start and end labels read alike.
        startDateText.setText(Dates.format(subscription.getStartDate(), DATE_PATTERN));

        // end date
        TextView endDateLabel = (TextView) convertView.findViewById(R.id.end_date_label);
        endDateLabel.setTypeface(fontsConfig.getContentFont());

        TextView endDateText = (TextView) convertView.findViewById(R.id.end_date_text);
        endDateText.setTypeface(fontsConfig.getContentFont());
        endDateText.setText(Dates.format(subscription.getEndDate(), DATE_PATTERN));

        // hide all actions
        View actionsView = convertView.findViewById(R.id.actions);
        // All actions are hidden first so that rows in states without actions, or recycled from an
        // active row, do not keep old buttons; the switch below shows only what the current state
        // allows.
        actionsView.setVisibility(View.GONE);

        // toggle
        final ImageView toggleButton = (ImageView) convertView.findViewById(R.id.toggle_button);
        toggleButton.setVisibility(View.GONE);

        // switch
        final ImageView switchButton = (ImageView) convertView.findViewById(R.id.switch_button);
        switchButton.setVisibility(View.GONE);

        // renew button
        Button renewButton = (Button) convertView.findViewById(R.id.renew_button);
        renewButton.setVisibility(View.GONE);

        // Only "active" and "ended" get actions; any other state, such as "locked", falls to
        // default and keeps everything hidden.
        switch (subscription.getState()) {
            case "active":
                // The toggle icon shows play while paused, meaning resume, and pause otherwise.
                boolean toggable = subscription.isTogglable();
                if (toggable) {
                    toggleButton.setVisibility(View.VISIBLE);
                    toggleButton.setImageResource(subscription.isPaused() ? R.drawable.play : R.drawable.pause);
                    toggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isPaused is read when the click happens, not at bind time, so the
                            // callback follows the object's state at that moment.
                            if (subscription.isPaused()) {
                                listener.onResumeSubscription(subscription);
                            } else {
                                listener.onPauseSubscription(subscription);
                            }
                        }
                    });

                }

                boolean switchable = subscription.isSwitchable();
                if (switchable) {
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSwitchSubscription(subscription);
                        }
                    });
                }

                // In the active state, renew is always offered, whether or not toggle or switch
                // are.
                renewButton.setVisibility(View.VISIBLE);
                renewButton.setTypeface(fontsConfig.getContentFont());

                // The actions container becomes visible only when toggle or switch is shown, and
                // the renew background changes to match: renew_button_bg with other actions,
                // renew_button_single_bg alone.
                if (toggable || switchable) {
                    actionsView.setVisibility(View.VISIBLE);
                    renewButton.setBackgroundResource(R.drawable.renew_button_bg);
                } else {
                    renewButton.setBackgroundResource(R.drawable.renew_button_single_bg);
                }

                renewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRenewSubscription(subscription);
                    }
                });
                break;
            // Ended subscriptions can only be renewed, so renew always gets the single-button
            // background.
            case "ended":
                renewButton.setVisibility(View.VISIBLE);
                renewButton.setTypeface(fontsConfig.getContentFont());

                renewButton.setBackgroundResource(R.drawable.renew_button_single_bg);

                renewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRenewSubscription(subscription);
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Set new list of subscriptions
     * @param subscriptions new list
     */
    public void setSubscriptions(List<Subscription> subscriptions) {
        // The old items are cleared first, then addSubscriptions adds the new ones and triggers
        // the single notifyDataSetChanged for the change.
        this.subscriptions.clear();
        addSubscriptions(subscriptions);
    }

    /**
     * Clears current list
     */
    public void clear() {
        // The change is signalled right away so the view drops rows that no longer exist.
        subscriptions.clear();
        notifyDataSetChanged();
    }

    /**
     * Add subscriptions to the list
     * @param subscriptions to add
     */
    public void addSubscriptions(List<Subscription> subscriptions) {
        // Items are appended to the end, so added batches must keep the state grouping in order
        // for headers to stay correct; the caller's list object itself is not kept.
        this.subscriptions.addAll(subscriptions);
        notifyDataSetChanged();
    }

    /**
     * Sets the listener notified when a tipster is selected
     * @param onTipsterSelectListener listener to notify
     */
    public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
        // The field is read on each click, so a listener set after rows are bound still gets their
        // clicks, and null turns the clicks off.
        this.onTipsterSelectListener = onTipsterSelectListener;
    }
}
