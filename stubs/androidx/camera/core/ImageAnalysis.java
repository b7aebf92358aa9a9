// Stand-in for CameraX (androidx.camera), not served here. The camera is a device: this plain
// stand-in serves frames from a picture the run gives it (see CameraFrames).
// Hands frames to an analyzer on its executor; with STRATEGY_KEEP_ONLY_LATEST a frame that comes
// while the previous one is still open is dropped.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;
    private boolean frameOpen;

    private ImageAnalysis(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        this.analyzer = null;
    }

    @Override
    void onFrame(Bitmap frame) {
        final Analyzer a;
        final Executor e;
        synchronized (this) {
            if (analyzer == null || frameOpen) return;
            frameOpen = true;
            a = analyzer;
            e = executor;
        }
        Bitmap image = targetResolution == null ? frame
                : Bitmap.createScaledBitmap(frame, targetResolution.getWidth(), targetResolution.getHeight(), true);
        e.execute(() -> a.analyze(new ImageProxy() {
            public int getWidth() { return image.getWidth(); }
            public int getHeight() { return image.getHeight(); }
            public ImageInfo getImageInfo() { return () -> 0; }
            public Bitmap toBitmap() { return image; }
            public void close() { synchronized (ImageAnalysis.this) { frameOpen = false; } }
        }));
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size size) {
            this.targetResolution = size;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
