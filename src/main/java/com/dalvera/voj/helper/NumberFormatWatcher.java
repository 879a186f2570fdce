/*
 * Inserts thousands separators into a number field as the user types: each change is stripped of
 * commas, parsed as a long, formatted, and written back with the cursor at the end.
 */
package com.dalvera.voj.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatWatcher implements TextWatcher {

    private EditText mEditText;
    private DecimalFormat df;
    private String strAmount = "";

    public NumberFormatWatcher(EditText editText) {
        mEditText = editText;
        // Commas in every locale: the text written here is read back with its commas removed.
        df = new DecimalFormat("###,###.####", DecimalFormatSymbols.getInstance(Locale.US));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // strAmount holds the last text written here, so the onTextChanged that setText itself
        // fires matches it and is skipped; e.g. "12345" becomes "12,345", which re-enters and
        // stops here.
        if (s.toString().equals(strAmount) == false) {
            if (s.length() > 0) {
                strAmount = df.format(Long.parseLong(s.toString().replaceAll(",", "")));
                mEditText.setText(strAmount);
                mEditText.setSelection(strAmount.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
