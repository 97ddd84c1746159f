/*
 * Formats an EditText as a currency amount while the user types. The watcher from insert runs
 * applyMaskForCurrency on each change, with at most 11 digits. That method strips separators and
 * pads with leading zeros. It then puts a comma before the last decimal digits and up to two dots
 * above them. A per-view tag flag marks changes made by the mask, so the onTextChanged call those
 * changes trigger is skipped. unmask turns the text back into a dot-decimal string.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;

public abstract class EditTextMask {

    public static TextWatcher insert(final EditText ediTxt, final int decimal) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyMaskForCurrency(ediTxt, s, start, count, 11, decimal);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    public static void applyMaskForCurrency(EditText mEditText, CharSequence s, int start, int count, int length, int decimal) {
        int idxFim;
        // The flag is stored as a tag keyed by the view's own id and starts as false on first use.
        if (mEditText.getTag(mEditText.getId()) == null) mEditText.setTag(mEditText.getId(), false);

        // Skip the change triggered by the mask itself
        if ((Boolean) mEditText.getTag(mEditText.getId())) {
            mEditText.setTag(mEditText.getId(), false);
            return;
        }

        String old = "";

        Editable editable = mEditText.getText();

        int idx = start;
        // old is the text just inserted by this change; a negative start is clamped to 0.
        old = s.toString().substring(idx < 0 ? 0 : idx, start + count);

        String value;
        // A change that brings in anything other than digits, comma or dot is deleted and the
        // cursor goes back to where it began. The flag is set again before setText, because the
        // delete's own callback already used up the first one.
        if (!old.matches("[0-9,.]*") && !old.equalsIgnoreCase("")) {
            idxFim = start + count;
            mEditText.setTag(mEditText.getId(), true);

            editable.delete(idx < 0 ? 0 : idx, idxFim);
            mEditText.setTag(mEditText.getId(), true);
            mEditText.setText(mEditText.getText());
            mEditText.setSelection(idx);
        } else {
            value = mEditText.getText().toString().trim();
            value = value.replaceAll(",", "");
            value = value.replaceAll("\\.", "");
            if (!value.equals("")) {
                // BigInteger drops leading zeros, so "000123" becomes "123" before padding.
                BigInteger vl = new BigInteger(value);
                value = "" + vl;
            }

            int tamanho = value.length();

            if (tamanho > length) {
                value = value.substring(0, length);
            }

            // Padding guarantees at least one digit before the comma. With decimal 2, "5" becomes
            // "005" and shows as "0,05".
            if (decimal == 2) {
                if (value.equals("")) {
                    value = "000";
                } else if (value.length() == 1) {
                    value = "00" + value;
                } else if (value.length() == 2) {
                    value = "0" + value;
                }
            } else {
                if (value.equals("")) {
                    value = "00";
                } else if (value.length() == 1) {
                    value = "0" + value;
                }
            }

            StringBuilder vl = new StringBuilder(value);
            vl.insert(value.length() - decimal, ",");
            // For example, with decimal 2, "123456" becomes "1234,56" and then "1.234,56".
            // "123456789" ends as "1.234.567,89".
            if (value.length() > 5) {
                vl.insert(value.length() - (decimal + 3), ".");
            }
            if (value.length() > 8) {
                vl.insert(value.length() - (decimal + 6), ".");
            }

            value = vl.toString();

            // The flag makes the callback caused by the replace below return early instead of
            // formatting the text again.
            mEditText.setTag(mEditText.getId(), true);
            editable.replace(0, mEditText.getText().toString().trim().length(), value);
        }
    }

    /**
     * Removes dots, dashes, slashes and parentheses, then turns commas into dots. For example,
     * "1.234,56" becomes "1234.56".
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[,]", ".");
    }
}
