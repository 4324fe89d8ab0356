package com.galnerex.ysd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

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
            if (user != null && activity instanceof com.galnerex.login.ui.login.LoginActivity) {
                activity = logIn(activity, user, System.getProperty("launcher.password", ""));
            }
            System.out.println("=== " + activity.getClass().getName());
            System.out.println(HostScreen.visibleText(activity));
            File png = HostScreen.screenshot(activity, new File("target/screenshot.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity logIn(Activity login, String user, String password) throws InterruptedException {
        ((com.example.ui.widget.VerificationEditView) login.findViewById(com.galnerex.login.R.id.username)).getEditTextView().setText(user);
        ((com.example.ui.widget.VerificationEditView) login.findViewById(com.galnerex.login.R.id.password)).getEditTextView().setText(password);
        login.findViewById(com.galnerex.login.R.id.bt_login).performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!login.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        android.content.Intent home = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return home == null ? login : Robolectric.buildActivity(AppHomeActivity.class, home).setup().get();
    }

    /**
     * Helpers shared by the launcher and the job tests: what the user sees.
     */
    public static final class HostScreen {

        /** The activity the given one started last, created and resumed, or the given one. */
        public static Activity follow(Activity activity) {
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
                throw new IllegalStateException(e);
            }
        }

        public static String visibleText(Activity activity) {
            StringBuilder out = new StringBuilder();
            collect(activity.getWindow().getDecorView(), out);
            return out.toString();
        }

        private static void collect(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    out.append(text).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), out);
                }
            }
        }

        public static File screenshot(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            int width = Math.max(root.getWidth(), 1);
            int height = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }
    }
}
