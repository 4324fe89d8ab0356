package com.example.ui.widget.titleBar;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.example.ui.R;

/**
 * Every method needs a TitleBar with id title_bar in the activity's current layout. Without one,
 * the first call on it throws.
 */
public class TitleBarHelper {

    public static void setupTitleBar(
            Activity activity, String title) {
        
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(
                ContextCompat.getColor(activity, R.color.colorToolbarBackground));
        titleBar.setLeftTextColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setLeftImageResource(R.drawable.ic_back);
        // The back arrow closes the calling activity.
        titleBar.setLeftClickListener(view -> activity.finish());
  
        titleBar.setTitle(title);
        titleBar.setTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setSubTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
    }

    /**
     * Same as setupTitleBar, and also shows and colours the action text.
     */
    public static void setupTitleBarWithAction(
            Activity activity, String title, String actionString) {
        
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(
                ContextCompat.getColor(activity, R.color.colorToolbarBackground));
        titleBar.setLeftTextColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setLeftImageResource(R.drawable.ic_back);
        titleBar.setLeftClickListener(view -> activity.finish());

        titleBar.setTitle(title);
        titleBar.setTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setSubTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));

        titleBar.setActionText(actionString);
        titleBar.setActionTextColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
    }

    /**
     * Title and colours only: no back icon and no left click handler.
     */
    public static void setupTitleOnly(Activity activity, String title) {
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(
                ContextCompat.getColor(activity, R.color.colorToolbarBackground));
        titleBar.setLeftTextColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));

        titleBar.setTitle(title);
        titleBar.setTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setSubTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
    }

    /**
     * Shows the back icon but sets no click handler, so tapping it does not finish the activity
     * from here.
     */
    public static void setupTitleWithIcon(Activity activity, String title) {
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(
                ContextCompat.getColor(activity, R.color.colorToolbarBackground));
        titleBar.setLeftTextColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setLeftImageResource(R.drawable.ic_back);

        titleBar.setTitle(title);
        titleBar.setTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
        titleBar.setSubTitleColor(
                ContextCompat.getColor(activity, R.color.colorToolbarTitle));
    }
}
