// Stand-in for the thundersoft selfportrait library's MKFacePointActivity: the user marks the eyes and the mouth by
// hand on CommonUtil.sharedBitmap; Done returns the points as the FaceInfo extra "mk_face_info".
package com.thundersoft.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.util.CommonUtil;
import com.solmevia.photo.R;
import com.thundersoft.hz.selfportrait.detect.FaceInfo;

public class MKFacePointActivity extends Activity {
    private static final int[] HINTS = {R.string.mk_face_left_eye, R.string.mk_face_right_eye,
            R.string.mk_face_mouth, R.string.mk_face_done};
    private final float[] points = new float[6];
    private int count;
    private Bitmap marked;
    private ImageView image;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mk_face_point);
        marked = CommonUtil.sharedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        image = (ImageView) findViewById(R.id.mk_face_image);
        image.setImageBitmap(marked);
        hint = (TextView) findViewById(R.id.mk_face_hint);
        hint.setText(HINTS[0]);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && count < 3) {
                    mark(event.getX(), event.getY());
                }
                return true;
            }
        });
        findViewById(R.id.mk_face_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count == 3) {
                    setResult(RESULT_OK, new Intent().putExtra("mk_face_info", new FaceInfo(points)));
                    finish();
                }
            }
        });
    }

    /** Turns the tap into photo pixels, stores it as the next point and draws a dot there. */
    private void mark(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        image.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        points[count * 2] = point[0];
        points[count * 2 + 1] = point[1];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.CYAN);
        new Canvas(marked).drawCircle(point[0], point[1], marked.getWidth() / 60f + 2, paint);
        image.invalidate();
        hint.setText(HINTS[++count]);
    }
}
