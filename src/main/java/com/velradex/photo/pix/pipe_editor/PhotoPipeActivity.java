package com.velradex.photo.pix.pipe_editor;

import android.support.v7.app.AppCompatActivity;

public class PhotoPipeActivity extends AppCompatActivity {
}
