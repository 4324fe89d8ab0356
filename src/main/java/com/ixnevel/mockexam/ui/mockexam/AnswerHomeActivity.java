/*
 * Shows the home screen of one exam paper and then starts the exam on it. The home request fills
 * answerHome, and showPaperInfo renders it and wires the start button. From there
 * checkAudioPermission, or the permission result, leads to prepareExam, which goes straight to
 * loadTestPaper when isH5 is true and otherwise to publishExam, whose success stores publishEntity
 * and then calls loadTestPaper. loadTestPaper parses the paper into testPaper and calls
 * requestStartTest, which converts it into testPapers, finds the resume index, downloads files and
 * opens TestPaperActivity. Each step reads fields the previous step set, so the order matters.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.widget.AbnormalStateView;
import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.NetUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.WiFiUtils;
import com.galnerex.data.store.AppSettings;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.data.api.MockExamApi;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;
import com.ixnevel.mockexam.entity.answer.AnswerPaperEntity;
import com.ixnevel.mockexam.entity.answer.AnswerQuestionsEntity;
import com.ixnevel.mockexam.entity.testpager.LastProblemEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.StartTestPagerEntity;
import com.ixnevel.mockexam.entity.testpager.StatusEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperActivity;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperConverter;
import com.ixnevel.mockexam.utils.TestPaperParser;
import com.ixnevel.mockexam.utils.TestPaperUtils;
import com.ixnevel.mockexam.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 试卷首页
 *
 */
@Route(path = "/mock_exam/activity_answer_home")
public class AnswerHomeActivity extends BaseActivity {

    /**
     * Switches between loading, content and error states, and its error click retries
     * loadAnswerHome.
     */
    AbnormalStateView abnormalStateView;
    private TextView studentSettingView;    //设置
    private TextView titleView;             //试卷名称
    private TextView totalTimeView;         //预计用时
    private TextView totalQuestionsView;    //考题数量
    private LinearLayout answerLayout;      //考题列表根布局
    /**
     * Static, so the list belongs to the class rather than to this screen instance. parseTestPaper
     * clears and refills it on every start response, and getQuestionIndex and downloadTestPaper
     * then read it.
     */
    public static ArrayList<TestPaperEntity> testPapers = new ArrayList<>();
    private AnswerHomeEntity answerHome;    //考试首页模型
    private TextView enterStartView; //开始考试按钮
    /**
     * Position in testPapers where answering resumes; it is assigned only when the start response
     * carries lastProblem and otherwise keeps its current value.
     */
    private int lastProblemIndex = 0;                   //开始的最后一题
    private StartTestPagerEntity startTestPager;

    /**
     * Sent as paper_id to the home request, pager_id to publish, and id to the paper request.
     */
    private String pagerId;       //试卷ID
    private boolean isH5;
    /**
     * Filled by a successful publish in the non-H5 path; in the H5 path it is built at download
     * completion holding only taskId.
     */
    PublishEntity publishEntity;
    /**
     * Read only where isH5 is true: for the home task_id, the start task_id and the H5
     * publishEntity.
     */
    private String taskId;
    private String examName;
    /**
     * Set from the parsed paper text in loadTestPaper and read by parseTestPaper.
     */
    private TestPaperEntity testPaper;

    /**
     * @param activity
     * @param pagerId  试卷ID
     */
    public static void start(Activity activity, String pagerId) {
        // Only the paper id is put in the intent, so an activity opened this way reads isH5 as
        // false and taskId and examName as null.
        Intent intent = new Intent(activity, AnswerHomeActivity.class);
        intent.putExtra("answer_home_a.pager_id", pagerId);
        activity.startActivity(intent);
    }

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
        setContentView(R.layout.activity_answer_home);

