package minonor.betadvisor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialog that picks one item out of a list of labels.
 *
 * @param <T> Type of the items.
 */
public class SelectItemFragment<T> extends DialogFragment {

    private String title;
    private List<T> items;
    private CharSequence[] labels;
    private OnSelectItemListener<T> listener;

    /**
     * The map's iteration order becomes the order of the labels; a LinkedHashMap keeps insertion
     * order.
     */
    public static <T> SelectItemFragment<T> getInstance(String title, Map<T, String> items, OnSelectItemListener<T> listener) {
        SelectItemFragment<T> instance = new SelectItemFragment<T>();
        instance.setItems(title, items, listener);
        return instance;
    }

    /**
     * Sets the dialog's title, and the items with their labels, in the order of the map.
     */
    protected void setItems(String title, Map<T, String> items, OnSelectItemListener<T> listener) {
        this.title = title;
        // Keys and values come from the same unchanged map, so labels[i] always belongs to
        // items.get(i), which the click handler relies on.
        this.items = new ArrayList<T>(items.keySet());
        this.labels = items.values().toArray(new CharSequence[items.size()]);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call setItems before this point; onAttach runs before onCreate, so
        // filling the items there is early enough.
        if (listener == null) {
            // Recreated by the system, which cannot hand the items and listener back: the dialog closes
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped label, and so also the index of its
                        // item.
                        listener.onSelectItem(items.get(which));
                    }
                })
                .create();
    }

    public interface OnSelectItemListener<T> {
        void onSelectItem(T item);
    }
}
