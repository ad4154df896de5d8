/*
 * Activity that, when created, sets custom_gallery_layout as its content and adds no other
 * behaviour of its own.
 */
package com.TalviMex.android.TCY_K12.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.TCY_K12.R;

public class CustomGalleryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_gallery_layout);
    }
}
