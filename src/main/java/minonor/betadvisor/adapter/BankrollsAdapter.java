/*
 * Supplies list rows that let the user edit one bankroll per tipster: its amount, its currency and
 * whether it is enabled. update() hands in the bankroll list and a map from tipster id to tipster
 * record, and getView() finds each row's tipster in that map by the bankroll's tipster id. Row
 * widgets write edits straight into the Bankroll objects held in the list, so
 * getTipsterBankrolls() returns the edited values with no separate save step. Until update() runs,
 * the adapter shows no rows.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Path;
import it.fennozo.util.Strings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.activity.SelectItemFragment;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.format.Formatter;
import minonor.betadvisor.model.Bankroll;
import minonor.betadvisor.model.Currency;
import minonor.betadvisor.model.TipsterRecord;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ui.OnTipsterSelectListener;

public class BankrollsAdapter extends BaseAdapter {

    /**
     * Both start as empty immutable collections, so getCount() is 0 and no lookup happens before
     * update() is called.
     */
    private List<Bankroll> tipsterBankrolls = Collections.emptyList();
    /**
     * getView expects an entry here for every bankroll's tipster id, since it reads the looked-up
     * record's fields directly.
     */
    private Map<String, TipsterRecord> tipsterByIdMap = Collections.emptyMap();

    private User user;
    private FontsConfig fontsConfig;
    private Formatter formatter;

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Passed unchanged to the currency picker that each row's currency field opens.
     */
    private Map<Currency, String> currencyItems;

    private OnTipsterSelectListener onTipsterSelectListener;

    public BankrollsAdapter(Map<Currency, String> currencyItems, User user, FontsConfig fontsConfig, Formatter formatter, FragmentManager fragmentManager, Context context) {
        this.currencyItems = currencyItems;
        this.user = user;
        this.fontsConfig = fontsConfig;
        this.formatter = formatter;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tipsterBankrolls.size();
    }

    @Override
    public Object getItem(int position) {
        return tipsterBankrolls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so each row gets
        // only its own listeners and no text watcher from an earlier position stays attached.
        convertView = inflater.inflate(R.layout.fragment_tipster_bankroll, null);

        final Bankroll bankroll = tipsterBankrolls.get(position);
        final TipsterRecord tipsterRecord = tipsterByIdMap.get(bankroll.getTipsterId());

        View tipsterInfoLayout = convertView.findViewById(R.id.tipster_info);
        tipsterInfoLayout.setClickable(true);
        tipsterInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the row was built still
                // applies; with none set, the click does nothing.
                if (onTipsterSelectListener != null)
                    onTipsterSelectListener.onTipsterSelect(tipsterRecord.getId(), 0);
            }
        });
        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.tipster_avatar);
        // With an empty photo path no request is made and the layout's own image stays; otherwise
        // the URL is the photo resource format filled with only the file-name part of the stored
        // path, and the avatar drawable shows while loading and on failure.
        if (Strings.isNotEmpty(tipsterRecord.getPhoto())) {
            String expertPhotoUrl = String.format(context.getString(R.string.bet_advisor_photo_url), Path.filename(tipsterRecord.getPhoto()));
            Picasso.with(context)
                    .load(expertPhotoUrl)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(Bitmaps.roundCornersTransformation(20))
                    .fit()
                    .into(avatarImage);
        }

        TextView fullnameText = (TextView) convertView.findViewById(R.id.tipster_fullname);
        fullnameText.setTypeface(fontsConfig.getTitleFont());
        fullnameText.setText(tipsterRecord.getFullName());

        final TextView amountLabel = (TextView) convertView.findViewById(R.id.amount_label);
        amountLabel.setTypeface(fontsConfig.getContentFont());
        amountLabel.setEnabled(bankroll.isEnabled());

        final EditText amountText = (EditText) convertView.findViewById(R.id.amount_text);
        amountText.setTypeface(fontsConfig.getTitleFont());
        // The text is set before the watcher is attached, so this first display does not write
        // back into the bankroll.
        amountText.setText(formatter.formatCurrency(bankroll.getValue()));
        amountText.setEnabled(bankroll.isEnabled());
        amountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that Double.parseDouble rejects is stored as 0.0: "12.5" stores 12.5, while
                // "" or "1,000" stores 0.0.
                double value = 0.0;
                try {
                    value = Double.parseDouble(s.toString());
                } catch (NumberFormatException ex) {
                }
                bankroll.setValue(value);
            }
        });

        final TextView currencyLabel = (TextView) convertView.findViewById(R.id.currency_label);
        currencyLabel.setTypeface(fontsConfig.getContentFont());
        currencyLabel.setEnabled(bankroll.isEnabled());

        final TextView currencyText = (TextView) convertView.findViewById(R.id.currency_text);
        currencyText.setTypeface(fontsConfig.getTitleFont());
        currencyText.setText(bankroll.getCurrency().getCode());
        currencyText.setEnabled(bankroll.isEnabled());
        currencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a currency updates both the bankroll and this row's label; the picker is
                // shown under the tag "currencies".
                SelectItemFragment<Currency> currencyFragment = SelectItemFragment.getInstance(context.getString(R.string.select), currencyItems, new SelectItemFragment.OnSelectItemListener<Currency>() {
                    @Override
                    public void onSelectItem(Currency item) {
                        bankroll.setCurrency(item);
                        currencyText.setText(item.getCode());
                    }
                });
                currencyFragment.show(fragmentManager, "currencies");
            }
        });

        SwitchCompat enabledSwitch = (SwitchCompat) convertView.findViewById(R.id.enabled_switch);
        // The checked state is set before the listener is attached, so it does not fire for the
        // initial value.
        enabledSwitch.setChecked(bankroll.isEnabled());
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model flag and all four edit widgets change together, keeping them in the
                // same state that was set when the row was built.
                bankroll.setEnabled(isChecked);
                amountLabel.setEnabled(isChecked);
                amountText.setEnabled(isChecked);
                currencyLabel.setEnabled(isChecked);
                currencyText.setEnabled(isChecked);
            }
        });

        return convertView;
    }

    public void update(List<Bankroll> tipsterBankrolls, Map<String, TipsterRecord> tipsterByIdMap) {
        // Both are kept by reference, so row edits change the caller's Bankroll objects;
        // notifyDataSetChanged() makes the list rebuild its rows.
        this.tipsterBankrolls = tipsterBankrolls;
        this.tipsterByIdMap = tipsterByIdMap;
        notifyDataSetChanged();
    }

    public List<Bankroll> getTipsterBankrolls() {
        // Returns the same list given to update(), carrying any amounts, currencies and enabled
        // flags edited in the rows.
        return tipsterBankrolls;
    }

    public void setOnTipsterSelectListener(OnTipsterSelectListener onTipsterSelectListener) {
        this.onTipsterSelectListener = onTipsterSelectListener;
    }

}
