package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The home-screen gallery shortcut's target: opens the gallery in edit mode and closes itself. */
public class ShortCutEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GalleryActivity.class).putExtra("enter_edit", "gallery"));
        finish();
    }
}
