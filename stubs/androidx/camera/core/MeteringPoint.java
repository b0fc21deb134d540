// Part of the CameraX stand-in: a point on the preview to focus on.
package androidx.camera.core;

public class MeteringPoint {
    MeteringPoint() {
    }
}
