// Part of the CameraX stand-in (androidx.camera, a device API not served here): an already finished
// future with the addListener/get that callers use on CameraX's ListenableFuture results.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class DoneFuture<V> {
    private final V value;

    public DoneFuture(V value) {
        this.value = value;
    }

    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    public V get() {
        return value;
    }
}
