// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
// A bound camera: while its owner is started it sends the picture, cropped to the zoom ratio,
// to its use cases every 100 ms on the main thread, until none is left bound.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FrameCamera implements Camera, CameraControl {
    private static final long FRAME_MS = 100;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UseCase> useCases;
    private volatile float zoom = 1f;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || useCases.isEmpty()) return;
            Bitmap picture = CameraFrames.getPicture();
            if (picture != null) {
                Bitmap frame = crop(picture, zoom);
                for (UseCase u : useCases) u.onFrame(frame);
            }
            main.postDelayed(this, FRAME_MS);
        }
    };

    public FrameCamera(LifecycleOwner owner, UseCase... useCases) {
        this.useCases = new CopyOnWriteArrayList<>(Arrays.asList(useCases));
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            boolean started = source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            if (started && !running) {
                running = true;
                main.post(tick);
            } else if (!started && running) {
                running = false;
                main.removeCallbacks(tick);
            }
        });
    }

    static Bitmap crop(Bitmap picture, float zoom) {
        if (zoom <= 1f) return picture;
        int w = Math.max(1, Math.round(picture.getWidth() / zoom));
        int h = Math.max(1, Math.round(picture.getHeight() / zoom));
        return Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
    }

    public void remove(List<UseCase> unbound) {
        useCases.removeAll(unbound);
    }

    public void stop() {
        running = false;
        main.removeCallbacks(tick);
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public com.google.common.util.concurrent.ListenableFuture<Void> setZoomRatio(float ratio) {
        zoom = ratio;
        return new DoneFuture<>(null);
    }
}
