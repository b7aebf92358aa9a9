// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
// One frame handed to an analyzer; it must be closed before the next one is delivered.
package androidx.camera.core;

import android.graphics.Bitmap;

public interface ImageProxy extends AutoCloseable {
    int getWidth();
    int getHeight();
    ImageInfo getImageInfo();
    Bitmap toBitmap();
    @Override void close();
}
