package com.galnerex.ysd;

import android.app.Activity;
import android.os.Bundle;

public class AppHomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
