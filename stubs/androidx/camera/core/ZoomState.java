// Part of the CameraX stand-in: a camera's zoom.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();

    float getMinZoomRatio();
}
