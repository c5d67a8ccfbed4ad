/*
 * Shows the exit message that ExitPageHelper.init prepared and closes itself when the button is
 * pressed.
 */
package com.velradex.photo.pix.exitpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velradex.photo.pix.R;

/**
 * The exit page the launcher opens on Back. Whatever way it closes, the launcher closes after it.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_page);
        ((TextView) findViewById(R.id.exit_text)).setText(ExitPageHelper.exitMessage);
        Button exit = findViewById(R.id.exit_button);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
