/*
 * Saves a bitmap as PNG in the background and reports the outcome on the main thread.
 * doInBackground returns the written file, or null on failure, and onPostExecute turns that into a
 * toast, scanning the file only on success.
 */
package com.welribex.backgrounderaserpro.cutout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the one bitmap it is executed with to <external storage>/Background_eraser/<name>_<millis>.png,
 * so an empty name still gives a visible file, then scans it and tells the user.
 */
public class SaveImageTask extends AsyncTask<Bitmap, Void, File> {
    private final Context context;
    private final String name;

    public SaveImageTask(Activity activity, String name) {
        this.context = activity.getApplicationContext();
        this.name = name;
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Background_eraser");
        // The result is ignored; if the folder cannot be made, opening the stream fails and null
        // is returned.
        folder.mkdirs();
        // The millisecond stamp keeps repeated saves under one name from overwriting each other.
        File file = new File(folder, name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, "Image not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Scanning makes the new PNG known to the media store, so gallery apps can list it.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        Toast.makeText(context, "Image saved as " + file.getName(), Toast.LENGTH_SHORT).show();
    }
}
