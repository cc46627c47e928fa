package com.solmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetor.beautycontest.LeaderboardActivity;

import com.melnetor.util.CommonUtil;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_contest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LeaderboardActivity.class));
            }
        });
        findViewById(R.id.main_makeup).setOnClickListener(v -> openMakeup());
    }

    /** Follows the "from_type" a share screen left: 17 is makeup, 18 the beauty contest. */
    @Override
    protected void onResume() {
        super.onResume();
        AppConfig config = AppConfig.getInstance();
        int fromType = config.getAppTempInt("from_type");
        config.setAppTempInt("from_type", 0);
        if (fromType == 17) {
            openMakeup();
        } else if (fromType == 18) {
            startActivity(new Intent(this, LeaderboardActivity.class));
        }
    }

    /** The gallery in makeup mode: the picked portrait opens MakeupActivity. */
    private void openMakeup() {
        startActivity(CommonUtil.buildIntent(CommonUtil.TYPE.GALLERY).putExtra("enter_edit", "makeup"));
    }
}
