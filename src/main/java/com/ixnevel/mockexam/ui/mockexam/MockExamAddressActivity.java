/*
 * Lets the user pick an exam area. It loads the screening conditions, marks the cities the server
 * reports as currently chosen, and hands the area groups to AddressAdapter. Picking an entry saves
 * its id and name to MockExamPreferences, posts event 50100 and closes the screen.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.galnerex.data.store.AppSettings;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.AddressAdapter;
import com.ixnevel.mockexam.data.MockExamPreferences;
import com.ixnevel.mockexam.data.api.MockExamApi;
import com.ixnevel.mockexam.entity.address.AreaEntity;
import com.ixnevel.mockexam.entity.address.MockExamAreaEntity;
import com.ixnevel.mockexam.entity.address.ScreeningEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MockExamAddressActivity.class《筛选地区界面》
 *
 */
public class MockExamAddressActivity extends BaseActivity {

    private TextView titleView;                     //标题栏名称
    private TextView studentSettingView;            //设置
    private ImageView backButton;                   //返回键
    private RecyclerView areaRecyclerView;          //分区RecyclerView
    private AddressAdapter areaAdapter;              //区域列表适配器

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam_address);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.title_name);
        studentSettingView = findViewById(R.id.student_setting);
        titleView.setText("筛选地区");
        studentSettingView.setVisibility(View.GONE);
        // The base class builds the vertical RecyclerView; the adapter starts with null data and
        // is filled by dispatchLoad once the request succeeds.
        areaRecyclerView = getLinearLayoutRecyclerView(LinearLayoutManager.VERTICAL, true);
        areaAdapter = new AddressAdapter(this, null);
        areaRecyclerView.setAdapter(areaAdapter);
        loadScreeningConditions();
        setListeners();
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> {
            finish();
        });
        //保存选中的地区并通知刷新
        areaAdapter.setOnAreaSelectListener(entity -> {
            // Preferences are written before the event is posted, so receivers of 50100 can read
            // the new area.
            MockExamPreferences.getInstance(this).setAreaId(entity.id);
            MockExamPreferences.getInstance(this).setAreaName(entity.name);
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50100));
            finish();
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MockExamAddressActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected String[] getNeedPermissions() {
        // No runtime permissions are needed, so both permission callbacks below do nothing.
        return new String[0];
    }

    @Override
    protected void permissionGrantedSuccess() {

    }

    @Override
    protected void permissionGrantedFail() {

    }

    /**
     * 加载筛选条件
     */
    private void loadScreeningConditions() {
        Map<String, String> param = new HashMap<>();
        param.put("access-token", AppSettings.getInstance().getAccessToken());
        RetrofitRequestManager<ScreeningEntity> retrofitManager = new RetrofitRequestManager<>(this);
        retrofitManager.setSourceObservable(MockExamApi.getInstance().getScreeningCondition(param));
        retrofitManager.setObserverCallback(new ObserverCallback<ScreeningEntity>() {
            @Override
            public void onSuccess(ScreeningEntity screeningEntity) {
                // curCondition.area holds the ids chosen so far, and dicCondition.area holds every
                // area group with its citys.
                List<String> areas = screeningEntity.curCondition.area;                //选中的区域
                List<AreaEntity> area = screeningEntity.dicCondition.area;
                // Each chosen id is compared with every city in every group, and each match gets
                // isSelect. For example, chosen ids ["12"] and a city with id "12" in the third
                // group mark that city. Ids with no match change nothing.
                for (int i = 0; i < areas.size(); i++) {
                    String areaId = areas.get(i);
                    for (int j = 0; j < area.size(); j++) {
                        List<MockExamAreaEntity> citys = area.get(j).citys;
                        for (int k = 0; k < citys.size(); k++) {
                            MockExamAreaEntity mockExamAreaEntity = citys.get(k);
                            if (areaId.equals(mockExamAreaEntity.id)) {
                                mockExamAreaEntity.isSelect = true;
                            }
                        }
                    }
                }
                //展示区域列表
                areaAdapter.dispatchLoad(mRefreshState, screeningEntity.dicCondition.area, areaRecyclerView);
            }

            @Override
            public void onFailure(String code, String message, boolean isNetworkError) {
                // On failure no data is loaded, and the adapter only handles the current refresh
                // state.
                areaAdapter.handleState(mRefreshState);
            }
        });
        retrofitManager.subscribe();
    }
}
