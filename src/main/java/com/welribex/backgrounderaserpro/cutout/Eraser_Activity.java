/*
 * Runs the background-erasing editor screen. It loads an image into a DrawView from an intent
 * string extra, a picker or a crop result, and lets the user switch that view among manual clear,
 * auto clear and zoom. It then saves, shares, optimizes or crops the edited bitmap. The booleans
 * zoomActive, manualActive and magicActive track which mode is shown, and currentMode remembers
 * the last eraser mode so leaving zoom can return to it. Outside requests go through
 * startActivityForResult with codes 995 (pick), 547 (crop) and 4 (intro) and come back through
 * onActivityResult, while fatal load errors end the activity with result code 3680.
 */
package com.welribex.backgrounderaserpro.cutout;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.joaquimley.faboptions.FabOptions;
import com.mobiledirection.MagicbackgroundEraser.R;
import com.welribex.backgrounderaserpro.Main;
import com.welribex.backgrounderaserpro.cutout.DrawView.DrawMode;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.j_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Objects;

import r1.l_2;

/**
 * Also serves as the View.OnClickListener for the fab menu: onClick dispatches on the ids of the
 * menu item views. The override w, the eraser and magic button listeners and the zoom button
 * listener each repeat the setup for a mode, so a change to one mode's setup has to be made in all
 * of those places.
 */
public class Eraser_Activity extends q4.a_2 implements View.OnClickListener{
    public static SeekBar offsetBar;
    FabOptions fabOptions;
    IndicatorSeekBar strokeBar;
    Display display;
    /**
     * These positions are the values w switches on and the values initViews passes along with each
     * icon; modeShare has no case in w.
     */
    final int modeZoom = 0;
    final int modeManual = 1;
    final int modeMagic = 2;
    final int modeOpen = 3;
    final int modeSaveAs = 4;
    final int modeShare = 5;
    /**
     * After any mode handler runs, at most one of these flags is true. All three start false even
     * though initViews puts drawView into MANUAL_CLEAR, so the first switch to manual still runs
     * its full setup.
     */
    boolean zoomActive = false;
    boolean manualActive = false;
    boolean magicActive = false;
    private Uri currentUri;
    FrameLayout drawViewLayout;
    IndicatorSeekBar toleranceBar;
    RelativeLayout sliderLayout;
    ToggleButton changeBgToggle;
    ImageView eraserButton;
    ImageView magicButton;
    Button zoomInButton;
    Switch fullEraseSwitch;
    int screenWidth;
    int screenHeight;
    private ScaleGestureDetector scaleDetector;
    private com.alexvasilkov.gestures.views.GestureFrameLayout gestureView;
    private DrawView drawView;
    private LinearLayout manualClearSettingsLayout;
    public FrameLayout loadingModal;
    /**
     * Last eraser mode chosen, read only by the zoom button's exit branch. Starting at modeManual
     * means leaving zoom before any eraser choice returns to manual clear.
     */
    int currentMode = modeManual;
    float zoomScale = 0;
    private String imageUri;
    /**
     * Set by the load callback in onCreate and set back to null there on failure; it stays null
     * until loading finishes, so every caller checks for null before calling d.
     */
    a2.a_2 interstitialAd;

    /**
     * Uses the static DrawView.context rather than this activity's resolver, so that field must be
     * set before an image loads. The whole image is decoded while the descriptor is open and the
     * descriptor is closed afterwards. decodeFileDescriptor returns null for data it cannot
     * decode, and that null is passed on to drawView.
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = DrawView.context.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap image = BitmapFactory.decodeFileDescriptor(
                parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * doInBackground reads drawView.getCurrentBitmap() itself when the background work starts and
     * runs o4.a_2.a on it off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * so the loading modal appears before the work and disappears, with the new bitmap set on
     * drawView, after it.
     */
    class OptimizeTask extends AsyncTask<Integer, Void, Bitmap> {
        private WeakReference<Bitmap> bitmapRef;

        OptimizeTask(Bitmap bitmap) {
            bitmapRef = new WeakReference<>(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return o4.a_2.a(drawView.getCurrentBitmap());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            drawView.setBitmap(result);
            loadingModal.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingModal.setVisibility(View.VISIBLE);
        }
    }

