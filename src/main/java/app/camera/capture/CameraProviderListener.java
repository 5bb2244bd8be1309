/*
 * Runs once the provider future completes. It takes the future's result as a
 * ProcessCameraProvider, stores it on the service and then binds the camera. Any failure from get,
 * the cast or the binding is logged instead of thrown.
 */
package app.camera.capture;

import androidx.camera.lifecycle.ProcessCameraProvider;

import info.obberex.icamera.services.DeamonCamera;

import util.ErrorLogger;

/**
 * Runs when the camera provider future completes: the service keeps the provider and
 * binds the camera.
 */
public final class CameraProviderListener implements Runnable {
    public final DeamonCamera service;
    public final a0.d_2 future;

    public CameraProviderListener(DeamonCamera service, a0.d_2 future) {
        this.service = service;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            service.cameraProvider = (ProcessCameraProvider) future.get();
            service.bindCamera();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
