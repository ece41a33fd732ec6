/*
 * Focuses an EditText and asks the input method to show the keyboard for it.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtlis {

    /** Focuses the field and opens the keyboard for it. */
    public static void autoShowKeyBoard(EditText editText) {
        editText.requestFocus();
        // Posting runs showSoftInput after the work already queued for the view, so the request
        // comes after focus is taken.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }
}
