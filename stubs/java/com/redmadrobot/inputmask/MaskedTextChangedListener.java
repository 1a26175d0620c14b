// Stand-in for redmadrobot input-mask's MaskedTextChangedListener (not served). Applies a mask to
// the field's text on every change: inside [] a 0 is a required digit, 9 an optional digit, A/a a
// required/optional letter, _/- a required/optional letter or digit; characters outside [] are
// written as they are. Input that does not fit is dropped.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {
    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    private final String format;
    private final EditText field;
    private final ValueListener valueListener;
    private boolean editing;

    public MaskedTextChangedListener(String format, EditText field, ValueListener valueListener) {
        this.format = format;
        this.field = field;
        this.valueListener = valueListener;
    }

    public static MaskedTextChangedListener installOn(EditText field, String format, ValueListener valueListener) {
        MaskedTextChangedListener listener = new MaskedTextChangedListener(format, field, valueListener);
        field.addTextChangedListener(listener);
        field.setOnFocusChangeListener(listener);
        return listener;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable text) {
        if (editing) return;
        StringBuilder formatted = new StringBuilder(), extracted = new StringBuilder();
        boolean filled = apply(text.toString(), formatted, extracted);
        if (!formatted.toString().equals(text.toString())) {
            editing = true;
            text.replace(0, text.length(), formatted);
            editing = false;
        }
        if (valueListener != null) valueListener.onTextChanged(filled, extracted.toString(), formatted.toString());
    }

    /** On focus the current text is masked again (and reported). */
    @Override public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) afterTextChanged(field.getText());
    }

    /** Writes the masked input into formatted and its slot characters into extracted; true if every required slot is filled. */
    private boolean apply(String input, StringBuilder formatted, StringBuilder extracted) {
        int next = 0;
        boolean inBlock = false, filled = true;
        for (char m : format.toCharArray()) {
            if (m == '[' || m == ']') {
                inBlock = m == '[';
                continue;
            }
            if (!inBlock) {
                if (next >= input.length()) continue;
                formatted.append(m);
                if (input.charAt(next) == m) next++;
                continue;
            }
            while (next < input.length() && !accepts(m, input.charAt(next))) next++;
            if (next < input.length()) {
                formatted.append(input.charAt(next));
                extracted.append(input.charAt(next++));
            } else if (m == '0' || m == 'A' || m == '_') {
                filled = false;
            }
        }
        return filled;
    }

    private static boolean accepts(char slot, char c) {
        switch (slot) {
            case '0': case '9': return Character.isDigit(c);
            case 'A': case 'a': return Character.isLetter(c);
            default: return Character.isLetterOrDigit(c);
        }
    }
}
