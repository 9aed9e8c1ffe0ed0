/*
 * Builds a SelectItemFragment over bookmakers, with no title and each row labelled by the
 * bookmaker's name in list order. The chosen bookmaker is forwarded to a typed OnSelectListener.
 */
package minonor.betadvisor.activity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.model.Bookmaker;

/**
 * Dialog that picks a bookmaker by its name.
 */
public class SelectBookmakerFragment extends SelectItemFragment<Bookmaker> {

    public static SelectBookmakerFragment getInstance(List<Bookmaker> bookmakers, final OnSelectListener listener) {
        // Bookmakers are map keys, so two equal bookmakers collapse into one row, keeping the
        // first one's position and the later name.
        Map<Bookmaker, String> items = new LinkedHashMap<Bookmaker, String>();
        for (Bookmaker bookmaker : bookmakers) {
            items.put(bookmaker, bookmaker.getName());
        }
        SelectBookmakerFragment instance = new SelectBookmakerFragment();
        instance.setItems(null, items, new OnSelectItemListener<Bookmaker>() {
            @Override
            public void onSelectItem(Bookmaker item) {
                listener.onSelect(item);
            }
        });
        return instance;
    }

    public interface OnSelectListener {
        void onSelect(Bookmaker option);
    }
}
