/* Stand-in for the outside picker.image.chooser.ImageChooser: a chooser between picking an image and taking a photo. */
package picker.image.chooser;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ImageChooser {
    public static void openChooser(Activity activity, String title, int requestCode) {
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, requestCode);
    }
}
