// Stand-in for CameraX's initialisation resolver of ProcessCameraProvider (kind 4): completes the
// future with the CameraX instance, whose stand-in cameras are ready at once.
package app.camera.capture;

public final class i0 implements l0.b_2.c_2 {
    public final int kind;
    public final Object provider;
    public final Object cameraX;

    public i0(int kind, Object provider, Object cameraX) {
        this.kind = kind;
        this.provider = provider;
        this.cameraX = cameraX;
    }

    @Override
    public void a(l0.b_2.d_2 completer) {
        completer.complete(cameraX);
    }
}
