package com.example.ui.tmp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.util.DrawableHelper;
import com.example.ui.util.ImageLoader;
import com.example.ui.widget.titleBar.TitleBar;
import com.example.ui.widget.titleBar.TitleBarHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpA1Test {
    @Test
    public void run() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        TitleBar bar = new TitleBar(a);
        bar.setId(R.id.title_bar);
        root.addView(bar);
        Button b = new Button(a);
        root.addView(b);
        a.setContentView(root);
        TitleBarHelper.setupTitleBarWithAction(a, "设置", "x");
        DrawableHelper.getInstance().applyRoundButtonStyle(a, b);
        assertTrue(b.getBackground() instanceof StateListDrawable);
        bar.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
        SimpleDraweeView v = new SimpleDraweeView(a);
        ImageLoader.getInstance().loadImage(v, "", a.getDrawable(R.drawable.ic_back));
        ImageLoader.getInstance().loadImage(v, "http://127.0.0.1/x.png", null);
        ImageLoader.getInstance().evictImageCache("http://127.0.0.1/x.png");
        System.out.println("TMPA1 OK " + ((TextView) ((LinearLayout) bar.getChildAt(1)).getChildAt(0)).getText());
    }
}
