/*
 * Robolectric tests for the download developer screen and the shared DownloadManager. The first
 * clicks the screen's download button and waits for the log's Completed line. It then checks that
 * the log holds one per-entity line and one summary line. The second serves files from a local
 * HttpServer and downloads four entities: a full file, a 404, a cut-off body and a closed port. It
 * checks each listener callback and that failures arrive on the main looper. It also checks that
 * only the full file is written, byte for byte, and that nothing else is left in its directory.
 */
package com.galnerex.caidou.ui.develop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galnerex.caidou.core.download.DownloadManager;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.galnerex.ysd.R;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理开发者页面：点击下载写出回调日志；共用下载引擎真正下载可取到的文件，
 * 取不到的报告错误码且不留半截文件
 */
@RunWith(RobolectricTestRunner.class)
public class TestDownLoadActivityTest {

    @Test
    public void startDownloadLogsOneLineThenCompleted() throws Exception {
        TestDownLoadActivity activity = Robolectric.buildActivity(TestDownLoadActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Download Manager", toolbar.getTitle().toString());
        TextView log = activity.findViewById(R.id.log_content);

        activity.findViewById(R.id.start_download).performClick();
        // The download finishes asynchronously, so the test waits for the Completed line instead
        // of checking right after the click.
        HostScreen.waitFor(() -> log.getText().toString().contains("Completed"), 30);

        String[] lines = log.getText().toString().split("\n");
        // Exactly two lines are expected: one result for the single entity, then the summary.
        assertEquals(2, lines.length);
        // media.example 在本机不可解析时是失败（-1），若已映射到文件服务器则是成功
        assertTrue(lines[0], lines[0].startsWith("Failed    Code: -1") || lines[0].startsWith("Success   Entity: "));
        // Both the result line and the summary refer to entity id 1.
        assertTrue(lines[0], lines[0].contains("id='1'"));
        assertTrue(lines[1], lines[1].startsWith("Completed Entities: [FileDownloadEntity{id='1'"));
    }

    @Test
    public void downloadsReachableFilesAndLeavesNoPartialFiles() throws Exception {
        // 100000 bytes following the pattern i*31, so a truncated or reordered copy fails the byte
        // comparison.
        byte[] content = new byte[100_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/ok.mp3", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        server.createContext("/media/broken.mp3", exchange -> {
            // 声明 1000 字节只发 10 字节就断开
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        int closedPort;
        // Opening and closing a socket yields a port with nothing listening, so downloads from it
        // fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
            // Index 0 is the full file, 1 has no handler and gets a 404, 2 is cut off and 3 is
            // refused. Each index also serves as the entity id.
            String[] urls = {base + "ok.mp3", base + "missing.mp3", base + "broken.mp3",
                    "http://127.0.0.1:" + closedPort + "/media/gone.mp3"};
            ArrayList<FileDownloadEntity> list = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                FileDownloadEntity entity = new FileDownloadEntity();
                entity.setFileDownloadInfo(context, "" + i, urls[i]);
                list.add(entity);
            }
            List<String> success = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            List<String> messages = new ArrayList<>();
            List<ArrayList<FileDownloadEntity>> completed = new ArrayList<>();
            DownloadManager manager = new DownloadManager(new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadFailed(int errorCode, String msg, FileDownloadEntity entity) {
                    // Failure callbacks must be delivered on the main thread.
                    assertEquals(Looper.getMainLooper(), Looper.myLooper());
                    failed.add(entity.getId() + ":" + errorCode);
                    messages.add(msg);
                }

                @Override
                public void onDownloadSuccess(FileDownloadEntity entity) {
                    success.add(entity.getId());
                }

                @Override
                public void onAllDownloadsComplete(ArrayList<FileDownloadEntity> downloadLists) {
                    completed.add(downloadLists);
                }
            });
            manager.downloadAll(list);
            // Waits for the single completion callback, which receives the whole list.
            HostScreen.waitFor(() -> !completed.isEmpty(), 30);

            assertEquals(4, completed.get(0).size());
            // The collected failure messages serve as the assertion text if the success list
            // differs.
            assertEquals(messages.toString(), List.of("0"), success);
            assertEquals(3, failed.size());
            // An HTTP error is reported with its status code, while the cut-off body and the
            // refused connection both give -1.
            assertTrue(failed.toString(), failed.contains("1:404"));
            assertTrue(failed.toString(), failed.contains("2:-1"));
            assertTrue(failed.toString(), failed.contains("3:-1"));

            File ok = new File(list.get(0).getFilePath());
            assertArrayEquals(content, java.nio.file.Files.readAllBytes(ok.toPath()));
            // No failed download may leave a file at its target path.
            for (int i = 1; i < list.size(); i++) {
                assertFalse(new File(list.get(i).getFilePath()).exists());
            }
            // 目录里只剩下载成功的文件，没有临时文件
            assertArrayEquals(new String[]{"ok.mp3"}, ok.getParentFile().list());
        } finally {
            // Stops the server immediately, even when an assertion has failed.
            server.stop(0);
        }
    }
}
