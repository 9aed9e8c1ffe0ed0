/*
 * Generic dialog that chooses among sort options, with no title and each row labelled by the
 * option's label in list order. The chosen option goes to an OnSortListener typed on the sorted
 * field.
 */
package minonor.betadvisor.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.model.SortOption;

/**
 * Dialog that picks a sort option by its label.
 *
 * @param <F> Type of the sorted fields.
 */
public class SortFragment<F extends Serializable> extends SelectItemFragment<SortOption<F>> {

    public static <F extends Serializable> SortFragment<F> getInstance(List<SortOption<F>> options,
                                                                      final OnSortListener<F> listener) {
        // Options are map keys, so two equal options show as one row at the first one's position,
        // with the later label.
        Map<SortOption<F>, String> items = new LinkedHashMap<SortOption<F>, String>();
        for (SortOption<F> option : options) {
            items.put(option, option.getLabel());
        }
        SortFragment<F> instance = new SortFragment<F>();
        instance.setItems(null, items, new OnSelectItemListener<SortOption<F>>() {
            @Override
            public void onSelectItem(SortOption<F> item) {
                listener.onSort(item);
            }
        });
        return instance;
    }

    public interface OnSortListener<F extends Serializable> {
        void onSort(SortOption<F> sortOption);
    }
}
