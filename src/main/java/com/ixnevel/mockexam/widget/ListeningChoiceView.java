/*
 * Builds an answer card for a listening question from a ChoiceEntity, either as a vertical list
 * with pictures and names or as a horizontal grid of letter buttons, five per row. Each bind
 * method inflates one view per choice, labels it A, B, C… by position, writes that letter into the
 * item's answer field and attaches a click handler. A click restyles the tapped letter and stores
 * that item for getCurrentItemEntity. Call one bind method once per view, since each call appends
 * more views.
 */
package com.ixnevel.mockexam.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;
import com.example.ui.util.ScreenUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.choice.ChoiceItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 听力选择题
 */

public class ListeningChoiceView extends LinearLayout {
    private Context context;
    private TextView titleView;
    /**
     * Item views in choice order; selectItem and the click handlers index it by the same position
     * as choiceItems.
     */
    private List<View> itemViews = new ArrayList<>();
    /**
     * Filled only by bindVerticalChoices, as is titleView, so in the horizontal layout
     * setChoiceTextColor recolours nothing.
     */
    private List<TextView> itemTitles = new ArrayList<>();
    private ChoiceEntity choiceEntity;

    List<ChoiceItemEntity> choiceItems;
    /**
     * Starts as an empty item, so getCurrentItemEntity returns this placeholder, not null, until a
     * choice is tapped.
     */
    ChoiceItemEntity currentItemEntity = new ChoiceItemEntity();

    public ListeningChoiceView(Context context) {
        super(context);
        init(context, null);
    }

