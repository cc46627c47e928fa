package com.solmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmevia.photo.camera.CameraActivity;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_camera).setOnClickListener(v -> openCamera(false));
    }

    /** Routes the share screens' choices that come back here: "from_type" stored by ShareActivity, or a return type. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int fromType = AppConfig.getInstance().getInt("temp_from_type");
        AppConfig.getInstance().setAppTempInt("from_type", 0);
        if (fromType == 15) {
            openCamera(false);
        } else if (data != null && data.getIntExtra("shareActivityReturnType", 0) == 5) {
            openCamera(true);
        }
    }

    /** With shopFilter the camera opens its filter panel on the shop's new filters. */
    private void openCamera(boolean shopFilter) {
        startActivityForResult(new Intent(this, CameraActivity.class).putExtra("from_home_to_camera", true)
                .putExtra("shopNewFilterEn", shopFilter), 1);
    }
}
