/*
 * Runs a timed answering session over the questions in AnswerHomeActivity.testPapers, one question
 * on screen at a time, starting from an index passed in the Intent. showQuestion is the single
 * path for every page change: it redraws the texts, reuses or builds the cached choice view, sets
 * the navigation buttons, and starts or stops the question audio. A main-thread Handler counts the
 * remaining seconds down once per second. The activity registers itself as the AudioPlayer
 * singleton's callback in onCreate, before any audio can start, and unregisters, stops the
 * countdown and stops playback in onDestroy.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.audio.AudioResult;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.choice.ChoiceItemEntity;
import com.ixnevel.mockexam.entity.testpager.AnswersEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.player.AudioPlayer;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.utils.TestPaperUtils;
import com.ixnevel.mockexam.utils.TimeUtils;
import com.ixnevel.mockexam.widget.ListeningChoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题：从给定的题号起逐题作答 AnswerHomeActivity.testPapers 里的考题，
 * 选择题用 ListeningChoiceView，题目音频用 AudioPlayer 播放，剩余时间倒计时
 */
public class TestPaperActivity extends BaseActivity implements AudioStateCallback {

    private static final String EXTRA_INDEX = "test_paper.index";
    private static final String EXTRA_TIME = "test_paper.time";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Held as one Runnable instance so that onDestroy can remove exactly the callback that tick
     * keeps re-posting.
     */
    private final Runnable mTick = this::tick;
    /** 每题的选择题视图，翻回来时保留已选的选项 */
    private final SparseArray<ListeningChoiceView> mChoiceViews = new SparseArray<>();
    /**
     * A list of the same question objects as the static list, but separate from it, so later
     * changes to the static list don't shift indexes here.
     */
    private List<TestPaperEntity> mQuestions;
    /**
     * Index of the question on screen; the previous and next buttons step from it, and playAudio
     * reads it.
     */
    private int mIndex;
    /** 开始（继续）考试的题号：只下载了这题及之后的题目文件，上一题不早于它 */
    private int mFirstIndex;
    /**
     * Decremented by tick. It can fall to -1 when the extra is 0, but display clamps it to 00:00.
     */
    private long mRemainSeconds;
    /** 已开始播放过音频（播放器不在空闲状态，可以停止） */
    private boolean mAudioStarted;

    private TextView mTimeView;
    private TextView mProgressView;
    private TextView mSectionView;
    private TextView mContentView;
    private TextView mPlayView;
    private ViewGroup mChoicesLayout;
    private View mPreviousView;
    private View mNextView;

    /**
     * @param lastProblemIndex 从第几题开始（下标）
     * @param timeSeconds      剩余时间（秒）
     */
    public static void start(Activity activity, PublishEntity publish, int lastProblemIndex, long timeSeconds,
                             String resultEndTime, String taskId, boolean isH5) {
        Intent intent = new Intent(activity, TestPaperActivity.class);
        intent.putExtra("test_paper.publish", publish);
        intent.putExtra(EXTRA_INDEX, lastProblemIndex);
        intent.putExtra(EXTRA_TIME, timeSeconds);
        intent.putExtra("test_paper.result_end_time", resultEndTime);
        intent.putExtra("test_paper.task_id", taskId);
        intent.putExtra("test_paper.is_h5", isH5);
        activity.startActivity(intent);
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_paper);
        getToolbar(true, "答题");
        mTimeView = findViewById(R.id.test_paper_time);
        mProgressView = findViewById(R.id.test_paper_progress);
        mSectionView = findViewById(R.id.test_paper_section);
        mContentView = findViewById(R.id.test_paper_content);
        mPlayView = findViewById(R.id.test_paper_play);
        mChoicesLayout = findViewById(R.id.test_paper_choices);
        mPreviousView = findViewById(R.id.test_paper_previous);
        mNextView = findViewById(R.id.test_paper_next);

