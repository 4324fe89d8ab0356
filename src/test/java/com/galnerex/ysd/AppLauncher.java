package com.galnerex.ysd;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.widget.VerificationEditView;
import com.galnerex.backend.BackendServer;
import com.galnerex.common.adapter.base.RecyclerAdapterListeners;
import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.core.AppConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * The README's start command: under Robolectric (the host) it starts the backend stand-in,
 * launches the manifest's launcher activity, follows the screen it opens, prints the visible text
 * and writes a screenshot to target/screenshot.png. With -Dlauncher.user and -Dlauncher.password it
 * types them into the login screen and taps 登录 first, as a user would, and shows the home that
 * opens. Not matched by surefire's default patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Activity activity = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
            activity = HostScreen.follow(activity);
            String user = System.getProperty("launcher.user");
            // Logs in only when a user property is set and home actually opened the login screen;
            // the password defaults to empty.
            if (user != null && activity instanceof com.galnerex.login.ui.login.LoginActivity) {
                // Waits at most ten seconds for the login screen to close, then continues with the
                // home it started.
                activity = HostScreen.logIn(activity, user, System.getProperty("launcher.password", ""), 10).get();
            }
            System.out.println("=== " + activity.getClass().getName());
            System.out.println(HostScreen.visibleText(activity));
            File png = HostScreen.screenshot(activity, new File("target/screenshot.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopped in finally, so the port is released even when launching or drawing throws.
            server.stop();
        }
    }

    /**
     * Helpers shared by the launcher and the tests: what the user sees.
     */
    public static final class HostScreen {

        /** The activity the given one started last, created and resumed, or the given one. */
        public static Activity follow(Activity activity) {
            // Idles first, so start requests posted during creation have been issued before the
            // shadow is asked. Only one step is followed.
            ShadowLooper.idleMainLooper();
            android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                return Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                // A component that names a missing class is turned into an unchecked exception, so
                // callers need not declare it.
                throw new IllegalStateException(e);
            }
        }

        public static String visibleText(Activity activity) {
            // Starts at the window's decor view, so titles and other views outside the content
            // area are included.
            return text(activity.getWindow().getDecorView(), true);
        }

        /** The non-empty texts of the text views under view, one a line; with visibleOnly only the shown ones. */
        public static String text(View view, boolean visibleOnly) {
            StringBuilder out = new StringBuilder();
            collect(view, visibleOnly, out);
            return out.toString();
        }

        private static void collect(View view, boolean visibleOnly, StringBuilder out) {
            // A hidden view is skipped together with its whole subtree, so children of an
            // invisible group never appear.
            if (visibleOnly && view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Pre-order traversal: a text view's own text comes before its children's, and
            // siblings come in child order. Tests compare against this exact order.
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Null or empty text adds nothing, not even a blank line.
                if (text != null && text.length() > 0) {
                    out.append(text).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), visibleOnly, out);
                }
            }
        }

        /** The texts of the latest dialog while it shows, or "". */
        public static String dialogText() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Dialog text includes hidden views too; with no dialog, or a dismissed one, the
            // result is the empty string.
            return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView(), false);
        }

        /**
         * Network results come to the main thread from background threads: idles the main looper until
         * condition holds, failing after the given seconds.
         */
        public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
            // The seconds are multiplied as a long, so large waits cannot overflow int
            // milliseconds.
            long deadline = System.currentTimeMillis() + seconds * 1000L;
            while (true) {
                // The looper is idled before every check, so a result that a background thread has
                // posted is delivered before the condition is read.
                ShadowLooper.idleMainLooper();
                if (condition.getAsBoolean()) {
                    return;
                }
                if (System.currentTimeMillis() >= deadline) {
                    // fail throws an AssertionError, which ends the loop; the message carries the
                    // text of the dialog showing at that moment.
                    fail("超时，当前对话框：" + dialogText());
                }
                // The 20 ms sleep gives background threads time to progress between rounds.
                Thread.sleep(20);
            }
        }

        /**
         * A load-more that the backend refuses: the login expires once the first page is in (at once
         * if it is), rows are scrolled to the end until the adapter, after the failed request, shows
         * neither a load-more row nor an end footer; then the token is logged back in.
         */
        public static void failLoadMore(RecyclerView rows) throws InterruptedException {
            // The adapter must be a RecyclerAdapterListeners; any other adapter fails the cast.
            RecyclerAdapterListeners<?> adapter = (RecyclerAdapterListeners<?>) rows.getAdapter();
            // The real token is kept, so it can be put back after the refusal.
            String token = AppSettings.getInstance().getToken();
            if (!adapter.getData().isEmpty()) {
                // The first page is already in, so the token is expired straight away.
                AppSettings.getInstance().setToken("expired");
            } else {
                // Otherwise the token expires on the first change that brings data. The observer
                // then unregisters itself, so later changes do not expire it again.
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        if (!adapter.getData().isEmpty()) {
                            AppSettings.getInstance().setToken("expired");
                            adapter.unregisterAdapterDataObserver(this);
                        }
                    }
                });
            }
            waitFor(() -> {
                rows.scrollToPosition(adapter.getItemCount() - 1);
                // The wait ends only when the item count equals the data size, meaning no extra
                // load-more or footer row is shown. For example, 3 data rows with a load-more row
                // give 4 items and the wait continues; after the refused request they give 3 and
                // it ends.
                return !adapter.getData().isEmpty() && adapter.getItemCount() == adapter.getData().size();
            }, 30);
            // Restoring the token lets the next load-more succeed again.
            AppSettings.getInstance().setToken(token);
        }

        /** The backend stand-in on the port of AppConfigs.API_BASE_URL. */
        public static BackendServer startBackend() throws IOException {
            // URI.getPort returns -1 when the base URL has no explicit port.
            return BackendServer.start(URI.create(AppConfigs.API_BASE_URL).getPort());
        }

        /** Types user and password into the login screen and taps 登录. */
        public static void submitLogin(Activity login, String user, String password) {
            ((VerificationEditView) login.findViewById(com.galnerex.login.R.id.username)).getEditTextView().setText(user);
            ((VerificationEditView) login.findViewById(com.galnerex.login.R.id.password)).getEditTextView().setText(password);
            // The text goes into the inner edit text of each VerificationEditView before the login
            // button is clicked.
            login.findViewById(com.galnerex.login.R.id.bt_login).performClick();
        }

        /**
         * Logs in on the login screen, waits at most seconds for it to close and returns the home it
         * started, created and resumed.
         */
        public static ActivityController<AppHomeActivity> logIn(Activity login, String user, String password, int seconds)
                throws InterruptedException {
            submitLogin(login, user, password);
            waitFor(login::isFinishing, seconds);
            // Home is read from the application shadow, where the login screen's start request is
            // recorded.
            android.content.Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Returns the controller rather than the activity, so callers can drive later
            // lifecycle steps.
            return Robolectric.buildActivity(AppHomeActivity.class, home).setup();
        }

        public static File screenshot(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            // A decor view that has not been laid out has zero size; the minimum of 1 keeps
            // createBitmap from rejecting zero dimensions.
            int width = Math.max(root.getWidth(), 1);
            int height = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing needs the native graphics mode the class is annotated with.
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }
    }
}
