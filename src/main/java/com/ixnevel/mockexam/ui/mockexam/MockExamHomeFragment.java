/*
 * Shows the paged list of mock exam papers for the stored area, and opens a paper, the pay page,
 * the records screen or the area picker from it. The first refresh runs a chain: loadData fetches
 * base info when AppSettings asks for it, then loadUserInfo fills UserInfoStore, sets
 * userInfoLoaded and calls onRefresh(1). Only after that does a refresh call loadExamList for page
 * 1; load-more then asks for pageIndex + 1. The inherited mRefreshState is passed to the adapter
 * on both success and failure. setupViews registers the fragment in MockExamHomeCallbackHolder and
 * wires the click handlers.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.galnerex.data.DataManager;
import com.galnerex.common.callback.MockExamHomeCallback;
import com.galnerex.common.callback.SimpleNavigationCallback;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.CacheStore;
import com.galnerex.common.data.MockExamHomeCallbackHolder;
import com.galnerex.data.store.UserInfoStore;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemUrlEntity;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockExamAdapter;
import com.ixnevel.mockexam.data.AreaStore;
import com.ixnevel.mockexam.data.api.MockExamApiManager;
import com.ixnevel.mockexam.entity.MockExamItemEntity;
import com.ixnevel.mockexam.entity.MockExamItemPagerEntity;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模考列表界面
 */
public class MockExamHomeFragment extends BaseFragment implements MockExamHomeCallback {
	private View              leftButton;
	private ImageView         leftButtonPoint;
	private TextView          leftTitle;
	private TextView          titleName;
	private TextView          studentSetting;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView       recyclerView;
	private ViewGroup          unfinishedPager;
	private View               toolbarBack;

	MockExamAdapter adapter;
	/**
	 * Last page requested from the list API: reset to 1 by each refresh, raised by each load-more,
	 * and lowered again when that load fails.
	 */
	private int     pageIndex      = 1;
	/**
	 * Stays false until the user info request succeeds; while it is false, every refresh runs the
	 * loadData chain instead of loading the list.
	 */
	private boolean userInfoLoaded = false;


	public MockExamHomeFragment() {}


	public static MockExamHomeFragment newInstance() {
		return newInstance(false);
	}


