/*
 * Robolectric tests that drive the editor through its buttons, dialogs and results. They check
 * files in the Background_eraser folder, rows in a test media store provider, started intents,
 * result codes and the draw view's picture. Each test starts the editor with a PNG through start,
 * and answer clicks a dialog button.
 */
package com.welribex.backgrounderaserpro.cutout;

import static com.welribex.backgrounderaserpro.cutout.TestSupport.awaitTasks;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.picture;
import static com.welribex.backgrounderaserpro.cutout.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mobiledirection.MagicbackgroundEraser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Objects;

/** The editor's actions on the picture: save, save as, share, optimize, crop, open, leave, picker results. */
@RunWith(RobolectricTestRunner.class)
public class EditorActionsTest {
    /**
     * mediaStoreImage reads rows by number; the save test expects its first save in row 1 and its
     * second in row 2.
     */
    private TestSupport.MediaStoreProvider mediaStore;
    private File folder;

    @Before
    public void hostStorage() {
        // Save paths under external storage need it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Background_eraser");
        mediaStore = Robolectric.setupContentProvider(TestSupport.MediaStoreProvider.class, "media");
    }

    private Eraser_Activity start(Bitmap picture, Intent intent) throws Exception {
        // The picture goes in as a file URI in the imageUri extra; EditorTest shows the editor
        // deletes that file after loading.
        intent.putExtra("imageUri", Uri.fromFile(writePng(picture)).toString());
        return Robolectric.buildActivity(Eraser_Activity.class, intent).setup().get();
    }

    private static DrawView drawView(Eraser_Activity activity) {
        return activity.findViewById(R.id.drawView);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Dialog clicks may post their work, so the main looper is drained before the test looks
        // at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap mediaStoreImage(int row) {
        return BitmapFactory.decodeFile(mediaStore.file(Uri.parse("content://media/external/images/media/" + row)).getPath());
    }

