/*
 * Static helpers for the Robolectric tests. They make single-colour bitmaps and write them as
 * temporary PNGs, send single-pointer touches and drags, wait for AsyncTask work, and search a
 * view tree by type. Two fakes complete the set: a MediaStore shadow that decodes the picked
 * stream, and a content provider that backs each inserted row with a file in a temporary folder.
 */
package com.welribex.backgrounderaserpro.cutout;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Helpers for driving the app's screens under Robolectric. */
final class TestSupport {
    private TestSupport() {
    }

    /** A picture of one colour. */
    static Bitmap picture(int width, int height, int color) {
        // eraseColor sets every pixel, alpha included, so a colour such as Color.RED stays fully
        // opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static File writePng(Bitmap bitmap) throws IOException {
        // The file gets a unique name in the system temp folder and is not deleted here.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoded pixels equal the
            // written ones, and exact colour asserts can hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, with one pointer and no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // dispatchTouchEvent sends the event through the view's touch listener and onTouchEvent,
        // the same path a real touch takes.
        view.dispatchTouchEvent(event);
        // The event returns to the pool after this call and must not be used again.
        event.recycle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten equal steps; a drag from x 0 to 100 moves to 10, 20, up to 100, so the last MOVE
        // lands on the end point before the UP.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Runs what waits on the main thread, waits for the AsyncTasks it started, then runs what they posted. */
    static void awaitTasks() throws Exception {
        // The first idle runs queued main-thread work that may start AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one task at a time in order of submission, so the marker completes
        // only after every task queued before it. Tasks sent to other executors are not waited
        // for.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // If the tasks take longer than 20 seconds, this throws TimeoutException.
        marker.get(20, TimeUnit.SECONDS);
        // The second idle runs what the finished tasks posted back, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that checks the root first and returns the first view of the type, or
     * null when none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host's MediaStore.Images.Media.getBitmap gives a blank bitmap; this one decodes the picture, as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        /**
         * The stream from the resolver is decoded and then closed. A missing file makes
         * openInputStream throw, and data that does not decode gives null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The host's media store: each inserted row is a file. Register it under the authority "media". */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * A temporary folder created in onCreate; each row's file is named by its numeric id.
         */
        private File folder;
        /**
         * Counts inserts, so ids run 1, 2, 3 and so on.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            try {
                // createTempFile reserves a unique name, which is then deleted and recreated as a
                // folder; onCreate returns false if either step fails.
                folder = File.createTempFile("media", "");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return folder.delete() && folder.mkdirs();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored and nothing is written here; the row's file only exists once
            // someone opens the returned Uri for writing.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        File file(Uri uri) {
            // parseId reads the last path segment as a number and throws NumberFormatException if
            // it is not one.
            return new File(folder, String.valueOf(ContentUris.parseId(uri)));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string, such as "r" or "w", is converted to ParcelFileDescriptor flags;
            // reading a row that was never written throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update reports one row changed but stores nothing.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports one row only if the row's file existed and was removed.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }
    }
}
