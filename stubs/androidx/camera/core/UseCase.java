// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
package androidx.camera.core;

public abstract class UseCase {
    /** Called by the bound camera with each new frame (already zoomed). */
    abstract void onFrame(android.graphics.Bitmap frame);
}
