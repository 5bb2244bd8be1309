// Stand-in for the camera library's camera2 capture pipeline: whether the auto-focus, auto-exposure and
// auto-white-balance states of a capture result have settled.
package app.camera.capture;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class CapturePipeline {
    public static final class ResultListener {
        public interface Checker {
            boolean check(TotalCaptureResult result);
        }
    }

    // Focus no longer scanning and white balance converged or locked; with checkAe, exposure also converged,
    // locked or asking for flash. A state the result does not report has not settled.
    public static boolean isConverged(TotalCaptureResult result, boolean checkAe) {
        Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer ae = result.get(CaptureResult.CONTROL_AE_STATE);
        Integer awb = result.get(CaptureResult.CONTROL_AWB_STATE);
        boolean afDone = af != null && af != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN
            && af != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN;
        boolean aeDone = !checkAe || ae != null && (ae == CaptureResult.CONTROL_AE_STATE_CONVERGED
            || ae == CaptureResult.CONTROL_AE_STATE_LOCKED || ae == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
        boolean awbDone = awb != null && (awb == CaptureResult.CONTROL_AWB_STATE_CONVERGED
            || awb == CaptureResult.CONTROL_AWB_STATE_LOCKED);
        return afDone && aeDone && awbDone;
    }
}
