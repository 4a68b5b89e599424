/*
 * Robolectric tests for the launcher and for how the editor routes to it. One clicks both launcher
 * controls and reads the started intents. The other starts the editor twice with the intro extra
 * and checks which request each one makes first.
 */
package com.welribex.backgrounderaserpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mobiledirection.MagicbackgroundEraser.R;
import com.welribex.backgrounderaserpro.cutout.Eraser_Activity;
import com.welribex.backgrounderaserpro.cutout.Finger_crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/** The launcher, and the editor's intro. Also writes what the launcher shows to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void controlsOpenTheEditorAndTheFingerCrop() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // The decor view has a size only because setup has laid the activity out; a zero size
        // would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the test's working directory, whose target folder
        // must exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.open_editor).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the second click's intent.
        assertEquals(Eraser_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.open_finger_crop).performClick();
        assertEquals(Finger_crop.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorOpensTheIntroOnlyOnce() {
        Intent intro = new Intent().putExtra("CUTOUT_EXTRA_INTRO", true);
        Eraser_Activity editor = Robolectric.buildActivity(Eraser_Activity.class, intro).setup().get();
        // With the intro extra, the editor's first move is to start Main for a result under
        // request 4.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        assertEquals(Main.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // Once the first intro is answered it is not offered again, so this second editor asks for
        // 995, the request EditorTest answers as the picture picker.
        editor = Robolectric.buildActivity(Eraser_Activity.class, intro).setup().get();
        assertEquals(995, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }
}
