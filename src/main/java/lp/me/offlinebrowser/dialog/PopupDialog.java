/*
 * A focusable popup with two text actions, where each click calls the matching listener method. A
 * click does not dismiss the popup, so dismissing is left to whoever owns the listener.
 */
package lp.me.offlinebrowser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import lp.me.offlinebrowser.R;

/**
 * A menu of two actions, labelled with the given texts.
 */
public class PopupDialog extends PopupWindow {

    public interface OnMenuPopup {
        void onActionOne();

        void onActionTwo();
    }

    public PopupDialog(Context context, OnMenuPopup listener, String actionOne, String actionTwo) {
        // Because it is inflated with no parent, the layout root's own parameters are dropped, and
        // the window wraps its content.
        super(LayoutInflater.from(context).inflate(R.layout.popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView one = getContentView().findViewById(R.id.action_one);
        TextView two = getContentView().findViewById(R.id.action_two);
        one.setText(actionOne);
        two.setText(actionTwo);
        one.setOnClickListener(v -> listener.onActionOne());
        two.setOnClickListener(v -> listener.onActionTwo());
    }

    /**
     * Shows the menu over the right end of the given row.
     */
    public void showDropDownAtView(View view) {
        // The y offset of minus the row's height lifts the popup so that it covers the row instead
        // of hanging below it.
        showAsDropDown(view, 0, -view.getHeight(), Gravity.END);
    }
}
