/*
 * Builds a screen in code with the event text above a Use button. Tapping Use finishes with
 * RESULT_OK and a true "filter_use" extra; leaving by Back gives the caller the default cancelled
 * result with no extra.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.photo.R;

/** The event page: tells about the event's filters; "Use" goes back to the camera's filter list. */
public class EventActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(R.string.event_text);
        root.addView(text);
        Button use = new Button(this);
        use.setText(R.string.event_use);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads this boolean extra to tell a tap on Use apart from leaving by
                // Back.
                setResult(RESULT_OK, new Intent().putExtra("filter_use", true));
                finish();
            }
        });
        root.addView(use);
        setContentView(root);
    }
}
