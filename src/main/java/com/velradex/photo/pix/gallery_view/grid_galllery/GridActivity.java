package com.velradex.photo.pix.gallery_view.grid_galllery;

import android.support.v7.app.AppCompatActivity;

public class GridActivity extends AppCompatActivity {
}
