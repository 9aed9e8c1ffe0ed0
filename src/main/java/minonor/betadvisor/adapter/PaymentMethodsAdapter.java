/*
 * Shows payment methods as a single-choice list and tracks which one is chosen. The constructor
 * copies the map's keys once into a list that fixes row order, and selects the first row, or -1
 * when the map is empty. Tapping a row's selector image moves the selection and redraws the list
 * so only that row shows the filled image. getSelectedMethod() returns the chosen method code, or
 * null when there are none.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;

public class PaymentMethodsAdapter extends BaseAdapter {

    private Map<String, String> methods;
    private List<String> methodCodes;
    private int selectedPosition;

    private FontsConfig fontsConfig;

    private Context context;

    public PaymentMethodsAdapter(Map<String, String> methods, FontsConfig fontsConfig, Context context) {
        this.methods = methods;

        // Row order follows the map's key iteration order at construction; labels are still read
        // from the map each time a row is drawn.
        this.methodCodes = new ArrayList<String>(methods.keySet());
        this.selectedPosition = methodCodes.isEmpty() ? -1 : 0;

        this.fontsConfig = fontsConfig;

        this.context = context;
    }

    @Override
    public int getCount() {
        return methodCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return methodCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows can be reused because every call sets the text and image again and
        // replaces the click listener.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_method, null);
        }

        String methodCode = methodCodes.get(position);

        TextView methodView = (TextView) convertView.findViewById(R.id.method);
        methodView.setTypeface(fontsConfig.getContentFont());
        methodView.setText(methods.get(methodCode));

        ImageView selector = (ImageView) convertView.findViewById(R.id.selector);

        if (position == selectedPosition) {
            selector.setImageResource(R.drawable.selector_filled);
        } else {
            selector.setImageResource(R.drawable.selector_empty_gray);
        }
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is final per bind, so each selector moves the selection to its own row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public String getSelectedMethod() {
        // selectedPosition is -1 only when the map was empty, giving null.
        return selectedPosition >= 0 ? methodCodes.get(selectedPosition) : null;
    }
}
