// Stand-in for the QuickAction popup menu library (no served artifact): a PopupWindow under the
// anchor listing the action items; a tap dismisses it and calls the item listener.
package com.actionpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
    private final Context context;
    private final LinearLayout items;
    private final PopupWindow popup;
    private OnActionItemClickListener listener;
    private View anchor;

    public QuickAction(Context context) {
        this.context = context;
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        popup = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void addActionItem(final int actionId, String title) {
        final int pos = items.getChildCount();
        TextView item = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(2 * pad, pad, 2 * pad, pad);
        item.setTextColor(Color.BLACK);
        item.setText(title);
        item.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onItemClick(this, pos, actionId);
        });
        items.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        this.anchor = anchor;
        popup.showAsDropDown(anchor);
    }

    /** The view the popup was last shown on (e.g. to read its tag in the listener). */
    public View getAnchor() {
        return anchor;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
