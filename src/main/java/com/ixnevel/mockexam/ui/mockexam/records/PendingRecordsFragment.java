package com.ixnevel.mockexam.ui.mockexam.records;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.RecordsAdapter;
import com.ixnevel.mockexam.data.api.MockExamApiManager;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模考记录列表，定时查询待批改记录的成绩
 */
public class PendingRecordsFragment extends BaseFragment {
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView       recyclerView;
	/**
	 * Records list with 30-second polling. Rows with scoreStatus 0 are re-queried one by one until
	 * they get a status.
	 */
	RecordsAdapter                        adapter;

	private List<MockExamRecordsEntity> records = new ArrayList<>();

	private int pageIndex = 1;

	/**
	 * The polling thread of the current view; onDestroyView ends it.
	 */
	private Thread pollThread;


	public PendingRecordsFragment() {
	}
	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_records_completed;
	}


	private void bindAdapterListeners() {
		adapter.setOnLoadMoreListener(this);
		adapter.setLoadMoreEnable(true);
		adapter.setOnItemClickListener((view, position) -> {
			// Rows still at scoreStatus 0 do not open a report.
			if (adapter.getData().get(position).scoreStatus != 0) {
				SchoolReportActivity.start(getActivity(), adapter.getData().get(position).id);
			}
		});
	}


	@Override
	public void onEventHandler(EventBusManager.MessageEvent event) {
		switch (event.eventType) {
			case 50102:
			case 50105:
				// Both event types reload page 1 with refresh state 2.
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
		// The counter moves before the request, so the first load-more asks for page 2.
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
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getPendingRecords(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<List<MockExamRecordsEntity>>() {
			@Override
			public void onSuccess(List<MockExamRecordsEntity> result) {
				// A null list is treated as empty so the adapter still leaves its loading state.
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
		adapter = new RecordsAdapter(getActivity(), records);
		recyclerView.setAdapter(adapter);

		bindAdapterListeners();

		// Starts the background loop that triggers pollHandler every 30 s.
		pollThread = new Thread(new ScorePollTask());
		pollThread.start();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is gone: its polling thread ends, and setupViews starts a new one with the
		// next view.
		pollThread.interrupt();
		pollHandler.removeCallbacksAndMessages(null);
	}


	/**
	 * index is the row position found by findPendingTasks. The result is written into the record
	 * that sat there when the request went out, and its row is redrawn if it is still listed.
	 */
	private void pollScore(String taskId, final int index) {
		final MockExamRecordsEntity record = adapter.getData().get(index);
		Map<String, String> params = new HashMap<>();
		params.put("access-token", AppSettings.getInstance().getAccessToken());
		params.put("task_id", taskId);

		RetrofitRequestManager retrofitRequestManager = new RetrofitRequestManager<MockExamRecordsEntity>(getActivity());
		retrofitRequestManager.setSourceObservable(MockExamApiManager.getInstance().getTaskScore(params));
		retrofitRequestManager.setObserverCallback(new ObserverCallback<MockExamRecordsEntity>() {
			@Override
			public void onSuccess(MockExamRecordsEntity result) {
				record.scoreStatus = result.scoreStatus;
				record.score = result.score;
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
					Date date = formatter.parse(result.exaEnddate);
					// This holds whole minutes: (now − end) ms / 1000 / 60. An exam that ended at
					// 10:00, checked at 10:12, gives 12.
					int minutes = (int) ((System.currentTimeMillis() - date.getTime()) / 1000 / 60);
					// Ten or more minutes after the exam end, a row the server still has at status 0
					// is shown as status 2 with score "-.-". If parsing fails, the server values are
					// kept.
					if (minutes >= 10 && result.scoreStatus == 0) {
						record.scoreStatus = 2;
						record.score = "-.-";
					}
				} catch (Exception ignored) {}
				// Only the changed row is redrawn.
				int row = adapter.getData().indexOf(record);
				if (row >= 0) {
					adapter.notifyItemChanged(row);
				}
			}


			@Override
			public void onFailure(String code, String message, boolean isNetError) {
			}
		});
		retrofitRequestManager.subscribe();
	}


	/**
	 * Maps taskId to row position for rows with scoreStatus 0. A duplicate taskId keeps the last
	 * position. With no adapter or no data, the map is empty.
	 */
	private Map<String, Integer> findPendingTasks() {
		Map<String, Integer> ids = new HashMap<>();
		if (adapter == null || adapter.getData() == null) {
			return ids;
		}
		List<MockExamRecordsEntity> entities = adapter.getData();
		for (int i = 0; i < entities.size(); i ++) {
			MockExamRecordsEntity entity = entities.get(i);
			if (entity.scoreStatus == 0) {
				ids.put(entity.taskId, i);
			}
		}
		return ids;
	}


	private void pollPendingTasks() {
		Map<String, Integer> ids = findPendingTasks();
		for (Map.Entry<String, Integer> entry : ids.entrySet()) {
			pollScore(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Created without a Looper, so it runs messages on the thread that builds the fragment.
	 * Polling and adapter updates happen there.
	 */
	Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pollPendingTasks();
		}
	};

	// 每30秒通知主线程查询一次待批改记录的成绩
	public class ScorePollTask implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// The inner loop sends a message every 30 s. onDestroyView interrupts the
					// thread; the flag is set again so the outer loop ends.
					while (true) {
						Thread.sleep(30000);
						pollHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