	/**
	 * The flag is stored under the key that setupViews reads back to show or hide the toolbar back
	 * button.
	 */
	public static MockExamHomeFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
		MockExamHomeFragment fragment = new MockExamHomeFragment();
		Bundle               args     = new Bundle();
		args.putBoolean("isDisplayHomeAsUpEnabled", isDisplayHomeAsUpEnabled);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_mock_exam;
	}


	private void loadExamList(final int page) {

		Map<String, String> params = new HashMap<>();
		params.put("access-token", AppSettings.getInstance().getAccessToken());
		params.put("area", AreaStore.getInstance(getContext()).getAreaCode());
		params.put("page", String.valueOf(page));
		params.put("is_vip", AppSettings.getInstance().isVip() ? "1" : "0");

		RetrofitRequestManager retrofitRequestManager = new RetrofitRequestManager<MockExamItemPagerEntity>(getActivity());
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getExamList(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<MockExamItemPagerEntity>() {
			@Override
			public void onSuccess(MockExamItemPagerEntity result) {
				// A missing paper list becomes an empty one, so the loop and dispatchLoad below
				// always get a list.
				if (result.paper == null) {
					result.paper = new ArrayList<>();
				}
				// The page-level isVip is copied onto every paper because the item click handler
				// reads it from each item.
				for (int i = 0; i < result.paper.size(); i++) {
					result.paper.get(i).isVip = result.isVip;
				}
				adapter.dispatchLoad(mRefreshState, result.paper, recyclerView);
				closeSwipeRefreshLayoutRefresh();
				// The unfinished-paper banner shows only when has_unfinished is exactly 1; any
				// other value hides it.
				unfinishedPager.setVisibility(result.has_unfinished == 1 ? View.VISIBLE : View.GONE);
			}


			@Override
			public void onFailure(String code, String message, boolean isNetError) {
				// A failed load-more gives its page back, so the retry asks for the same page.
				if (mRefreshState == 3) {
					pageIndex--;
				}
				adapter.handleState(mRefreshState);
				closeSwipeRefreshLayoutRefresh();
			}
		});
		retrofitRequestManager.subscribe();
	}


	private void saveSystemInfo(SystemInfoEntity info) {
		if (info != null) {
			SystemUrlEntity urls = info.url;
			AppSettings.getInstance().setAppId(info.appId);
			// The H5 address is stored as the m URL with "/#" appended; api and api2 become the
			// two native URLs.
			AppSettings.getInstance().setH5Url(urls.m + "/#");
			AppSettings.getInstance().setNativeUrl(urls.api);
			AppSettings.getInstance().setNativeUrl2(urls.api2);
		}
	}


	@Override
	protected void setupViews() {
		Bundle args                = getArguments();
		// With no arguments, for example after the no-arg constructor, the flag is false and the
		// back button is hidden.
		boolean isDisplayHomeAsUpEnabled = (args != null) ? args.getBoolean("isDisplayHomeAsUpEnabled") : false;

		MockExamHomeCallbackHolder.getInstance().setCallback(this);

		leftButton = findViewById(R.id.left_btn);
		leftButtonPoint = (ImageView) findViewById(R.id.left_btn_point);
		leftTitle = (TextView) findViewById(R.id.left_title);
		titleName = (TextView) findViewById(R.id.title_name);
		studentSetting = (TextView) findViewById(R.id.student_setting);
		unfinishedPager = (ViewGroup) findViewById(R.id.unfinished_pager);
		toolbarBack = findViewById(R.id.toolbar_back);
		toolbarBack.setVisibility(isDisplayHomeAsUpEnabled ? View.VISIBLE : View.GONE);

		titleName.setText("模考");
		studentSetting.setText("模考记录");
		leftButtonPoint.setImageResource(R.drawable.ic_city_point);

		swipeRefreshLayout = getSwipeRefreshLayout(true, false);
		recyclerView = getLinearLayoutRecyclerView(LinearLayout.VERTICAL, false);
		adapter = new MockExamAdapter(getActivity(), null);
		adapter.setOnLoadMoreListener(this);
		adapter.setLoadMoreEnable(true);
		recyclerView.setAdapter(adapter);

		updateTitle();
		bindListeners();
	}


	private void bindListeners() {
		leftButton.setOnClickListener(v -> MockExamAddressActivity.start(getActivity()));
		studentSetting.setOnClickListener(v -> MockExamRecordsActivity.start(getActivity()));
		toolbarBack.setOnClickListener(v -> getActivity().finish());
		// Paper isVip 0 with user vip 1 opens the paper; isVip 0, user not vip, free 1 also opens
		// it; isVip 0, user not vip, free 0 opens the pay page; any paper isVip other than 0 opens
		// directly.
		adapter.setOnItemClickListener((view, position) -> {
			MockExamItemEntity entity = (MockExamItemEntity) adapter.getData().get(position);
			// 会员或免费试卷可直接进入，否则跳转支付页面
			if (entity.isVip == 0) {
				if (UserInfoStore.getInstance().getIsVip() == 1) {
					AnswerHomeActivity.start(getActivity(), entity.id);
				} else if (entity.free == 1) {
					AnswerHomeActivity.start(getActivity(), entity.id);
				} else {
					openPayPage();
				}
			} else {
				AnswerHomeActivity.start(getActivity(), entity.id);
			}
		});
		unfinishedPager.setOnClickListener(v -> MockExamRecordsActivity.startWithPage(getActivity(), 1));
	}


	@Override
	public void onEventHandler(EventBusManager.MessageEvent event) {
		// Events closer than 500 ms to the last accepted one are dropped: an event at 1000 ms is
		// handled, one at 1300 ms is ignored, one at 1600 ms is handled, since only accepted
		// events move lastEventTime.
		if (System.currentTimeMillis() - lastEventTime < 500L) {
			return;
		} else {
			lastEventTime = System.currentTimeMillis();
		}

		switch (event.eventType) {
			// Event 50100 forces a refresh in state 2 and rereads the area name into the title.
			case 50100:    //刷新首页title
				mRefreshState = 2;
				onRefresh(2);
				updateTitle();
				break;
			default:
				break;
		}
	}


	long lastEventTime = 0L;


	@Override
	public void onLoadMoreRequested() {
		super.onLoadMoreRequested();
		pageIndex++;
		loadExamList(pageIndex);
	}


	@Override
	protected void onRefresh(int refreshState) {
		super.onRefresh(refreshState);
		// Before user info has loaded, a refresh starts the loadData chain, whose success ends in
		// onRefresh(1) and then the page-1 list load.
		if (userInfoLoaded) {
			pageIndex = 1;
			loadExamList(pageIndex);
		} else {
			loadData();
		}
	}


	/**
	 * 更新title
	 */
	private void updateTitle() {
		// Views are null until setupViews runs, so an earlier call returns without touching the
		// title.
		if (leftButton != null) {
			leftTitle.setText(AreaStore.getInstance(getActivity()).getAreaName());
		}
	}


	/**
	 * 跳转支付页面
	 */
	final void openPayPage() {
		// onLost is the fallback: the launcher from AppSettings is used if one is set, otherwise a
		// toast is shown.
		DataManager.getInstance().navigateToPay(getActivity(), new SimpleNavigationCallback() {
			@Override
			public void onLost(Postcard postcard) {
				super.onLost(postcard);
				if (AppSettings.getInstance().getPayPageLauncher() != null) {
					AppSettings.getInstance().getPayPageLauncher().launch();
				} else {
					ToastUtils.showShort(getActivity(), "未添加支付页面");
				}
			}
		});
	}


	/**
	 * 获取用户信息、基础信息，在获取到用户信息之后才可以展示和进行其他操作
	 */
	private void loadData() {
		// Both branches end in loadUserInfo: loadBaseInfo calls it only after its own request
		// succeeds.
		if (AppSettings.getInstance().needLoadBaseInfo()) {
			loadBaseInfo();
		} else {
			loadUserInfo();
		}
	}


	private void loadBaseInfo() {
		String screenDpiInfo = MobileUtil.getScreenDpiInfo(getActivity());
		Map<String, String> params = new HashMap<>();
		params.put("app_id", AppSettings.getInstance().getAppId());
		params.put("mobile_sys", "android");
		// The screen size parameter is sent only when MobileUtil returns a non-empty value.
		if (!TextUtils.isEmpty(screenDpiInfo)) {
			params.put("size", screenDpiInfo);
		}
		params.put("app_version", "1.3.3");

		RetrofitRequestManager retrofitRequestManager = new RetrofitRequestManager<List<SystemInfoEntity>>(getActivity());
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getBaseInfo(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<List<SystemInfoEntity>>() {
			@Override
			public void onSuccess(List<SystemInfoEntity> msg) {
				// The whole list is cached as JSON, but only the first entry is applied to
				// AppSettings and AppConfigs.
				CacheStore.getInstance(getActivity()).setBaseInfoCache(new com.google.gson.Gson().toJson(msg));
				saveSystemInfo(msg.get(0));
				AppConfigs.H5_URL = msg.get(0).url.m + "/#";
				AppConfigs.NATIVE_URL = msg.get(0).url.api;
				AppConfigs.NATIVE_URL2 = msg.get(0).url.api2;
				loadUserInfo();
			}


			@Override
			public void onFailure(String errorCode, String errorMessage, boolean isNetWorkError) {
				// A failure here ends the chain with userInfoLoaded still false, so the next
				// refresh starts again from loadData.
				if (adapter != null) {
					adapter.handleState(mRefreshState);
				}
				closeSwipeRefreshLayoutRefresh();
				Log.w("MockExamHomeFragment", "getBaseInfo onFailure code: " + errorCode);
			}
		});
		retrofitRequestManager.subscribe();
	}


	/**
	 * 获取更新用户信息，更新学生id、版本id、学校id
	 */
	public void loadUserInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("access-token", AppSettings.getInstance().getAccessToken());

		RetrofitRequestManager retrofitRequestManager = new RetrofitRequestManager<UserInfoSettingEntity>(getActivity());
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getUserInfo(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
			@Override
			public void onSuccess(UserInfoSettingEntity entity) {
				UserInfoStore userInfo = UserInfoStore.getInstance();
				userInfo.setId(entity.id);
				userInfo.setMobile(entity.mobile);
				userInfo.setUsername(entity.username);
				userInfo.setTruename(entity.truename);
				userInfo.setSex(entity.sex);
				userInfo.setAvatar(entity.avatar);
				userInfo.setRole(entity.role);
				userInfo.setIsVip(entity.isVip);
				userInfo.setVipEndtime(entity.vipEndtime);
				userInfo.setStudentId(entity.studentId);
				userInfo.setStudentState(entity.studentState);
				userInfo.setSchoolId(entity.schoolId);
				userInfo.setSchoolName(entity.schoolName);
				userInfo.setClassId(entity.classId);
				userInfo.setClassName(entity.className);
				userInfo.setGradeId(entity.gradeId);
				userInfo.setGradeName(entity.gradeName);
				userInfo.setVersionId(entity.versionId);
				userInfo.setPeriod(entity.period);
				userInfo.setPeriodName(entity.periodName);

				// The flag is set before onRefresh(1) so that this refresh loads page 1 instead of
				// calling loadData again.
				userInfoLoaded = true;
				onRefresh(1);
			}


			@Override
			public void onFailure(String code, String message, boolean isNetError) {
				if (adapter != null) {
					adapter.handleState(mRefreshState);
				}
				closeSwipeRefreshLayoutRefresh();
				Log.w("MockExamHomeFragment", "getUserInfo onFailure code: " + code);
			}
		});
		retrofitRequestManager.subscribe();
	}
}
