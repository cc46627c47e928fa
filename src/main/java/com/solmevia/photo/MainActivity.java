package com.solmevia.photo;

import android.app.Activity;
import android.os.Bundle;

import com.melnetor.util.CommonUtil;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_makeup).setOnClickListener(v -> openMakeup());
    }

    /** Routes the "from_type" a share screen left: 17 → makeup. */
    @Override
    protected void onResume() {
        super.onResume();
        AppConfig config = AppConfig.getInstance();
        if (config.getInt("temp_from_type") == 17) {
            config.setAppTempInt("from_type", 0);
            openMakeup();
        }
    }

    /** The gallery in makeup mode: the picked portrait opens MakeupActivity. */
    private void openMakeup() {
        startActivity(CommonUtil.buildIntent(CommonUtil.TYPE.GALLERY).putExtra("enter_edit", "makeup"));
    }
}
