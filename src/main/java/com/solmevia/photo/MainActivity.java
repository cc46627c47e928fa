/*
 * Home screen. Each button opens the gallery in edit, collage or makeup mode, the leaderboard, or
 * the camera. Screens started for a result come back to onActivityResult, which only reacts to a
 * chosen shop filter, by reopening the camera on it. onResume also reads and clears the
 * "from_type" that a share screen left in AppConfig and reopens the matching part, so a share
 * screen can send the user on without answering this activity directly.
 */
package com.solmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetor.beautycontest.LeaderboardActivity;
import com.melnetor.gallery.GalleryActivity;

import com.solmevia.photo.camera.CameraActivity;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each button opens its part through the same helpers that onResume uses.
        findViewById(R.id.main_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditGallery();
            }
        });
        findViewById(R.id.main_contest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not started for a result, so the leaderboard's answer never reaches this screen.
                startActivity(new Intent(MainActivity.this, LeaderboardActivity.class));
            }
        });
        findViewById(R.id.main_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollage();
            }
        });
        findViewById(R.id.main_makeup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMakeup();
            }
        });
        findViewById(R.id.main_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(false);
            }
        });
    }

    /** The gallery picking several photos for the collage editor; a share screen's result comes back here. */
    private void openCollage() {
        // Request code 1 is shared by every start for a result here, and onActivityResult does not
        // check it.
        startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("enter_edit", "collage"), 1);
    }

    /**
     * Follows the "from_type" a share screen left: 12 and 13 edit another photo, 14 is the
     * collage, 15 the camera, 17 makeup, 18 the beauty contest.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppConfig config = AppConfig.getInstance();
        // Read and then reset to 0 at once, so the jump happens only on the first resume after the
        // value was left. Returning from the opened part finds 0 and stays on this screen.
        int fromType = config.getAppTempInt("from_type");
        config.setAppTempInt("from_type", 0);
        switch (fromType) {
            // 12 and 13 both lead to the edit gallery.
            case 12:
            case 13:
                openEditGallery();
                break;
            case 14:
                openCollage();
                break;
            case 15:
                openCamera(false);
                break;
            case 17:
                openMakeup();
                break;
            case 18:
                startActivity(new Intent(this, LeaderboardActivity.class));
                break;
            default:
                break;
        }
    }

    /** The gallery in edit mode: the picked photo opens in the pre-editor; a share screen's result comes back here. */
    private void openEditGallery() {
        startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("enter_edit", "gallery"), 1);
    }

    /** The gallery in makeup mode: the picked portrait opens MakeupActivity. */
    private void openMakeup() {
        // Started without a result, unlike the edit and collage galleries, so the makeup flow's
        // outcome never comes back here.
        startActivity(new Intent(this, GalleryActivity.class).putExtra("enter_edit", "makeup"));
    }

    /** The camera passes up a shop filter chosen on the share screen (return type 5): the camera again, on it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned data carrying type 5 reopens the camera.
        if (data != null && data.getIntExtra("shareActivityReturnType", 0) == 5) {
            // Passing true sets shopNewFilterEn, so the camera opens on the shop filter.
            openCamera(true);
        }
    }

    private void openCamera(boolean shopFilter) {
        // from_home_to_camera marks the camera as opened from here, and request code 1 brings its
        // result back to onActivityResult.
        startActivityForResult(new Intent(this, CameraActivity.class).putExtra("from_home_to_camera", true)
                .putExtra("shopNewFilterEn", shopFilter), 1);
    }
}
