// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
