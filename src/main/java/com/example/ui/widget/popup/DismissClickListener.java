package com.example.ui.widget.popup;

import android.view.View;

/**
 * Goes through PopupSelectList.dismiss(), so the dismiss listener also hears about taps outside
 * the list, and marks the popup closed so the next tab tap opens it again.
 */
final class DismissClickListener implements View.OnClickListener {
    
    private final PopupSelectList popup;

    private DismissClickListener(PopupSelectList popup) {
        this.popup = popup;
    }

    public static View.OnClickListener create(PopupSelectList popup) {
        return new DismissClickListener(popup);
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        popup.state = 0;
    }
}
