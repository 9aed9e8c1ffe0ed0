/*
 * Builds a SelectItemFragment over countries, with no title and each row labelled by the country's
 * name in list order. The chosen country is forwarded to a typed OnSelectListener.
 */
package minonor.betadvisor.activity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.model.Country;

/**
 * Dialog that picks a country by its name.
 */
public class SelectCountryFragment extends SelectItemFragment<Country> {

    public static SelectCountryFragment getInstance(List<Country> countries, final OnSelectListener listener) {
        // Countries are map keys, so two equal countries collapse into one row, keeping the first
        // one's position and the later name.
        Map<Country, String> items = new LinkedHashMap<Country, String>();
        for (Country country : countries) {
            items.put(country, country.getName());
        }
        SelectCountryFragment instance = new SelectCountryFragment();
        instance.setItems(null, items, new OnSelectItemListener<Country>() {
            @Override
            public void onSelectItem(Country item) {
                listener.onSelect(item);
            }
        });
        return instance;
    }

    public interface OnSelectListener {
        void onSelect(Country option);
    }
}
