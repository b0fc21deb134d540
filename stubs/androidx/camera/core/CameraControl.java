// Part of the CameraX stand-in: zoom and focus control of a bound camera.
package androidx.camera.core;

public interface CameraControl {
    void setZoomRatio(float ratio);

    void setLinearZoom(float linearZoom);

    DoneFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
