/*
 * Helpers that work on the flattened question list. They find where an exam should resume, queue
 * downloads for every media file from that point on, and map a media address to its local file
 * path. downloadTestPaper and getLocalPath both build FileDownloadEntity objects from the same
 * url, and the answering screen uses getLocalPath to find files queued here.
 */
package com.ixnevel.mockexam.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.mockexam.entity.testpager.AnswersEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 考题列表（TestPaperConverter 展开后的试卷）的工具
 */
public class TestPaperUtils {

    private TestPaperUtils() {
    }

    /**
     * 考题在列表中的下标；找不到时从第一题开始（0）
     */
    public static int getQuestionIndex(String questionId, ArrayList<TestPaperEntity> testPapers) {
        // The search is linear and returns the first match. A null id, a null list, or an id that
        // is not in the list all fall back to 0.
        if (questionId != null && testPapers != null) {
            for (int i = 0; i < testPapers.size(); i++) {
                if (questionId.equals(testPapers.get(i).id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 下载从 startIndex 起的考题要用的文件（音频、题图、选项图片），同一地址只下载一次
     */
    public static void downloadTestPaper(Activity activity, ArrayList<TestPaperEntity> testPapers, int startIndex,
                                         DownLoadeManagerNew.OnDownLoadCallback callback) {
        // The LinkedHashSet keeps first-seen order and drops repeats, so two questions sharing one
        // audio address cause a single download. Null addresses from questions without media are
        // collected here and discarded by the isEmpty check below.
        Set<String> urls = new LinkedHashSet<>();
        for (int i = Math.max(startIndex, 0); i < testPapers.size(); i++) {
            TestPaperEntity question = testPapers.get(i);
            urls.add(question.soundEngUrl);
            urls.add(question.picUrl);
            if (question.answero != null) {
                for (AnswersEntity option : question.answero) {
                    urls.add(option.pic);
                }
            }
        }
        ArrayList<FileDownloadEntity> files = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                FileDownloadEntity file = new FileDownloadEntity();
                // Keys are running indexes such as "0", "1", "2", counted only over non-empty
                // addresses.
                file.setFileDownloadInfo(activity, String.valueOf(files.size()), url);
                files.add(file);
            }
        }
        new DownLoadeManagerNew(callback).downloadFiles(files);
    }

    /**
     * 已下载文件的本地路径（与 downloadTestPaper 保存的位置相同）；地址为空时返回 null
     */
    public static String getLocalPath(Context context, String url) {
        // Null or empty addresses return null, which callers such as
        // TestPaperActivity.createChoiceView check before building a file URI.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        FileDownloadEntity file = new FileDownloadEntity();
        file.setFileDownloadInfo(context, url, url);
        return file.getFilePath();
    }
}
