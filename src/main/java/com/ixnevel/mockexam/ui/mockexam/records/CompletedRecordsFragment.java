/*
 * Lists the user's completed mock exam records page by page; tapping a row opens
 * AnswerHomeActivity with that record's pagerId. A pull refresh, or event 50102 or 50105, resets
 * to page 1, and load-more asks for the next page. loadRecords passes each result and the
 * inherited mRefreshState to ExamRecordsAdapter.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.ExamRecordsAdapter;
import com.ixnevel.mockexam.data.api.MockExamApiManager;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模考记录列表，点击进入答题
 */
public class CompletedRecordsFragment extends BaseFragment {
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView       recyclerView;
	ExamRecordsAdapter adapter;

	/**
	 * Starts empty and is handed to the adapter in setupViews as its first data.
	 */
	private List<MockExamRecordsEntity> records = new ArrayList<>();

	/**
	 * Page last requested: 1 after a refresh, raised by each load-more, and lowered again on a
	 * failed load-more.
	 */
	private int pageIndex = 1;


	public CompletedRecordsFragment() {
	}


	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_records_completed;
	}

	private void bindAdapterListeners() {
		adapter.setOnLoadMoreListener(this);
		adapter.setLoadMoreEnable(true);
		// The row position indexes adapter.getData(), so the opened paper is the record drawn in
		// that row.
		adapter.setOnItemClickListener((view, position) ->
				AnswerHomeActivity.start(getActivity(), adapter.getData().get(position).pagerId));
	}

	@Override
	public void onEventHandler(EventBusManager.MessageEvent event) {
		switch (event.eventType) {
			// Both event types trigger a full refresh in state 2, restarting from page 1.
			case 50102:
			case 50105:
				mRefreshState = 2;
				onRefresh(mRefreshState);
				break;
			default:
				break;
		}
	}


	@Override
	public void onLoadMoreRequested() {
		super.onLoadMoreRequested();
		pageIndex++;
		loadRecords(pageIndex);
	}


	@Override
	protected void onRefresh(int refreshState) {
		super.onRefresh(refreshState);
		pageIndex = 1;
		loadRecords(pageIndex);
	}


	private void loadRecords(final int page) {
		Map<String, String> params = new HashMap<>();
		params.put("access-token", AppSettings.getInstance().getAccessToken());
		params.put("page", String.valueOf(page));

		RetrofitRequestManager retrofitRequestManager = new RetrofitRequestManager<List<MockExamRecordsEntity>>(getActivity());
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getCompletedRecords(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<List<MockExamRecordsEntity>>() {
			@Override
			public void onSuccess(List<MockExamRecordsEntity> result) {
				// A null response becomes an empty list, so dispatchLoad always receives a list.
				if (result == null) {
					result = new ArrayList<>();
				}
				adapter.dispatchLoad(mRefreshState, result, recyclerView);
				closeSwipeRefreshLayoutRefresh();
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


	@Override
	protected void setupViews() {
		recyclerView = getLinearLayoutRecyclerView(LinearLayout.VERTICAL, true);
		swipeRefreshLayout = getSwipeRefreshLayout(true, false);
		adapter = new ExamRecordsAdapter(getActivity(), records);
		recyclerView.setAdapter(adapter);
		// Listeners are bound after the adapter is created, because bindAdapterListeners
		// dereferences it.
		bindAdapterListeners();
	}

}
