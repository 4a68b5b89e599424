package com.welribex.backgrounderaserpro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mobiledirection.MagicbackgroundEraser.R;
import com.welribex.backgrounderaserpro.cutout.Eraser_Activity;
import com.welribex.backgrounderaserpro.cutout.Finger_crop;

/**
 * The launcher: one control opens the background eraser, the other the finger crop. The editor
 * also opens it as its intro; leaving it returns there.
 */
public class Main extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.open_editor).setOnClickListener(
                v -> startActivity(new Intent(this, Eraser_Activity.class)));
        findViewById(R.id.open_finger_crop).setOnClickListener(
                v -> startActivity(new Intent(this, Finger_crop.class)));
    }
}
