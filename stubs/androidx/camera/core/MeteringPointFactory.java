// Part of the CameraX stand-in: makes focus points from preview coordinates.
package androidx.camera.core;

public class MeteringPointFactory {
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