        Intent intent = getIntent();
        pagerId = intent.getStringExtra("answer_home_a.pager_id");
        // Defaults to false when the extra is absent, which selects task_id "0" for the home
        // request and publishExam before loadTestPaper.
        isH5 = intent.getBooleanExtra("answer_home_a.is_h5", false);
        taskId = intent.getStringExtra("answer_home_a.task_id");
        examName = intent.getStringExtra("answer_home_a.exam_name");
        getToolbar(true, "开始答题");
        abnormalStateView = findViewById(R.id.abnormal_state_view);
        studentSettingView = findViewById(R.id.student_setting);
        studentSettingView.setVisibility(View.GONE);
        titleView = findViewById(R.id.title);                           //试卷名称
        totalTimeView = findViewById(R.id.total_time);                   //预计用时
        totalQuestionsView = findViewById(R.id.total_questions);         //考题数量
        enterStartView = findViewById(R.id.enter_start);           //开始考试
        // Registered before the first load, so an error state can already be tapped to retry.
        initErrorListener();
        loadAnswerHome();
    }

    private void initErrorListener() {
        //网络请求一直失败，添加点击事件重新请求
        abnormalStateView.setErrorOnClickListener(v -> {
            abnormalStateView.setState(AbnormalStateView.STATE_LOADING);
            loadAnswerHome();
        });
    }

    /**
     * Request code 1; when permission is missing, the flow continues in onRequestPermissionsResult
     * instead of here.
     */
    void checkAudioPermission() {
        //检测录音权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
        } else {
            prepareExam();
        }

    }

    private void prepareExam() {

        // This dialog stays up across the whole request chain and is closed only by a failure
        // branch or by download completion.
        DialogUtils.showLoadingDialog(this, "正在布置考试...");
        if (isH5)
            loadTestPaper();
        else
            publishExam(false, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求被中断时两个数组为空
        if (permissions.length == 0 || grantResults.length == 0) return;
        String permission = permissions[0];
        int grantResult = grantResults[0];

        // Guards the switch below, which would throw on a null string.
        if ("".equals(permission) || null == permission) return;
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // A grant resumes exactly where an already-granted permission would have gone.
                    prepareExam();
                } else {
                    ToastUtils.showShort(this, "禁止'录音权限'将不能进行配音");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 填充考试信息
     */
    @SuppressLint("SetTextI18n")
    private void showPaperInfo() {
        AnswerPaperEntity paper = answerHome.paper;
        // In H5 mode the title comes from the exam_name extra; otherwise it comes from the paper
        // name in the home response.
        titleView.setText(isH5 ? examName : paper.aname);
        totalTimeView.setText("预计用时：" + TimeUtils.getTimeLength(paper.totalTime));
        totalQuestionsView.setText("共" + paper.totalQuestion + "题");
        answerLayout = findViewById(R.id.answer_layout);
        // Clearing first keeps retries and event 50106 reloads from stacking duplicate rows.
        answerLayout.removeAllViews();
        for (int i = 0; i < answerHome.category.size(); i++) {
            AnswerQuestionsEntity question = answerHome.category.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_answer_item, null);
            TextView categoryNameView = itemView.findViewById(R.id.category_name);
            TextView questionNumView = itemView.findViewById(R.id.question_num);
            ImageView completedView = itemView.findViewById(R.id.question_completed);
            categoryNameView.setText(question.name + "（共" + question.totalScore + "分）");
            // completed 1 shows the tick and hides the count. 0 shows the count, for example
            // quantity 5 gives "共5道". Any other value shows "未做完".
            if (1 == question.completed) {
                completedView.setVisibility(View.VISIBLE);
                questionNumView.setVisibility(View.GONE);
            }else if (question.completed == 0)   {
                completedView.setVisibility(View.GONE);
                questionNumView.setVisibility(View.VISIBLE);
                questionNumView.setText("共" + question.quantity + "道");
            } else {
                completedView.setVisibility(View.GONE);
                questionNumView.setVisibility(View.VISIBLE);
                questionNumView.setText("未做完");
            }


            answerLayout.addView(itemView);
        }
        // Set on every render, so the latest answerHome is the one the flow uses.
        enterStartView.setOnClickListener(v -> {
            //非WiFi网络下先确认是否下载
            if (WiFiUtils.isWifiConnected(this)) {
                checkAudioPermission();
            } else {
                // On a non-Wi-Fi connection the download must first be confirmed in this dialog,
                // whose listener continues into the permission check.
                DialogUtils.createStandardDialog(this, "下载",
                        getString(R.string.string_not_wifi_content), "否", "是",
                        (dialog, which) -> checkAudioPermission());
            }
        });

    }


    /**
     * 加载Home
     */

    void loadAnswerHome() {
        // Also runs when event 50106 reloads the screen while content is shown.
        abnormalStateView.setState(AbnormalStateView.STATE_LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("access-token", AppSettings.getInstance().getAccessToken());
        param.put("paper_id", pagerId);
        // In non-H5 mode the home is requested with task_id "0".
        param.put("task_id", isH5 ? taskId : "0");
        RetrofitRequestManager<AnswerHomeEntity> retrofitManager = new RetrofitRequestManager<>(this);
        retrofitManager.setSourceObservable(MockExamApi.getInstance().getAnswerHome(param));
        retrofitManager.setObserverCallback(new ObserverCallback<AnswerHomeEntity>() {
            @Override
            public void onSuccess(AnswerHomeEntity entity) {
                abnormalStateView.setState(AbnormalStateView.STATE_CONTENT);
                // Stored before rendering because showPaperInfo, publishExam and download
                // completion all read answerHome.paper.
                answerHome = entity;
                showPaperInfo();
            }

            @Override
            public void onFailure(String code, String message, boolean isNetworkError) {
                abnormalStateView.setState(AbnormalStateView.STATE_ERROR);
            }
        });
        retrofitManager.subscribe();
    }


    /**
     * 开始考试接口
     */
    private void requestStartTest() {
        DialogUtils.showLoadingDialog(this, "准备开始考试...");
        Map<String, String> param = new HashMap<>();
        param.put("access-token", AppSettings.getInstance().getAccessToken());
        // In the non-H5 path publishEntity was set by the publish success before loadTestPaper
        // ran, so its taskId is available here.
        param.put("task_id", isH5 ? taskId : publishEntity.taskId);

        RetrofitRequestManager<StartTestPagerEntity> retrofitManager = new RetrofitRequestManager<>(this);
        retrofitManager.setSourceObservable(MockExamApi.getInstance().startTestPaper(param));
        retrofitManager.setObserverCallback(new ObserverCallback<StartTestPagerEntity>() {
            @Override
            public void onSuccess(StartTestPagerEntity entity) {
                startTestPager = entity;
                DialogUtils.showLoadingDialog(AnswerHomeActivity.this, "解析试卷中...");
                // Must come before getQuestionIndex and downloadTestPaper, since both read the
                // freshly converted testPapers.
                parseTestPaper();

                LastProblemEntity lastProblem = entity.lastProblem;
                LogUtils.warn("last","last");
                if (lastProblem != null) {
                    String lastProblemId = lastProblem.id;
                    LogUtils.warn("lastID",lastProblemId);
                    // Converts the server's last problem id into a position in the converted list.
                    lastProblemIndex = TestPaperUtils.getQuestionIndex(lastProblemId,testPapers);
                    //阅读题如果起始题的下标是子题(174)，且上一题是其父题(173)，则从父题开始
                    if (testPapers != null && testPapers.size()>lastProblemIndex && testPapers.get(lastProblemIndex).category == TestPaperConverter.CATEGORY_READING_QUESTION){
                        // The parentPosition >= 0 check covers a reading sub-question at index 0,
                        // which has no preceding item to step back to.
                        int parentPosition=lastProblemIndex-1;
                        if (parentPosition>=0&&testPapers.get(parentPosition).category == TestPaperConverter.CATEGORY_READING){
                            lastProblemIndex--;
                        }
                    }
                }
                DialogUtils.showLoadingDialog(AnswerHomeActivity.this, "正在下载题型中...");
                // A one-element array lets the anonymous callback clear the flag. A single failed
                // file marks the whole download as failed.
                boolean[] isDownloadSuccess = {true};
                TestPaperUtils.downloadTestPaper(AnswerHomeActivity.this, testPapers, lastProblemIndex, new DownLoadeManagerNew.OnDownLoadCallback() {

                    @Override
                    public void downloadFilesSuccess(FileDownloadEntity fileDownloadEntity) {

                    }

                    @Override
                    public void downloadFilesFailed(int code, String message, FileDownloadEntity fileDownloadEntity) {
                        isDownloadSuccess[0] = false;
                    }

                    @Override
                    public void downloadCompleted(ArrayList<FileDownloadEntity> arrayList) {
                        // The answering screen opens only if no file failed; in both branches the
                        // dialog is closed afterwards.
                        if (isDownloadSuccess[0]) {
                            if (isH5) {
                                // The H5 path never publishes, so a PublishEntity carrying just
                                // the task id is built for TestPaperActivity.
                                publishEntity = new PublishEntity();
                                publishEntity.taskId = taskId;
                            }
                            // A positive reTime is used as the remaining time; otherwise the full
                            // paper time is used. For example, reTime 0 with totalTime 3600 passes
                            // 3600, and reTime 1200 passes 1200.
                            TestPaperActivity.start(AnswerHomeActivity.this,publishEntity,
                                    lastProblemIndex,startTestPager.reTime <= 0 ? answerHome.paper.totalTime : startTestPager.reTime,
                                    startTestPager.resultEndTime,publishEntity.taskId,isH5);
                        } else {
                            ToastUtils.showShort(AnswerHomeActivity.this, "下载题型失败");
                        }
                        DialogUtils.closeLoadingDialog();
                    }
                });
            }

            @Override
            public void onFailure(String code, String message, boolean isNetworkError) {
                // Only the dialog is closed; no message is shown for a failed start request.
                DialogUtils.closeLoadingDialog();
            }
        });
        retrofitManager.subscribe();
    }


    private void parseTestPaper() {
        // Clearing first leaves the shared list holding only this paper's converted items.
        testPapers.clear();
        new TestPaperConverter(testPaper, testPapers).convert();
    }


    /**
     * 加载考试信息
     */
    public void loadTestPaper() {
        DialogUtils.showLoadingDialog(this, "正在获取试卷信息...");
        Map<String, String> param = new HashMap<>();
        param.put("access-token", AppSettings.getInstance().getAccessToken());
        param.put("id", pagerId);

        // Subscribes directly rather than through RetrofitRequestManager, so the body arrives as
        // raw text for TestPaperParser, and errors are handled here with a toast.
        MockExamApi.getInstance().getTestPaper(param)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.w("AnswerHomeActivity", "onSubscribe d:" + d);
                    }

                    @Override
                    public void onNext(String s) {
                        // Logged before the assignment below, so it shows the previous testPaper,
                        // which is null on the first load.
                        Log.w("AnswerHomeActivity", "onNext testPaperEntity: " + testPaper);
                        // The response text is parsed first; the start request
                        // then uses the parsed paper.
                        testPaper = TestPaperParser.parse(s);
                        requestStartTest();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.w("AnswerHomeActivity", "onError Throwable: " + throwable);
                        DialogUtils.closeLoadingDialog();
                        ToastUtils.showShort(AnswerHomeActivity.this,"获取试卷信息失败");
                    }

                    @Override
                    public void onComplete() {
                        Log.w("AnswerHomeActivity", "onComplete");
                    }
                });

    }


    //发布考试
    public void publishExam(boolean is2G, int ignoreOld) {
        // Every call shown passes is2G false, so ignore_old is always sent. It is 1 only from the
        // "重新考" retry after a refused publish.
        Map<String, String> param = new HashMap<>();
        param.put("aname", answerHome.paper.aname);
        param.put("startdate", answerHome.paper.nowTime);
        param.put("category", String.valueOf(answerHome.paper.category));
        param.put("etype", "1");
        param.put("exam_etype", "1");
        param.put("pager_id", pagerId);
        if (!is2G) {
            param.put("ignore_old", String.valueOf(ignoreOld));
        }
        RetrofitRequestManager<StatusEntity> retrofitManager = new RetrofitRequestManager<>(this);
        retrofitManager.setSourceObservable(MockExamApi.getInstance().publishExam(AppSettings.getInstance().getAccessToken(), param));
        retrofitManager.setObserverCallback(new ObserverCallback<StatusEntity>() {
            @Override
            public void onSuccess(StatusEntity statusEntity) {
                int status = statusEntity.status;

                // Status 1 or 2 counts as published and continues to loadTestPaper. 3 and 4 mean
                // an unfinished exam exists, and any other value gets a generic message.
                if (status == 1 || status == 2) {
                    publishEntity = statusEntity.data;
                    loadTestPaper();
                } else {
                    DialogUtils.closeLoadingDialog();
                    String msg;
                    switch (status) {
                        case 3:
                        case 4:
                            msg = "发布考试失败，还有未完成的考试。建议：可返回列表选择重试，重新考或者继续考";
                            break;
                        default:
                            msg = "发布考试失败，请稍后重试";
                            break;
                    }
                    DialogUtils.showTwoButtonsDialog(AnswerHomeActivity.this,
                            msg, "取消", "重新考",
                            (dialog, which) -> {
                                //取消
                                dialog.dismiss();
                            }, (dialog, which) -> {
                                //继续
                                dialog.dismiss();
                                // Retries with ignoreOld 1, sent as ignore_old.
                                publishExam(false, 1);
                            });
                }
            }

            @Override
            public void onFailure(String code, String message, boolean isNetworkError) {
                // With a network available, a retry dialog is shown, worded differently on Wi-Fi.
                // Without a network, the failure message is shown as a toast.
                boolean networkAvailable = NetUtils.isNetworkAvailable(AnswerHomeActivity.this);
                if (networkAvailable) {
                    DialogUtils.closeLoadingDialog();
                    String msg;
                    if (WiFiUtils.isWifiConnected(AnswerHomeActivity.this)) {
                        msg = "由于网络影响，发布考试失败，建议切换网络后，重新尝试";
                    } else {
                        msg = "由于网络影响，发布考试失败";
                    }
                    DialogUtils.showTwoButtonsDialog(AnswerHomeActivity.this,
                            msg, "取消", "重新尝试",
                            (dialog, which) -> {
                                //取消
                                dialog.dismiss();
                            }, (dialog, which) -> {
                                //继续
                                dialog.dismiss();
                                // A network retry keeps ignore_old at 0, unlike the status retry
                                // above.
                                publishExam(false, 0);
                            });
                } else {
                    DialogUtils.closeLoadingDialog();
                    ToastUtils.showShort(AnswerHomeActivity.this, message);
                }
            }
        });
        retrofitManager.subscribe();
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // 50106 reloads the home data; 50102 closes this screen.
        switch (event.eventType) {
            case 50106:
                //重新加载首页
                loadAnswerHome();
                break;
            case 50102:
                Log.w("AnswerHomeActivity", "EVENT_CLOSE_TP_HOME");
                finish();
                break;
            default:
                break;
        }
    }
}
