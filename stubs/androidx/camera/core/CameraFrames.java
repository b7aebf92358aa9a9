// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
// The picture every frame shows: set it with setPicture, or name an image file in the system
// property "camera.picture". No picture means no frames.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CameraFrames {
    private static Bitmap picture;

    private CameraFrames() {
    }

    public static synchronized void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public static synchronized Bitmap getPicture() {
        if (picture == null) {
            String path = System.getProperty("camera.picture");
            if (path != null && !path.isEmpty()) picture = BitmapFactory.decodeFile(path);
        }
        return picture;
    }
}
