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

    private String title;
    private String message;

    public static InCartFragment getInstance(String title, String message) {
        InCartFragment instance = new InCartFragment();
        instance.title = title;
        instance.message = message;
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.go_to_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        startActivity(intent);
                    }
                })
                .create();
    }
}