    private void onUndoClicked(View view) {
        undo();
    }


    private void onRedoClicked(View view) {
        redo();
    }

    /**
     * Asks for a 1:1 crop scaled to 128x128 with return-data set, so the crop activity sends the
     * bitmap back in the result extras under "data"; onActivityResult picks it up under code 547.
     * If no activity handles the action, only a toast is shown and editing goes on.
     */
    private void startCrop(@NonNull Uri uri) {
        try {
            // Start Crop Activity

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 128);
            intent.putExtra("outputY", 128);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 547);
        } catch (ActivityNotFoundException anfe) {
            // display an error message
            Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    private void undo() {
        drawView.undo();
    }

    /**
     * On Android 10 (Q) and later, inserts a MediaStore row named Image_.png under DCIM/TestFolder
     * and writes the bitmap into it; below Q the method does nothing, and saveImage calls it only
     * on Q or later. A null URI, a null stream or any write error lands in the catch, which shows
     * the exception text in a toast.
     */
    private void saveToGallery(Bitmap result) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Image_" + ".png");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "TestFolder");

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Objects.requireNonNull(uri);
                OutputStream fos = resolver.openOutputStream(uri);

                // PNG is lossless, so the quality value 100 has no effect on the output.
                result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
                Toast.makeText(this, "Image Saved as Transparent PNG", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Image not saved \n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * openFileDescriptor throws FileNotFoundException, an IOException, for a URI that cannot be
     * opened; that ends the activity through finishWithError, so callers do not need their own
     * error handling.
     */
    private void loadImage(Uri uri) {
        try {
            Bitmap bitmap = loadBitmap(uri);
            drawView.setBitmap(bitmap);
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    /**
     * Both buttons start disabled and drawView receives both through setButtons; nothing else in
     * this class enables them or changes their state.
     */
    private void setupUndoRedo() {
        Button undoButton = findViewById(R.id.undo);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(this::onUndoClicked);
        Button redoButton = findViewById(R.id.redo);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(this::onRedoClicked);
        drawView.setButtons(undoButton, redoButton);
    }

    /**
     * The bitmap comes from one of two sources: with a border colour extra, a bordered copy of the
     * current bitmap; without one (extra absent, read as -1), drawView's drawing cache. On Q and
     * later it is written through saveToGallery on the UI thread; below Q it goes to a
     * SaveImageTask.
     */
    private void saveImage() {
        Bitmap croppedBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int borderColor = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
            if (borderColor != -1) {
                // prepare() runs before getCurrentBitmap on every border path in this class
                // (saveImage, saveNamedImage, cropImage), and 45 is passed unchanged to addBorder
                // in each one.
                drawView.prepare();
                croppedBitmap = BorderEffect.addBorder(drawView.getCurrentBitmap(), borderColor, 45);
            } else {
                croppedBitmap = drawView.getDrawingCache();
            }
            saveToGallery(croppedBitmap);
        } else {
            // The name ends in the current epoch milliseconds, so a save at time 12345 gets the
            // name "Background_Eraser_12345" and two saves made a millisecond or more apart get
            // different names.
            SaveImageTask asyncTask = new SaveImageTask(this,
                    "Background_Eraser_" + Calendar.getInstance().getTimeInMillis());
            int borderColor = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
            if (borderColor != -1) {
                drawView.prepare();
                croppedBitmap = BorderEffect.addBorder(drawView.getCurrentBitmap(), borderColor, 45);
                asyncTask.execute(croppedBitmap);
            } else {
                asyncTask.execute(drawView.getDrawingCache());
            }
        }

        // The ad step follows both save branches, so it runs after the save has been started
        // whether or not the save succeeds.
        if (interstitialAd != null) {
            interstitialAd.d(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Unlike saveImage, this always hands the bitmap to a SaveImageTask, on every SDK level, and
     * skips the ad step. imageRename arrives already reduced to ASCII letters and may be empty.
     */
    private void saveNamedImage(String imageRename) {
        SaveImageTask asyncTask = new SaveImageTask(this, imageRename);
        Bitmap croppedBitmap;
        int borderColor = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
        if (borderColor != -1) {
            drawView.prepare();
            croppedBitmap = BorderEffect.addBorder(drawView.getCurrentBitmap(), borderColor, 45);
            asyncTask.execute(croppedBitmap);
        } else {
            asyncTask.execute(drawView.getDrawingCache());
        }
    }

    /**
     * Builds the same bitmap as saveImage, writes it to the shared image collection through
     * bitmapToUri and opens the crop activity on that URI. The cropped result comes back under
     * code 547, where it is loaded into drawView in place of the current edit.
     */
    private void cropImage() {

        new InterstitialPreloader(this);
        Bitmap croppedBitmap;
        int borderColor = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
        if (borderColor != -1) {
            drawView.prepare();
            croppedBitmap = BorderEffect.addBorder(drawView.getCurrentBitmap(), borderColor, 45);
        } else {
            croppedBitmap = drawView.getDrawingCache();
        }
        Uri uriCropped = bitmapToUri(this,croppedBitmap);
        startCrop(uriCropped);
    }

    private void redo() {
        drawView.redo();
    }

    /**
     * disableZoomGestures passes false to the same three setters (pan, zoom, double tap) that this
     * passes true to. The other values set here are not reset there.
     */
    public void enableZoomGestures() {
        gestureView.getController().getSettings()
                .setMaxZoom(10f)
                .setDoubleTapZoom(-1f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0f, 0f).setOverzoomFactor(2f);
    }

    public void disableZoomGestures() {
        gestureView.getController().getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);
    }

    /**
     * Exception implements Serializable, so the error travels in the result intent under
     * "CUTOUT_EXTRA_RESULT" with result code 3680; setResult has to come before finish for the
     * caller to receive it.
     */
    void finishWithError(Exception error) {
        Intent intent = new Intent();
        intent.putExtra("CUTOUT_EXTRA_RESULT", error);
        setResult(3680, intent);
        finish();
    }
    /**
     * MediaStore.Images.Media.insertImage stores the bitmap with title "Title" and returns the new
     * item's URI as a string, which is parsed here. Each call adds a new entry to the device's
     * image collection.
     */
    public Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * The listeners created here read sliderLayout and manualClearSettingsLayout when they are
     * tapped, not when they are created. Those fields are assigned further down, so they only need
     * to be set before the first tap, and this method has to run before any mode change.
     */
    public void initViews() {
        o(new s4.a_2(this, modeZoom, R.drawable.magnifier_inactive));
        o(new s4.a_2(this, modeManual, R.drawable.eraser_inactive));
        o(new s4.a_2(this, modeMagic, R.drawable.magic_inactive));
        p(new s4.a_2(this, modeOpen, R.drawable.open));
        p(new s4.c_2(this, modeSaveAs, "Save As..", Color.parseColor("#FFFFFF")));
        y(getResources().getColor(R.color.black));
        z(getResources().getColor(R.color.white));
        offsetBar = this.findViewById(R.id.offset);
        drawViewLayout = findViewById(R.id.drawViewLayout);
        changeBgToggle = findViewById(R.id.changebg);
        eraserButton = findViewById(R.id.eraser);
        magicButton = findViewById(R.id.magic);
        fullEraseSwitch = findViewById(R.id.full_erase);
        zoomInButton = findViewById(R.id.zoomin);
        // Does nothing when manual clear is already active. Otherwise it hides the tolerance
        // slider (sliderLayout) and the full-erase switch, which the magic handler shows, shows
        // the manual settings, and switches off pan, zoom and double tap.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!manualActive) {
                    drawView.setMode(DrawMode.MANUAL_CLEAR);
                    sliderLayout.setVisibility(View.INVISIBLE);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                    magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    fullEraseSwitch.setVisibility(View.GONE);
                    zoomInButton.setBackground(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    manualActive = true;
                    zoomActive = false;
                    magicActive = false;
                    manualClearSettingsLayout.setVisibility(View.VISIBLE);
                    disableZoomGestures();
                    currentMode = modeManual;
                }
            }
        });
        // Mirror of the eraser handler for AUTO_CLEAR: the tolerance slider and the full-erase
        // switch become visible here, and currentMode is set to modeMagic so a later exit from
        // zoom returns to auto clear.
        magicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!magicActive) {
                    sliderLayout.setVisibility(View.VISIBLE);
                    drawView.setMode(DrawMode.AUTO_CLEAR);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                    magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                    eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    fullEraseSwitch.setVisibility(View.VISIBLE);
                    zoomInButton.setBackground(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    magicActive = true;
                    manualActive = false;
                    zoomActive = false;
                    manualClearSettingsLayout.setVisibility(View.VISIBLE);
                    disableZoomGestures();
                    currentMode = modeMagic;
                }
            }
        });
        // DrawView.fullErase is static, so the switch state applies to every DrawView and is not
        // reset when this activity ends.
        fullEraseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DrawView.fullErase = isChecked;
            }
        });
        // setBackground was added in API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable. onToggleClicked rebuilds the same background when the toggle is
        // switched off, so the two blocks have to stay the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            drawViewLayout.setBackgroundDrawable(x4.a_2.b());
        } else {
            x4.a_2 transparentDrawable = new x4.a_2.b_2().e(40).d();
            drawViewLayout.setBackground(transparentDrawable);
        }
        // setProgress runs before the listener is attached, so the starting width of 70 is copied
        // into drawView by the explicit setStrokeWidth call below, not by the listener.
        strokeBar = findViewById(R.id.strokeBar);
        strokeBar.setProgress(70);
        gestureView = findViewById(R.id.gestureView);
        drawView = findViewById(R.id.drawView);
        // The drawing cache must be enabled because saveImage, saveNamedImage and cropImage read
        // drawView.getDrawingCache() whenever no border colour is given.
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        drawView.setDrawingCacheEnabled(true);
        drawView.setStrokeWidth(strokeBar.getProgress());//setup initial seekbar value on DrawView
        strokeBar.setOnSeekChangeListener(new com.warkiz.widget.e_2() {
            @Override
            public void a(IndicatorSeekBar seekBar) {
            }
            @Override
            public void b(IndicatorSeekBar seekBar) {
                drawView.setStrokeWidth(seekBar.getProgress());
                drawView.setDrawingCacheEnabled(true);
                drawView.strokeChanged = true;
                if (seekBar.getProgress() > 120) {
                    ContextCompat.getColor(getApplicationContext(), R.color.bg_row_background2);
                } else {
                    ContextCompat.getColor(getApplicationContext(), R.color.bluesky);
                }
            }
            @Override
            public void c(j_2 seekParams) {
            }
        });
        // The listener is attached after setProgress(20), so this starting value is not copied
        // into the static DrawView.tolerance here; only later calls to b or c write it.
        toleranceBar = findViewById(R.id.tolerance);
        toleranceBar.setProgress(20);
        sliderLayout = this.findViewById(R.id.slider2);
        sliderLayout.setVisibility(View.INVISIBLE);
        toleranceBar.setOnSeekChangeListener(new com.warkiz.widget.e_2() {
            @Override
            public void a(IndicatorSeekBar seekBar) {
            }
            @Override
            public void b(IndicatorSeekBar seekBar) {
                DrawView.tolerance = seekBar.getProgress();
            }
            @Override
            public void c(j_2 seekParams) {
                DrawView.tolerance = seekParams.b;
            }
        });
        loadingModal = findViewById(R.id.loadingModal);
        loadingModal.setVisibility(View.INVISIBLE);
        drawView.setLoadingModal(loadingModal);
        manualClearSettingsLayout = findViewById(R.id.manual_clear_settings_layout);
        setupUndoRedo();
        // The starting state is manual clear with zoom gestures off, but manualActive is left
        // false, so the eraser button and w(modeManual) still run their full setup on first use.
        B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
        drawView.setMode(DrawMode.MANUAL_CLEAR);
        disableZoomGestures();
        // A second tap leaves zoom and restores whichever mode currentMode names: manual or magic.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!zoomActive) {
                    drawView.setMode(DrawMode.ZOOM);
                    manualClearSettingsLayout.setVisibility(View.INVISIBLE);
                    sliderLayout.setVisibility(View.INVISIBLE);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_active));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    zoomActive = true;
                    magicActive = false;
                    manualActive = false;
                    drawView.prepare();
                    manualClearSettingsLayout.setVisibility(View.INVISIBLE);
                    enableZoomGestures();
                    zoomInButton.setBackground(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_active));
                } else {
                    zoomInButton.setBackground(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    zoomActive = false;
                    if (currentMode == modeManual) {
                        // This early return also skips the two calls after the if/else, so the
                        // manual settings layout stays hidden and zoom gestures stay enabled; the
                        // magic branch below behaves the same way.
                        if (manualActive) return;
                        drawView.setMode(DrawMode.MANUAL_CLEAR);
                        sliderLayout.setVisibility(View.INVISIBLE);
                        B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                        B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                        B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                        magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                        eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                        manualActive = true;
                        zoomActive = false;
                        magicActive = false;
                    } else {
                        if (magicActive) return;
                        sliderLayout.setVisibility(View.VISIBLE);
                        drawView.setMode(DrawMode.AUTO_CLEAR);
                        B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                        B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                        B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                        magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                        eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                        magicActive = true;
                        manualActive = false;
                        zoomActive = false;
                    }
                    manualClearSettingsLayout.setVisibility(View.VISIBLE);
                    disableZoomGestures();
                }
            }
        });
        // Menu item clicks go to this activity's onClick, which matches the ids save, share,
        // optimize and corp.
        fabOptions = findViewById(R.id.fab_options);
        fabOptions.setButtonsMenu(R.menu.menu);
        fabOptions.setOnClickListener(this);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.e("", "zoom ongoing, scale: " + detector.getScaleFactor());
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /**
     * Request code 995 is the one onActivityResult checks, together with RESULT_OK, before loading
     * the chosen image.
     */
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 995);
    }

    /**
     * Writes a PNG to <external storage>/Background_eraser/<filename>_<time>.png. The time is in
     * milliseconds, so the name holds no colons. If storage is not mounted, the file stays null,
     * the stream constructor throws, the error is shown, and null is returned.
     */
    public Uri saveTransparentImage(String filename) {
        try {
            drawView.prepare();
            Bitmap image = drawView.getCurrentBitmap();
            File mediaStorageDir = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Background_eraser");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                mediaStorageDir = new File(mediaStorageDir.getAbsolutePath() + File.separator
                        + filename + "_"
                        + Calendar.getInstance().getTimeInMillis() + ".png");
            }

            FileOutputStream out = new FileOutputStream(mediaStorageDir);
            image.compress(Bitmap.CompressFormat.PNG, 40, out);
            out.close();
            MediaScannerConnection.scanFile(this, new String[]{mediaStorageDir.getPath()}, new String[]{"image/png"}, null);
            t4.e_2.d(getApplicationContext(), "Transparent Image Saved..", Toast.LENGTH_LONG, true).show();
            j4.b_2.o(this);
            return Uri.fromFile(mediaStorageDir);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not saved \n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * imagePath is never null: onClick shares only what saveTransparentImage wrote.
     */
    public void shareImage(Uri imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        startActivity(Intent.createChooser(shareIntent, "Share your work!"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 995 && resultCode == RESULT_OK) {
            Uri contentURI = data.getData();
            drawView.invalidate();
            drawView.prepare();
            loadImage(contentURI);
        }
        // The intro started from onCreate with code 4 marks itself as shown for any result code,
        // so it runs at most once per preferences file.
        if (requestCode == 4) {
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putBoolean("INTRO_SHOWN", true);
            editor.apply();
        } else {
            // The callback's a loads the returned file, b removes the camera file if one exists
            // and cancels the activity, and c ends the activity through finishWithError.
            w4.b_2.a(requestCode, resultCode, data, this, new w4.a_2() {
                @Override
                public void a(File imageFile, w4.b_2.b_3 source, int type) {
                    loadImage(Uri.parse(imageFile.toURI().toString()));
                }

                @Override
                public void b(w4.b_2.b_3 source, int type) {
                    if (source == w4.b_2.b_3.CAMERA) {
                        File photoFile = w4.b_2.b(Eraser_Activity.this);
                        if (photoFile != null) {
                            photoFile.delete();
                        }
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void c(Exception e, w4.b_2.b_3 source, int type) {
                    finishWithError(e);
                }
            });
        }
        // This runs for any result code as long as data holds a bitmap. The crop returns a small
        // bitmap (128x128 from startCrop) under "data". It is stored again through bitmapToUri so
        // that loadImage can decode it from a URI.
        if (requestCode == 547 && data != null && data.getParcelableExtra("data") != null) {
            //get bitmap
            Bundle extras = data.getExtras();
            // prepare() runs before the crop output replaces the current image, the same order the
            // 995 branch uses before loadImage.
            Bitmap cropResult = extras.getParcelable("data");
            drawView.invalidate();
            drawView.prepare();
            loadImage(bitmapToUri(this,cropResult));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the editor needs confirmation. Yes runs the ad step when an instance has loaded
        // and then finishes; No only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Stop editing ?")
                .setMessage("Are you sure you want to Discard unsaved changes?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (interstitialAd != null) {
                            interstitialAd.d(Eraser_Activity.this);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Share first writes the file through saveTransparentImage and shares only if that
        // returned a URI. Optimize and crop each ask for confirmation before they act.
        switch (v.getId()) {
            case R.id.save:
                saveImage();
                break;
            case R.id.share:
                // The file lands at Background_eraser/Background_Eraser_<millis>.png, for example
                // Background_Eraser_12345.png at time 12345.
                Uri uriTransparent = saveTransparentImage("Background_Eraser");
                if (uriTransparent != null) {
                    shareImage(uriTransparent);
                }
                break;
            case R.id.optimize:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Optimize Photo ?")
                        .setMessage("Are you sure you want to Optimize the photo brightness and quality ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    new OptimizeTask(drawView.getCurrentBitmap()).execute();
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            case R.id.corp:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Stop editing and crop image ?")
                        .setMessage("Are you sure you want to crop the current photo ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cropImage();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because initViews finds every view by id in
        // this layout.
        setContentView(R.layout.erase_activity);
        Intent intent = getIntent();
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        initViews();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageUri = intent.getStringExtra("imageUri");
        // The intro is launched only when the caller asks for it and the preference is not yet
        // set. In that case no image is loaded and the picker is not opened here.
        if (getIntent().getBooleanExtra("CUTOUT_EXTRA_INTRO", false)
                && !getPreferences(MODE_PRIVATE).getBoolean("INTRO_SHOWN", false)) {
            startActivityForResult(new Intent(this, Main.class), 4);
        } else {
            if(imageUri!=null){
                currentUri = Uri.parse(imageUri);
                loadImage(currentUri);

                // loadImage has already decoded the whole bitmap into memory, so the source file
                // at this path can be deleted; when the path names no existing file, nothing is
                // deleted.
                File file = new File(currentUri.getPath());
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        System.out.println("file Deleted :" + currentUri.getPath());
                    } else {
                        System.out.println("file not Deleted :" + currentUri.getPath());
                    }
                }
            }else{
                pickImage();
            }
        }
        // The two callback methods are the only writers of interstitialAd: a sets it back to null
        // and b stores the loaded instance.
        a2.a_2.a(this,"ca-app-pub-0000000000000000/0000000000",
                new r1.f_2.a_2().c(),
                new a2.b_2() {
                    @Override
                    public void a(l_2 loadAdError) {
                        Log.i("ContentValues", loadAdError.c());
                        interstitialAd = null;
                    }

                    @Override
                    public void b(a2.a_2 loadedAd) {
                        interstitialAd = loadedAd;
                        Log.i("ContentValues", "onAdLoaded");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button leaves without asking for confirmation, unlike the back button, and
        // returns RESULT_CANCELED.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, whatever the request code. An empty result array,
        // which the system delivers when a request is interrupted, is treated as a denial, so the
        // activity is cancelled and finished.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Checked shows a black background behind the canvas; unchecked rebuilds the same background
     * that initViews sets.
     */
    public void onToggleClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
            drawViewLayout.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                drawViewLayout.setBackgroundDrawable(x4.a_2.b());
            } else {
                x4.a_2 transparentDrawable = new x4.a_2.b_2().e(40).d();
                drawViewLayout.setBackground(transparentDrawable);
            }
        }
    }

    @Override
    public void w(int position) {
        // currentMode keeps the last eraser mode, manual or magic, for leaving zoom.
        if (position == modeManual || position == modeMagic) {
            currentMode = position;
        }
        switch (position) {
            // Unlike the zoom button, a second call while zoom is active does not leave zoom; only
            // v() runs. This path also leaves the eraser and magic button images and the zoom
            // button background unchanged.
            case modeZoom:
                /*switch Zoom Draw Mode*/
                if (u(modeZoom) == null) {
                    o(new s4.a_2(this, modeZoom, R.drawable.ic_content_paste_white_24dp));
                }
                if (!zoomActive) {
                    drawView.setMode(DrawMode.ZOOM);
                    manualClearSettingsLayout.setVisibility(View.INVISIBLE);
                    sliderLayout.setVisibility(View.INVISIBLE);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_active));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    zoomActive = true;
                    magicActive = false;
                    manualActive = false;
                    drawView.prepare();
                    manualClearSettingsLayout.setVisibility(View.INVISIBLE);
                    enableZoomGestures();
                }
                v();
                break;
            case modeManual:
                /*switch Manual Clearing Draw Mode*/
                if (!manualActive) {
                    drawView.setMode(DrawMode.MANUAL_CLEAR);
                    sliderLayout.setVisibility(View.INVISIBLE);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic_inactive));
                    eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser));
                    manualActive = true;
                    zoomActive = false;
                    magicActive = false;
                    manualClearSettingsLayout.setVisibility(View.VISIBLE);
                    disableZoomGestures();
                }
                v();
                t4.e_2.c(getApplicationContext(), "Manual Stick", Toast.LENGTH_SHORT, true).show();
                break;
            case modeMagic:
                /*switch Magic Draw Mode*/
                if (!magicActive) {
                    sliderLayout.setVisibility(View.VISIBLE);
                    drawView.setMode(DrawMode.AUTO_CLEAR);
                    B(modeZoom, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magnifier_inactive));
                    B(modeManual, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    B(modeMagic, ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                    magicButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.magic));
                    eraserButton.setImageDrawable(ContextCompat.getDrawable(Eraser_Activity.this, R.drawable.eraser_inactive));
                    magicActive = true;
                    manualActive = false;
                    zoomActive = false;
                    manualClearSettingsLayout.setVisibility(View.VISIBLE);
                    disableZoomGestures();

                }
                v();
                t4.e_2.c(getApplicationContext(), "Magic Stick", Toast.LENGTH_SHORT, true).show();
                if (u(modeMagic) == null) {
                    o(new s4.a_2(this, modeMagic, R.drawable.ic_content_paste_white_24dp));
                }
                break;
            // Every button except Cancel finishes this activity and starts a fresh
            // Eraser_Activity. Its intent carries no "imageUri" or intro extra, so the new
            // onCreate opens the picker.
            case modeOpen:
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_content_paste_white_24dp);
                AlertDialog.Builder openSave = new AlertDialog.Builder(Eraser_Activity.this)
                        .setTitle("Open new Photo ?")
                        .setMessage("Save current work and open new photo ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The saved name starts with a lower-case "eraser", unlike the
                                // share path, and a failed save only shows a toast before the
                                // restart.
                                saveTransparentImage("Background_eraser");
                                finish();
                                Intent i = new Intent(Eraser_Activity.this, Eraser_Activity.class);
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                Intent i = new Intent(Eraser_Activity.this, Eraser_Activity.class);
                                startActivity(i);
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                openSave.show();
                break;
            case modeSaveAs:
                // The entered name is cleaned before saving, so an empty field, or one with no
                // Latin letters, gives an empty name.
                final EditText input = new EditText(Eraser_Activity.this);
                input.setHint("Photo Name..");
                AlertDialog.Builder saveAs = new AlertDialog.Builder(this)
                        .setTitle("Save Photo As")
                        .setMessage("Input photo name..")
                        .setView(input)
                        .setPositiveButton("Save As..", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String imageRename = Normalizer.normalize(input.getText().toString(),
                                        Normalizer.Form.NFD).replaceAll("[^a-zA-Z]", "");
                                saveNamedImage(imageRename);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                saveAs.show();
                break;
        }
    }
}