    private File[] savedFiles(String prefix) {
        // listFiles returns null when the folder does not exist, which requireNonNull turns into
        // an immediate failure.
        return Objects.requireNonNull(folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".png")));
    }

    @Test
    public void saveWritesPngsPlainAndBorderedWithoutAnAd() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        // With no ad service in the test environment, the editor logs this first under
        // ContentValues.
        assertTrue(ShadowLog.getLogsForTag("ContentValues").get(0).msg.startsWith("No ad service"));
        activity.findViewById(R.id.save).performClick();
        // A plain save comes out at the draw view's width, not the picture's 40.
        assertEquals(drawView(activity).getWidth(), mediaStoreImage(1).getWidth());
        assertEquals("The interstitial ad wasn't ready yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);

        activity = start(picture(40, 30, Color.RED), new Intent().putExtra("CUTOUT_EXTRA_BORDER_COLOR", Color.GREEN));
        activity.findViewById(R.id.save).performClick();
        Bitmap bordered = mediaStoreImage(2);
        // The bordered save is the picture plus 45 on each side: 40 + 2 * 45 = 130 wide and 30 + 2
        // * 45 = 120 high, so the picture spans 45 to 85 across and 45 to 75 down.
        assertEquals(40 + 90, bordered.getWidth());
        assertEquals(30 + 90, bordered.getHeight());
        // Pixel (25, 60) lies 20 left of the picture within its rows. In BorderEffect's tripled
        // distances that is 60, within 3 * 45 = 135, so it is green.
        assertTrue(Color.green(bordered.getPixel(25, 60)) > 200 && Color.red(bordered.getPixel(25, 60)) < 60);
        assertTrue(Color.red(bordered.getPixel(65, 60)) > 200);
        // (2, 2) is 43 diagonal steps from the picture's corner at (45, 45); 43 * 4 = 172 > 135,
        // so it stays transparent.
        assertEquals(Color.TRANSPARENT, bordered.getPixel(2, 2));
    }

    @Test
    public void saveAsReducesTheNameToAsciiLetters() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        activity.u(4).performClick();
        EditText name = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The resulting file name starts with Cafe_, with the accent dropped from the é.
        name.setText("Café 2!");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The write happens off the main thread, so the folder is listed only after pending tasks
        // end.
        awaitTasks();
        File[] saved = savedFiles("Cafe_");
        assertEquals(1, saved.length);
        assertEquals(drawView(activity).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void shareWritesAPngAndOffersIt() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Color.RED, BitmapFactory.decodeFile(stream.getPath()).getPixel(5, 5));
        assertEquals(folder, new File(stream.getPath()).getParentFile());
        assertFalse(stream.getLastPathSegment().contains(":"));
    }

    @Test
    public void optimizeStretchesBrightnessAndContrast() throws Exception {
        // Every pixel is grey 100 except one at 150, so the brightness range is 100 to 150.
        Bitmap dull = picture(40, 30, Color.rgb(100, 100, 100));
        dull.setPixel(0, 0, Color.rgb(150, 150, 150));
        Eraser_Activity activity = start(dull, new Intent());
        activity.findViewById(R.id.optimize).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitTasks();
        // Optimizing stretches that range to the full one: the 150 pixel turns white and the 100
        // pixels black.
        assertEquals(Color.WHITE, drawView(activity).getCurrentBitmap().getPixel(0, 0));
        assertEquals(Color.BLACK, drawView(activity).getCurrentBitmap().getPixel(5, 5));
    }

    @Test
    public void cropHandsThePictureToTheCropActionAndLoadsItsResult() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        activity.findViewById(R.id.corp).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Cropping goes out as the CROP action with request code 547, and the image it is handed
        // is at the draw view's width.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(547, crop.requestCode);
        assertEquals(drawView(activity).getWidth(),
                BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(crop.intent.getData())).getWidth());

        // A cancelled crop that returns no extras, or extras without the bitmap, keeps the picture.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent().putExtra("other", 1));
        assertEquals(40, drawView(activity).getCurrentBitmap().getWidth());
        // Only an OK result with a bitmap under data replaces the picture.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture(128, 128, Color.BLUE)));
        Bitmap loaded = drawView(activity).getCurrentBitmap();
        assertEquals(128, loaded.getWidth());
        assertTrue(Color.blue(loaded.getPixel(64, 64)) > 240);
    }

    @Test
    public void openNewPhotoSavesAndRestartsOrKeepsTheWork() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        activity.u(3).performClick();
        // The neutral answer keeps the editor open.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());

        activity.u(3).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer saves under the name Background_eraser before finishing.
        assertEquals(1, savedFiles("Background_eraser_").length);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Eraser_Activity.class.getName(), restart.getComponent().getClassName());
        // The restarted editor gets no imageUri, so it does not reload this picture.
        assertNull(restart.getStringExtra("imageUri"));
    }

    @Test
    public void backAsksBeforeLeavingAndUpCancels() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        // Back only shows a dialog; the editor finishes after the positive answer.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity = start(picture(40, 30, Color.RED), new Intent());
        // Up goes straight to a cancelled result, with no dialog.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerLibraryResultsLoadCancelOrFail() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        // The result is fed straight to onActivityResult with the GALLERY request code, bypassing
        // any started request.
        activity.onActivityResult(w4.b_2.b_3.GALLERY.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePng(picture(20, 10, Color.BLUE)))));
        assertEquals(Color.BLUE, drawView(activity).getCurrentBitmap().getPixel(3, 3));
        // A cancelled 995 request leaves the editor open, unlike a cancelled CAMERA request below.
        activity.onActivityResult(995, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        File photo = new File(activity.getCacheDir(), "camera_photo.jpg");
        assertTrue(photo.createNewFile());
        // A cancelled CAMERA result deletes camera_photo.jpg from the cache folder and ends the
        // editor as cancelled.
        activity.onActivityResult(w4.b_2.b_3.CAMERA.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = start(picture(40, 30, Color.RED), new Intent());
        activity.onActivityResult(w4.b_2.b_3.GALLERY.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///no/such/picture.png")));
        // An unreadable picked URI ends the editor with result code 3680 and the error under
        // CUTOUT_EXTRA_RESULT.
        assertEquals(3680, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("CUTOUT_EXTRA_RESULT"));
    }

    @Test
    public void deniedPermissionEndsTheEditor() throws Exception {
        Eraser_Activity activity = start(picture(40, 30, Color.RED), new Intent());
        // Request code 1 with storage write denied ends the editor as cancelled.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
