/*
 * A focusable popup whose three rows call onRefresh, onEdit or onDelete on the listener. As with
 * PopupDialog, a click does not dismiss it, so that is left to the caller.
 */
package lp.me.offlinebrowser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import lp.me.offlinebrowser.R;

/**
 * The menu of a page row: download again, edit and delete.
 */
public class PopupPageDialog extends PopupWindow {

    public interface OnPageMenuPopup {
        void onRefresh();

        void onEdit();

        void onDelete();
    }

    public PopupPageDialog(Context context, OnPageMenuPopup listener) {
        // Passing true makes the window focusable, so it takes input while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_page_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.action_refresh).setOnClickListener(v -> listener.onRefresh());
        view.findViewById(R.id.action_edit).setOnClickListener(v -> listener.onEdit());
        view.findViewById(R.id.action_delete).setOnClickListener(v -> listener.onDelete());
    }

    /**
     * Shows the menu over the right end of the given row.
     */
    public void showDropDownAtView(View view) {
        // The negative y offset of the row's height moves the popup up from below the row to over
        // it.
        showAsDropDown(view, 0, -view.getHeight(), Gravity.END);
    }
}