    public ListeningChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListeningChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Maps a position to a capital letter: 0 gives A, 4 gives E; past 25 it yields non-letter
     * characters.
     */
    private String toLetter(int idx) {
        return String.valueOf((char) ('A' + idx));
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.bg_choice);
        setPadding(0, 0, 0, DensityUtil.dp2px(context, 8));
    }

    /**
     * The index is captured per view, so the handler picks the matching choiceItems entry.
     */
    private void bindItemClick(final View itemView, final int idx) {
        // 选中该项并记录当前选项
        itemView.setOnClickListener(v -> {
            selectItem(idx);
            currentItemEntity = choiceItems.get(idx);
        });
    }

    /**
     * Resets every letter to the unchecked style first, then marks only selectIdx, so at most one
     * choice looks selected.
     */
    private void selectItem(int selectIdx) {
        for (int i = 0; i < itemViews.size(); i++) {
            TextView choiceId = (TextView) itemViews.get(i).findViewById(R.id.choice_id);
            choiceId.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_60));
            choiceId.setBackgroundResource(R.drawable.bg_choice_unchecked);
        }

        TextView choiceId = (TextView) itemViews.get(selectIdx).findViewById(R.id.choice_id);
        choiceId.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
        choiceId.setBackgroundResource(R.drawable.bg_choice_selected);
    }

    /**
     * Spreads five 32dp items across the screen width minus 56dp, splitting what is left into 12
     * equal gaps, two per item plus two for the container. Example: a 1080px screen at density 3
     * gives 168px padding and 480px of items, so (1080-168-480)/12 = 36px.
     */
    private int getChoicePadding() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int cardPadding = DensityUtil.dp2px(context, 56);
        int itemSize = 32;
        int itemCount = 5;
        int itemWidth = DensityUtil.dp2px(context, itemSize) * itemCount;
        return (screenWidth - cardPadding - itemWidth) / (itemCount * 2 + 2);
    }

    /**
     * 绑定竖向选择题
     */
    public void bindVerticalChoices(ChoiceEntity choiceEntity) {
        this.choiceEntity = choiceEntity;

        choiceItems = choiceEntity.choiceItems;

        // Inflated with no parent, so the layout's own layout params are dropped and addView
        // applies this LinearLayout's defaults.
        titleView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_choice_title, null);
        titleView.setText(choiceEntity.title);
        addView(titleView);

        if (choiceItems != null) {
            for (int i = 0; i < choiceItems.size(); i++) {
                ChoiceItemEntity choiceItem = choiceItems.get(i);
                // A null entry ends the whole bind here, so no choice after it is shown or
                // clickable.
                if (choiceItem == null) {
                    return;
                }

                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_item, null);
                TextView choiceId = (TextView) itemView.findViewById(R.id.choice_id);
                String letter = toLetter(i);
                choiceId.setText(letter);

                // The letter is written back into the entity, so the item returned by
                // getCurrentItemEntity carries its chosen letter.
                choiceItem.answer = letter;

                SimpleDraweeView choicePic = (SimpleDraweeView) itemView.findViewById(R.id.choice_pic);
                if (TextUtils.isEmpty(choiceItem.pic)) {
                    choicePic.setVisibility(GONE);
                } else {
                    choicePic.setVisibility(VISIBLE);
                    ImageLoaderUtils.loadImage(getContext(), choicePic, choiceItem.pic,
                            DensityUtil.dp2px(getContext(), 56), DensityUtil.dp2px(getContext(), 56));
                }

                TextView choiceTitle = (TextView) itemView.findViewById(R.id.choice_title);
                choiceTitle.setText(choiceItem.name);
                itemTitles.add(choiceTitle);

                addView(itemView);
                itemViews.add(itemView);

                bindItemClick(itemView, i);
            }
        }
    }

    /**
     * 绑定水平选择题
     */
    public void bindHorizontalChoices(ChoiceEntity choiceEntity) {
        this.choiceEntity = choiceEntity;
        choiceItems = choiceEntity.choiceItems;
        if (choiceItems != null) {
            int choicePadding = getChoicePadding();
            int choiceItemPadding = DensityUtil.dp2px(this.context, 4);
            // Twice the 4dp item spacing above and below; this replaces the 8dp bottom padding set
            // in init.
            setPadding(0, choiceItemPadding * 2, 0, choiceItemPadding * 2);

            View titleItemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_hor_title, null);
            addView(titleItemView);

            TextView itemTitle = (TextView) titleItemView.findViewById(R.id.item_title);
            itemTitle.setText(choiceEntity.title);

            LinearLayout itemLayout = (LinearLayout) titleItemView.findViewById(R.id.item_layout);
            itemLayout.setPadding(choicePadding, choiceItemPadding, choicePadding, choiceItemPadding);

            int itemCount = choiceItems.size();
            LinearLayout lineLayout = null;
            for (int i = 0; i < itemCount; i++) {

                // Starts a new horizontal row at indexes 0, 5, 10…, so seven choices give rows of
                // five and two.
                if (i % 5 == 0) {
                    lineLayout = new LinearLayout(this.context);
                    lineLayout.setOrientation(HORIZONTAL);
                    itemLayout.addView(lineLayout);
                }

                ChoiceItemEntity choiceItem = choiceItems.get(i);

                if (choiceItem == null) {
                    return;
                }

                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_hor_item, null);
                // Each item gets choicePadding on both sides and itemLayout adds it once more at
                // each edge, giving the 12 gaps getChoicePadding divides by.
                itemView.setPadding(choicePadding, choiceItemPadding, choicePadding, choiceItemPadding);

                TextView choiceId = (TextView) itemView.findViewById(R.id.choice_id);
                String letter = toLetter(i);
                choiceId.setText(letter);

                choiceItem.answer = letter;

                if (lineLayout != null) {
                    lineLayout.addView(itemView);
                }

                itemViews.add(itemView);

                bindItemClick(itemView, i);
            }
        }
    }

    public ChoiceItemEntity getCurrentItemEntity() {
        return currentItemEntity;
    }

    /**
     * Recolours the question title and each choice name; the letter badges keep the colours
     * selectItem gives them.
     */
    public void setChoiceTextColor(int color) {
        if (titleView != null)
            titleView.setTextColor(color);

        for (int i = 0; i < itemTitles.size(); i++) {
            itemTitles.get(i).setTextColor(color);
        }
    }
}
