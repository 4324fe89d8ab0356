/*
 * A developer screen that drives DownloadManager with a fixed list of thirty audio URLs, either
 * one download at a time or all of them as a single batch. onCreate inflates the layout, looks up
 * the views, builds the manager with a listener, then attaches the click handlers, which read the
 * downloadManager field only when a button is clicked. Each listener callback appends one line to
 * the shared logBuilder and then shows the whole accumulated text in logView. The log therefore
 * holds the history of every result for as long as the activity lives.
 */
package com.galnerex.caidou.ui.develop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.galnerex.caidou.core.download.DownloadManager;
import com.galnerex.ysd.R;

import java.util.ArrayList;

public class TestDownLoadActivity extends ToolbarBaseActivity {

    private static String TAG = "TestDownLoadActivity";

    /**
     * Thirty entries in three groups of ten; the batch handler uses each array index as the entity
     * id, so the first URL gets id "0" there.
     */
    static String[] DOWNLOAD_URLS = new String[]{
            "http://media.example/2016/07/10/51/dc/51dc30626fd690bc7bd8bb8f2eb8d044.mp3",
            "http://media.example/2016/07/10/69/1f/691fd8ce05c9dde0591e184dd9407f46.mp3",
            "http://media.example/2016/07/10/1d/43/1d4368d03bc4361470aebfac4557bb9d.mp3e",
            "http://media.example/2016/07/10/c9/e2/c9e26d806b9bc46b2c3738ca7883ac04.mp3",
            "http://media.example/2016/07/10/ee/ca/eecaae206c5c3f40de682f6c69e717ba.mp3",
            "http://media.example/2016/07/10/37/14/3714984d3424ff59afb35849c3dbf8b2.mp3e",
            "http://media.example/2016/07/10/c8/97/c8971c64ac6a5846cc0a92ed684f2d53.mp3",
            "http://media.example/2016/07/10/59/7b/597be98958e6e0af9fbac10b5328e86e.mp3",
            "http://media.example/2016/07/10/03/44/0344247733f7d0b08ab2f23eac6c7b38.mp3",
            "http://media.example/2016/07/10/d8/2f/d82f3892ad1c372f56110a694408e17c.mp3",

            "http://media.example/2016/07/10/51/ed/51eda04761f326cf09bf3a7ac000b0ed.mp3e",
            "http://media.example/2016/07/10/4b/5f/4b5fed47b301ecf0812efda649fbcd5a.mp3",
            "http://media.example/2016/07/10/42/37/42373a0d536e3136f5c59255b29f1169.mp3e",
            "http://media.example/2016/07/10/f8/95/f89562031d517f808dde4f0cd46cc1b9.mp3",
            "http://media.example/2016/07/10/97/9e/979eb539f20bd47b51ce2b69d18e2164.mp3e",
            "http://media.example/2016/07/10/13/c4/13c478623cb1f4399ba6c3a7f50d7666.mp3",
            "http://media.example/2016/07/10/20/3d/203de49319e0cce47fac36e5ec64b403.mp3e",
            "http://media.example/2016/07/10/05/87/0587ee4e4538a19e0275da09828723f1.mp3",
            "http://media.example/2016/07/10/02/83/0283937f85ad0c632cce0857b0ba4880.mp3",
            "http://media.example/2016/07/10/03/97/0397f7a5d9d9f218788b30bae11c62ef.mp3e",

            "http://media.example/2016/07/10/18/f1/18f11900619a97daec7a9e9f76d38528.mp3",
            "http://media.example/2016/07/10/f9/f3/f9f3b1f82ae98385f9bc7fa1dff90390.mp3",
            "http://media.example/2016/07/10/b7/2d/b72d9419cbfab10a49e7b2b3c79370d5.mp3",
            "http://media.example/2016/07/10/61/18/61187e72e49cf3baad8c16938ec5100f.mp3",
            "http://media.example/2016/07/10/e1/28/e1289f461c368bf0f05ff835b0b3bc0e.mp3",
            "http://media.example/2016/07/10/90/ec/90ecd0ba599dd79296dc8cc0e7520abf.mp3",
            "http://media.example/2016/07/10/5f/aa/5faaa260fa18cd32630562efdd618e6f.mp3",
            "http://media.example/2016/07/10/41/5c/415cb9128160ec790f1c7032682b92bf.mp3",
            "http://media.example/2016/07/10/4e/5f/4e5f4a4e4a5e874fc0fc8add273f995c.mp3",
            "http://media.example/2016/07/10/ea/20/ea20664fad3a08fb8c7e3cc3af143ffa.mp3"
    };

    private Toolbar toolbar;
    private Button startDownloadButton;
    private Button allStartDownloadButton;
    private TextView logView;
    DownloadManager downloadManager;

    /**
     * Only ever appended to, never cleared, so it grows with every callback for the activity's
     * lifetime.
     */
    private StringBuilder logBuilder  = new StringBuilder();

    private void bindClickListeners() {
        startDownloadButton.setOnClickListener(view -> {
            FileDownloadEntity entity = new FileDownloadEntity();
            // The single download uses id "1" with the URL at index 0, while the batch path gives
            // that same URL id "0" and gives id "1" to index 1.
            entity.setFileDownloadInfo(this, "1", DOWNLOAD_URLS[0]);
            downloadManager.download(entity);
        });
        allStartDownloadButton.setOnClickListener(view -> {
            ArrayList<FileDownloadEntity> list = new ArrayList<>();
            for (int i = 0; i < DOWNLOAD_URLS.length; i++) {
                FileDownloadEntity entity = new FileDownloadEntity();
                // The loop index becomes the id string, e.g. i = 12 gives "12", and the list keeps
                // the array order.
                entity.setFileDownloadInfo(this, "" + i, DOWNLOAD_URLS[i]);
                list.add(entity);
            }
            // The whole list of thirty entities is handed over in one call rather than one
            // download per URL.
            downloadManager.downloadAll(list);
        });
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop_test_download);
        toolbar = initToolbar(0, true);
        toolbar.setTitle("Download Manager");
        startDownloadButton = (Button) findViewById(R.id.start_download);
        allStartDownloadButton = (Button) findViewById(R.id.all_start_download);
        logView = (TextView) findViewById(R.id.log_content);
        // The listener is an anonymous inner class, so its callbacks write into this activity's
        // logBuilder and logView.
        downloadManager = new DownloadManager(new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadFailed(int errorCode, String msg, FileDownloadEntity entity) {
                logBuilder.append("Failed    Code: ").append(errorCode)
                        .append("  Message: ").append(msg)
                        .append("  Entity: ").append(entity).append("\n");
                // Passes the builder itself as the CharSequence, so the view shows every line
                // logged so far, not only the newest one.
                logView.setText(logBuilder);
            }

            @Override
            public void onDownloadSuccess(FileDownloadEntity entity) {
                logBuilder.append("Success   Entity: ").append(entity).append("\n");
                logView.setText(logBuilder);
            }

            @Override
            public void onAllDownloadsComplete(ArrayList<FileDownloadEntity> downloadLists) {
                // The list is appended through ArrayList's toString, which prints each entity's
                // toString inside brackets, separated by commas.
                logBuilder.append("Completed Entities: ").append(downloadLists).append("\n");
                logView.setText(logBuilder);
            }
        });
        bindClickListeners();
    }

    /**
     * Launch helper, so a caller needs only its own activity to open this screen.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TestDownLoadActivity.class));
    }
}
