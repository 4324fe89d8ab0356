package com.example.ui.widget.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.ui.R;
import com.example.ui.adapter.SelectableItemAdapter;
import com.example.ui.model.ListItem;
import com.example.ui.util.ScreenUtils;

import java.util.List;

public class PopupSelectList implements SelectableItemAdapter.OnItemClickListener {

    public interface SelectListener {
        void onSelectClick(View v, int state, ListItem item, int position);
    }
    public interface DismissListener {
        void onDismissPopupWindowClick();
    }

    private Context context;
    private View anchorView;

    private SelectListener selectListener;
    private DismissListener dismissListener;

    private PopupWindow popupWindow;
    private View contentView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SelectableItemAdapter adapter;

    private List<ListItem> firstItems;
    private List<ListItem> secondItems;
    private int firstIndex;
    private int secondIndex;

    /**
     * 0 means closed, 1 the first list is shown, 2 the second; the toggles, item clicks and taps
     * outside the list (DismissClickListener) keep it in step with the popup.
     */
    int state = 0;
    private boolean loaded = false;

    public PopupSelectList(Context context, View view) {
        this.context = context;
        this.anchorView = view;
        initPopup();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * With state 0 the adapter is handed null items. The stored lists are applied when a toggle
     * opens a tab.
     */
    public void setItems(List<ListItem> first, List<ListItem> second) {
        firstItems = first;
        secondItems = second;
        updateAdapter(state);
    }

    /**
     * The argument picks the list without changing the state field, so callers assign state after
     * this call.
     */
    private void updateAdapter(int state) {
        List<ListItem> items = null;
        if (adapter != null) {
            if (state == 1) {
                adapter.setSelectedPosition(firstIndex);
                items = firstItems;
            } else if (state == 2) {
                adapter.setSelectedPosition(secondIndex);
                items = secondItems;
            }
            adapter.dispatchLoad(1, items, recyclerView);
        }
    }

    /* Init */
    private void initPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_list_o, null);
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(context, android.R.color.transparent));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-size window: contentView covers the area below the anchor, and a click on it
        // outside the list closes the popup.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initRecyclerView();
        contentView.setOnClickListener(DismissClickListener.create(this));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_list_view);
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        int height = ScreenUtils.getScreenHeight(context);
        // The list takes half the screen height, e.g. 1920 px gives 960 px. The cast needs the
        // parent in the layout to supply margin params.
        layoutParams.height = height / 2;
        recyclerView.setLayoutParams(layoutParams);
        adapter = new SelectableItemAdapter(context, null, 0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dismiss listener is told even when nothing is showing. State is not reset here.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissPopupWindowClick();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchorView);
        }
    }

    /**
     * Tapping the open tab closes it and goes back to 0. Otherwise the first list is shown. show()
     * does nothing while already showing, so switching tabs only swaps contents.
     */
    public void toggleFirstTab() {
        if (state == 0) {
            updateAdapter(1);
            show();
        } else if (state == 1) {
            dismiss();
            state = 0;
            return;
        } else if (state == 2) {
            updateAdapter(1);
            show();
        }
        state = 1;
    }

    public void toggleSecondTab() {
        if (state == 0) {
            updateAdapter(2);
            show();
        } else if (state == 1) {
            updateAdapter(2);
            show();
        } else if (state == 2) {
            dismiss();
            state = 0;
            return;
        }
        state = 2;
    }

    @Override
    public void onItemClick(View view, int layoutId, ListItem listItem, int position) {
        // The listener still sees the tab that was open, because state is cleared only at the end.
        dismiss();
        if (selectListener != null) {
            selectListener.onSelectClick(view, state, listItem, position);
        }
        // The open tab picks which list's selection to remember for the next time that list is
        // shown; the adapter's layoutId does not tell the two lists apart.
        switch (state) {
            case 1:
                firstIndex = position;
                break;
            case 2:
                secondIndex = position;
                break;
            default:
        }
        state = 0;
    }
}
