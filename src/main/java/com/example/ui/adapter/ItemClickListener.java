/*
 * Click handler bound to one row of SelectableItemAdapter: it asks the adapter to select that row
 * and forwards the click to the adapter's listener, with the adapter's itemType as the id, only
 * when the selection was accepted.
 */
package com.example.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.example.ui.model.ListItem;

final class ItemClickListener implements View.OnClickListener {
    private final SelectableItemAdapter adapter;
    private final ImageView icon;
    private final ListItem item;
    private final int position;

    private ItemClickListener(SelectableItemAdapter adapter, ImageView icon, ListItem item, int position) {
        this.adapter = adapter;
        this.icon = icon;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // selectItem returns false when this row is already the selected one, so repeated taps are
        // not reported.
        boolean enableClick = adapter.selectItem(icon, item, position);
        if(enableClick && adapter.itemClickListener != null){
            adapter.itemClickListener.onItemClick(v,adapter.itemType,item,position);
        }
    }

    public static View.OnClickListener create(SelectableItemAdapter adapter, ImageView icon, ListItem item, int position) {
        return new ItemClickListener(adapter, icon, item, position);
    }
}
