package phone;

import android.graphics.Bitmap;
import android.hardware.Camera;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera sensor: Robolectric's camera, except that a picture taken is a small real JPEG
 * (a plain grey frame) instead of no bytes at all.
 */
@Implements(Camera.class)
public class FrontCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture(Bitmap.CompressFormat.JPEG), camera);
        }
    }

    /** A small real picture (a plain grey frame) in that format, as a camera or a gallery holds one. */
    static byte[] picture(Bitmap.CompressFormat format) {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF607D8B);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        frame.compress(format, 80, picture);
        return picture.toByteArray();
    }
}
