package com.umeng.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Umeng update dialog, an activity of the SDK declared in the manifest: the update log, an update
 * button (android.R.id.button1) reporting 5 and an ignore button (android.R.id.button2) reporting 6 to the dialog listener.
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发现新版本");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView log = new TextView(this);
        log.setText(getIntent().getStringExtra("log"));
        layout.addView(log);
        layout.addView(button(android.R.id.button1, "立即更新", 5));
        layout.addView(button(android.R.id.button2, "忽略该版", 6));
        setContentView(layout);
    }

    private Button button(int id, String text, final int status) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                UmengUpdateAgent.dialogListener.onClick(status);
            }
        });
        return button;
    }
}
