/*
 * Shows a frameless, cancelable info dialog whose inflated layout sits on a transparent window and
 * is closed by its clear image. Callers go through showDialog, which builds the fragment with an
 * empty argument bundle via newInstance and adds it with the class's simple name as tag; onCreate
 * then sets the style and onCreateView wires the close action.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;

public class AdditionalInfoDialogFragment extends BaseDialogFragment {

    private ImageView img_clear;

    public AdditionalInfoDialogFragment() {

    }

    public static AdditionalInfoDialogFragment newInstance(Activity activity) {

        AdditionalInfoDialogFragment fragment = new AdditionalInfoDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static void showDialog(FragmentActivity fragmentActivity) {

        newInstance(fragmentActivity)
                .show(fragmentActivity.getSupportFragmentManager(), AdditionalInfoDialogFragment.class.getSimpleName());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame so the layout alone sets the look; setStyle has
        // to run in onCreate, before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_additional_info_dialog, container, false);
        // getDialog() only returns a dialog when the fragment was opened with show, so this class
        // must not be embedded as a plain fragment or this line fails.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        img_clear = view.findViewById(R.id.img_clear);
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        return view;
    }

    public void dismissDialog() {
        dismiss();
    }
}
