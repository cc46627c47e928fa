package com.solmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetor.gallery.GalleryActivity;

/**
 * The launcher: the home screen that opens each part of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollage();
            }
        });
    }

    /** The gallery picking several photos for the collage editor. */
    private void openCollage() {
        startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("enter_edit", "collage"), 1);
    }

    /** The share screens' buttons come back here with the part to open next in "from_type". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int fromType = AppConfig.getInstance().getAppTempInt("from_type");
        AppConfig.getInstance().setAppTempInt("from_type", 0);
        if (fromType == 14) {
            openCollage();
        }
    }
}
