/*
 * Shows an alert dialog whose title and message are stored in the fragment's arguments by a static
 * factory, so the dialog can rebuild them when the fragment is recreated. The close button only
 * dismisses it, and the other button opens CartActivity.
 */
package minonor.betadvisor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import minonor.betadvisor.R;

public class InCartFragment extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";

    /**
     * Use this instead of the constructor, because onCreateDialog reads both strings from
     * getArguments(), which is null when no arguments were set.
     */
    public static InCartFragment getInstance(String title, String message) {
        InCartFragment instance = new InCartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        instance.setArguments(args);
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.go_to_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // getActivity() here is the hosting activity at the time of the click.
                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        startActivity(intent);
                    }
                })
                .create();
    }
}
