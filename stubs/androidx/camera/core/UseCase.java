// Part of the CameraX stand-in: the base of Preview, ImageCapture and ImageAnalysis.
package androidx.camera.core;

public abstract class UseCase {
}
