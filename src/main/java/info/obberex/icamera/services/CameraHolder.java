package info.obberex.icamera.services;

/**
 * Keeps a reference to the service for the resolution config built in bindCamera.
 */
public final class CameraHolder implements g0.b_2 {

    public final DeamonCamera camera;

    public CameraHolder(DeamonCamera camera) {
        this.camera = camera;
    }
}
