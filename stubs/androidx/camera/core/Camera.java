// Part of the CameraX stand-in: a bound camera. The stand-in has no camera, so none is ever bound.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
