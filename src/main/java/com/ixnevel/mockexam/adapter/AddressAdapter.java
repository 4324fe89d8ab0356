/*
 * Shows each area as a titled row whose cities sit in a FlowLayout as fixed-width cells, and lets
 * the user pick a city. convert rebuilds a row's cells on every bind and records cities already
 * marked selected in two maps keyed by city id. A cell click uses those maps to clear every
 * recorded selection in any row, selects the tapped city, refreshes the list and reports the city
 * to the listener. updateCityView styles a cell from its isSelect flag, both on bind and on click.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapter.PlaceholderAdapter;
import com.example.ui.util.DensityUtil;
import com.example.ui.util.ScreenUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.address.AreaEntity;
import com.ixnevel.mockexam.entity.address.MockExamAreaEntity;
import com.galnerex.common.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

public class AddressAdapter extends PlaceholderAdapter<AreaEntity> {
    private int screenWidth = 0;
    private int itemWidth;
    OnAreaSelectListener listener;
    /**
     * Selected cities and their cell views, stored under the same ids; they are shared by all
     * rows, so a click in one area clears a selection made in another.
     */
    Map<String, MockExamAreaEntity> selectedEntities = new HashMap<>();
    Map<String, View> selectedViews = new HashMap<>();

    public AddressAdapter(Context context, List<AreaEntity> entityList) {
        super(context, R.layout.item_mock_records_address, entityList);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Three cells per line: on a 1080-pixel screen where 12dp comes to 36 pixels, each cell is
        // (1080 - 36) / 3 = 348 pixels wide.
        itemWidth = (screenWidth - DensityUtil.dip2px(context, 12)) / 3;
    }

    private void updateCityView(View city, MockExamAreaEntity item) {
        TextView textView = (TextView) city.findViewById(R.id.title);
        ImageView cityBtnBg = (ImageView) city.findViewById(R.id.title_background);
        // Selected cells get the highlight text color and background and show the extra background
        // image; unselected ones hide it with GONE so it takes no space.
        if (item.isSelect) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.cityBtnText));
            textView.setBackgroundResource(R.drawable.btn_city_select_un);
            cityBtnBg.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_000000_60));
            textView.setBackgroundResource(R.drawable.btn_city_select);
            cityBtnBg.setVisibility(View.GONE);
        }
        textView.setText(item.name);
    }

    @Override protected void convert(ViewHolder holder, AreaEntity areaEntity) {
        final int flowRightPadding = DensityUtil.dip2px(context, 12);
        TextView textView = holder.getView(R.id.a_name);
        textView.setText(areaEntity.name);
        FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.address_item);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) flowLayout.getLayoutParams();
        // The row's 12dp left padding matches the 12dp right padding each cell sets below.
        flowLayout.setPadding(flowRightPadding, 0, 0, 0);
        flowLayout.setLayoutParams(layoutParams);
        // Cells are created anew on every bind, so views left from an earlier bind of this row
        // must be removed first.
        flowLayout.removeAllViews();
        for (int i = 0; i < areaEntity.citys.size(); i++) {
            final MockExamAreaEntity city = areaEntity.citys.get(i);
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_address_child, null);
            ViewGroup.MarginLayoutParams cellParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            cellParams.width = itemWidth;
            cellParams.height = DensityUtil.dip2px(context, 44);
            view.setLayoutParams(cellParams);
            view.setPadding(0, 0, flowRightPadding, DensityUtil.dip2px(context, 8));
            flowLayout.addView(view);
            // Cities already marked selected in the data are registered here so that the next
            // click can clear them.
            if (city.isSelect) {
                selectedEntities.put(city.id, city);
                selectedViews.put(city.id, view);
            }
            updateCityView(view, city);
            view.setOnClickListener(v -> {
                // 先清除已选中的城市，再选中当前城市
                Set<String> keySet = selectedEntities.keySet();
                // Loops over a copy of the ids because entries are removed from the map inside the
                // loop, which would break iteration over the live key set.
                for (String key : new ArrayList<>(keySet)) {
                    System.out.println(
                        "key= " + key + " and value= " + selectedEntities.get(key));
                    final MockExamAreaEntity e = selectedEntities.remove(key);
                    e.isSelect = false;
                    View child = selectedViews.remove(key);
                    updateCityView(child, e);
                }

                city.isSelect = true;
                selectedEntities.put(city.id, city);
                selectedViews.put(city.id, view);
                updateCityView(view, city);
                // The rebind runs convert again, which creates new cell views and registers the
                // clicked city again under its id.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onAreaSelected(city);
            });
        }
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAreaSelectListener {
        void onAreaSelected(MockExamAreaEntity entity);
    }
}
