/*
 * Runs ClientFactoryImpl under Robolectric against the application's CameraManager. One test
 * registers cameras "0" and "1" on the shadow manager, asks for {"1"}, and expects
 * availableCameraIds to be exactly ["1"]. The other test swaps in a shadow whose camera listing
 * fails. It expects an l0_2 whose cause is an r_2, whose own cause is the CameraAccessException.
 */
package app.factory;

import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import u.l0_2;
import u.r_2;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryImplTest {
  final Context context = RuntimeEnvironment.getApplication();
  final CameraManager manager = context.getSystemService(CameraManager.class);

  @Test
  public void buildsAFactoryOfTheAskedCamerasOfTheManager() throws Exception {
    for (String id : new String[] {"0", "1"}) {
      // Default characteristics are enough, since only the ids matter here.
      org.robolectric.Shadows.shadowOf(manager).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
    }
    assertEquals(List.of("1"), new ClientFactoryImpl().a(context, manager, Set.of("1")).availableCameraIds);
  }

  @Implements(CameraManager.class)
  public static class DisabledCameras extends ShadowCameraManager {
    @Implementation
    @Override
    protected String[] getCameraIdList() throws CameraAccessException {
      // CAMERA_DISABLED gives the access exception a reason code; the test checks only the
      // exception's type in the cause chain.
      throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
    }
  }

  @Test
  @Config(shadows = DisabledCameras.class)
  public void camerasThatCannotBeListedGiveL0() {
    l0_2 e = assertThrows(l0_2.class, () -> new ClientFactoryImpl().a(context, manager, Set.of("0")));
    assertTrue(e.getCause() instanceof r_2 && e.getCause().getCause() instanceof CameraAccessException);
  }
}
