// Part of the CameraX stand-in: the still-picture use case. This host has no camera, so every picture
// fails through OnImageSavedCallback.onError on the given executor, and no file is written.
package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private ImageCapture() {
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException("no camera on this device")));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private OutputFileResults() {
        }
    }

    public static final class OutputFileOptions {
        private OutputFileOptions() {
        }

        public static final class Builder {
            public Builder(File file) {
            }

            public OutputFileOptions build() {
                return new OutputFileOptions();
            }
        }
    }

    public static final class Builder {
        /**
         * Flash and capture modes are ignored here, while CameraX's builder applies them to the
         * built use case.
         */
        public Builder setFlashMode(int flashMode) {
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
