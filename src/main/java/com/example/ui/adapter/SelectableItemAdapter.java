/*
 * Single-choice list of ListItem rows. convert draws each row's icon from item.selected and
 * records the selected position; a tap goes through ItemClickListener to selectItem, which moves
 * the selection and rebinds the old row before the outside listener is told.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.ui.R;
import com.example.ui.model.ListItem;
import com.galnerex.common.adapter.base.ViewHolder;

import java.util.List;

public class SelectableItemAdapter extends PlaceholderAdapter<ListItem> {

    public interface OnItemClickListener {
        void onItemClick(View v, int id, ListItem item, int position);
    }

    /**
     * -1 means none; an old row is cleared only when this is 0 or more.
     */
    private int selectedPosition = -1;
    OnItemClickListener itemClickListener;
    int itemType;

    public SelectableItemAdapter(Context context, List<ListItem> data, int type) {
        super(context, R.layout.item_popup_view, data);
        itemType = type;
    }

    /**
     * @return 容许点击
     */
    boolean selectItem(ImageView icon, ListItem item, int position) {
        boolean enableClick = true;
        if (selectedPosition != position) {
            item.selected = true;
            icon.setVisibility(View.VISIBLE);
            if (selectedPosition >= 0) {
                // The old row's flag is cleared in the data and that row rebound with payload 0 so
                // its icon hides; the new row's icon is shown directly.
                getData().get(selectedPosition).selected = false;
                notifyItemChanged(selectedPosition, 0);
            }
            selectedPosition = position;
        } else {
            enableClick = false;
        }

        return enableClick;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, ListItem item) {
        final int position = holder.getPosition();
        holder.setText(R.id.title, item.title);
        ImageView icon = (ImageView) holder.getView(R.id.icon);
        icon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // A selected row being bound overwrites the tracked position; other rows leave it as is.
        selectedPosition = item.selected ? position : selectedPosition;
        ViewGroup parentView = (ViewGroup) holder.getView(R.id.base_layout);

        parentView.setOnClickListener(ItemClickListener.create(this, icon, item, position));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


}
