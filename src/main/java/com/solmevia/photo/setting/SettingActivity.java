/*
 * Shows the camera's settings switches and stores each change in AppConfig the moment it happens.
 * Three switches go through bind under a string key, and the watermark switch goes through
 * setWatermarkState. The two calibration entries open CameraActivity for camera id 0 or 1, with an
 * extra marking the launch as coming from settings.
 */
package com.solmevia.photo.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.solmevia.photo.AppConfig;
import com.solmevia.photo.R;
import com.solmevia.photo.camera.CameraActivity;

/**
 * The camera's settings: save the original too, fast selfie, mirror the front camera, watermark;
 * and the calibration of the back (cameraID 0) and front (1) camera's picture rotation.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final AppConfig config = AppConfig.getInstance();
        // Each switch is set from the stored value before its listener is attached, so this
        // initial setChecked never writes back to AppConfig.
        bind(R.id.setting_save_original, "save_original", config.isSaveOriginal());
        bind(R.id.setting_fast_selfie, "fast_selfie", config.isFastSelfieEnabled());
        bind(R.id.setting_mirror, "mirror", config.shouldMirror());
        CompoundButton watermark = (CompoundButton) findViewById(R.id.setting_watermark);
        watermark.setChecked(config.isWatermarkOn());
        watermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean on) {
                // The watermark is stored as an int state, 1 for on and 0 for off, not through
                // putBoolean.
                config.setWatermarkState(on ? 1 : 0);
            }
        });
        findViewById(R.id.setting_calibrate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrate(0);
            }
        });
        findViewById(R.id.setting_calibrate_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrate(1);
            }
        });
    }

    /**
     * The listener writes the new checked value under key on every change, with no other check.
     */
    private void bind(int id, final String key, boolean on) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(on);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                AppConfig.getInstance().putBoolean(key, checked);
            }
        });
    }

    private void calibrate(int cameraId) {
        // CameraActivity gets the camera id under "cameraID" and the string "setting" under
        // "is_from_setting".
        startActivity(new Intent(this, CameraActivity.class).putExtra("is_from_setting", "setting")
                .putExtra("cameraID", cameraId));
    }
}
