package com.velradex.photo.pix.utilities;

import android.support.v7.app.AppCompatActivity;

public class CreationDisplayActivity extends AppCompatActivity {
}
