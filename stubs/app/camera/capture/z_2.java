// Stand-in for CameraX's provider transform (kind 9): once CameraX is initialised, the process camera
// provider keeps it and is the result.
package app.camera.capture;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.function.Function;

public final class z_2 implements Function<Object, Object> {
    public final int kind;
    public final Object context;

    public z_2(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object apply(Object cameraX) {
        ProcessCameraProvider provider = ProcessCameraProvider.f;
        provider.cameraX = (u.t_2) cameraX;
        return provider;
    }
}
