/*
 * Decodes the photo through BitmapLoader.decodeScaled with bounds 1080 and 1440 and shows it. On
 * submit it compresses the photo to JPEG and posts the bytes, with the typed id in the query
 * string. The post runs on a plain thread through VotePresenter.request. The outcome is handed
 * back to the UI thread, which closes the loading dialog and then either finishes with RESULT_OK
 * or shows a network error toast and stays open.
 */
package com.melnetor.beautycontest;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnetor.beautycontest.presenter.vote.VotePresenter;
import com.melnetor.util.BitmapLoader;
import com.melnetor.util.ToastHelper;
import com.solmevia.photo.BaseActivity;
import com.solmevia.photo.R;
import com.solmevia.photo.dialog.DialogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Posts a photo (extra "img_path") to the contest with the Instagram id the user types; RESULT_OK once the
 * server has it.
 */
public class JoinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; it is non-null whenever onClick runs, because a failed decode finishes
     * the screen before any listener is set.
     */
    private Bitmap photo;
    private EditText instagramEdit;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        photo = BitmapLoader.decodeScaled(getIntent().getStringExtra("img_path"), 1080, 1440);
        // Nothing can be posted without a photo, so the screen closes without setting a result.
        if (photo == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.join_photo)).setImageBitmap(photo);
        instagramEdit = (EditText) findViewById(R.id.join_instagram_id);
        findViewById(R.id.join_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click is the submit button, the only other view given this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoded at JPEG quality 90 on the UI thread, so the worker thread only handles the
        // finished byte array.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] body = jpeg.toByteArray();
        final String url;
        try {
            // The id is trimmed and URL-encoded, so inner spaces become '+', and an empty field
            // still posts with an empty instagramId.
            url = appEnvironment.getServerUrl() + "/contest/join?instagramId="
                    + URLEncoder.encode(instagramEdit.getText().toString().trim(), "UTF-8");
        } catch (IOException e) {
            // encode only throws UnsupportedEncodingException, an IOException, and UTF-8 is always
            // supported.
            throw new IllegalStateException(e);
        }
        // Created before the thread starts, so the UI callback always has a dialog to dismiss.
        loadingDialog = DialogFactory.createLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    // The reply body is ignored. A non-200 reply also lands in the catch, because
                    // request throws IOException for it.
                    VotePresenter.request("POST", url, body);
                } catch (IOException e) {
                    ok = false;
                }
                final boolean posted = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the UI thread for the dialog, the toast and the result.
                        loadingDialog.dismiss();
                        if (posted) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure the screen stays open, so tapping submit again encodes
                            // the photo again and sends a new request.
                            ToastHelper.show(JoinActivity.this, R.string.common_network_error);
                        }
                    }
                });
            }
        }).start();
    }
}