        mQuestions = new ArrayList<>(AnswerHomeActivity.testPapers);
        mRemainSeconds = getIntent().getLongExtra(EXTRA_TIME, 0);
        // Registered before showQuestion runs below, because showing a question with audio starts
        // playback at once.
        AudioPlayer.getInstance().setCallback(this);
        mPlayView.setOnClickListener(v -> playAudio());
        mPreviousView.setOnClickListener(v -> showQuestion(mIndex - 1));
        mNextView.setOnClickListener(v -> showQuestion(mIndex + 1));
        showTime();
        // The current value is drawn first, and the first decrement happens one second later.
        mHandler.postDelayed(mTick, 1000);
        // Clamped into the list: a start index of 12 with 10 questions becomes 9, and a negative
        // one becomes 0. With an empty list the result is max(0, min(x, -1)) = 0, and
        // showQuestion(0) then returns at its bounds check, so nothing is drawn.
        mFirstIndex = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), mQuestions.size() - 1));
        showQuestion(mFirstIndex);
    }

    /**
     * Runs on the main looper, and re-posts itself only while time remains. At zero it shows one
     * toast and stops; nothing here submits the exam or blocks further answering.
     */
    private void tick() {
        mRemainSeconds--;
        showTime();
        if (mRemainSeconds > 0) {
            mHandler.postDelayed(mTick, 1000);
        } else {
            ToastUtils.showShort(this, "考试时间到");
        }
    }

    private void showTime() {
        mTimeView.setText("剩余时间 " + TimeUtils.getCountdown(mRemainSeconds));
    }

    private void showQuestion(int index) {
        // The bounds check silently ignores the disabled-edge clicks as well, so stepping back
        // from mFirstIndex or forward past the last question does nothing.
        if (index < mFirstIndex || index >= mQuestions.size()) {
            return;
        }
        mIndex = index;
        TestPaperEntity question = mQuestions.get(index);
        mProgressView.setText("第" + (index + 1) + "/" + mQuestions.size() + "题");
        mSectionView.setText(question.bigQuestion == null ? "" : question.bigQuestion.astring);
        // 阅读原文：原文题显示自身，小题显示所属原文
        String content = question.category == TestPaperConverter.CATEGORY_READING ? question.astring
                : question.originalFor174 != null ? question.originalFor174.astring : "";
        mContentView.setText(content);
        mContentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        // The old choice view is detached before any view is re-added, because a cached view that
        // still had a parent could not be added to the layout again.
        mChoicesLayout.removeAllViews();
        if (question.answero != null && !question.answero.isEmpty()) {
            // Choice views are created once per question index and kept for the life of the
            // activity, so selections survive moving back and forth.
            ListeningChoiceView choiceView = mChoiceViews.get(index);
            if (choiceView == null) {
                choiceView = createChoiceView(question);
                mChoiceViews.put(index, choiceView);
            }
            mChoicesLayout.addView(choiceView);
        }
        // Previous is disabled on the starting question, not only on question 0, which matches the
        // lower bound in the check above.
        mPreviousView.setEnabled(index > mFirstIndex);
        mNextView.setEnabled(index < mQuestions.size() - 1);

        // Questions with audio start playing as soon as they are shown. Questions without it stop
        // any playback left over from the previous question.
        boolean hasAudio = !TextUtils.isEmpty(question.soundEngUrl);
        mPlayView.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        if (hasAudio) {
            playAudio();
        } else {
            stopAudio();
        }
    }

    /**
     * 选项都没有文字和图片时（只选字母）横排，否则竖排
     */
    private ListeningChoiceView createChoiceView(TestPaperEntity question) {
        // Turns each option into a ChoiceItemEntity. A picture becomes a file URI of the local
        // download, or null when the option has no picture address. Called only when answero is
        // non-empty.
        ChoiceEntity choice = new ChoiceEntity();
        choice.title = question.astring;
        choice.choiceItems = new ArrayList<>();
        boolean lettersOnly = true;
        for (AnswersEntity option : question.answero) {
            ChoiceItemEntity item = new ChoiceItemEntity();
            item.name = option.answer;
            String picPath = TestPaperUtils.getLocalPath(this, option.pic);
            item.pic = picPath == null ? null : Uri.fromFile(new File(picPath)).toString();
            // Stays true only if every option lacks both text and picture. For example, four
            // options with only letters A to D give a horizontal row, while a single option with
            // text makes the whole list vertical.
            lettersOnly &= TextUtils.isEmpty(item.name) && item.pic == null;
            choice.choiceItems.add(item);
        }
        ListeningChoiceView choiceView = new ListeningChoiceView(this);
        if (lettersOnly) {
            choiceView.bindHorizontalChoices(choice);
        } else {
            choiceView.bindVerticalChoices(choice);
        }
        return choiceView;
    }

    /**
     * 播放当前题已下载的音频
     */
    private void playAudio() {
        // The flag is set before playback is requested, so stopAudio will also stop a playback
        // that failed. The play button is visible only when the current question has an audio
        // address, so the path passed here comes from a non-empty URL.
        mAudioStarted = true;
        mPlayView.setText("正在播放…");
        AudioPlayer.getInstance().setPlaying(true,
                TestPaperUtils.getLocalPath(this, mQuestions.get(mIndex).soundEngUrl));
    }

    private void stopAudio() {
        if (mAudioStarted) {
            mAudioStarted = false;
            AudioPlayer.getInstance().setPlaying(false, null);
        }
    }

    @Override
    public void audioUrlDuration(long duration) {
        // The duration is treated as milliseconds and floored to at least one second: 90500 shows
        // "1分30秒", and 300 shows "1秒" instead of "0分钟".
        mPlayView.setText("正在播放…（" + TimeUtils.getTimeLength(Math.max(duration / 1000, 1)) + "）");
    }

    @Override
    public void audioPlayCompelete() {
        mPlayView.setText("重新播放");
    }

    @Override
    public void audioPlayError() {
        mPlayView.setText("重新播放");
        ToastUtils.showShort(this, "音频播放失败");
    }

    /** 本页只播放、不录音 */
    @Override
    public void onEnd(AudioResult result) {
    }

    /** 本页只播放、不录音 */
    @Override
    public void onRecordStop() {
    }

    @Override
    protected void onDestroy() {
        // The tick is removed so it can't touch views after destruction. The callback is cleared
        // before stopping, so nothing the player reports from then on reaches this finished
        // activity.
        mHandler.removeCallbacks(mTick);
        AudioPlayer.getInstance().setCallback(null);
        stopAudio();
        super.onDestroy();
    }
}
