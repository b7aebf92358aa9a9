// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DoneFuture;
import androidx.camera.core.FrameCamera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<FrameCamera> cameras = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    /**
     * The selector is ignored here, so every lens gives the same frames, unlike CameraX, which
     * binds the camera the selector matches.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        FrameCamera camera = new FrameCamera(owner, useCases);
        cameras.add(camera);
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (FrameCamera c : cameras) c.remove(Arrays.asList(useCases));
    }

    public void unbindAll() {
        for (FrameCamera c : cameras) c.stop();
        cameras.clear();
    }
}
