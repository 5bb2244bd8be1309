/*
 * Implements t_2.a_2 by constructing q0_2 from the given context, camera manager and id set. Any
 * r_2 thrown there is rethrown wrapped in l0_2.
 */
package app.factory;

import android.content.Context;

import app.camera.capture.q0_2;
import u.l0_2;
import u.r_2;
import x.t_2;

import java.util.Set;

public final class ClientFactoryImpl implements t_2.a_2 {
    @Override
    public q0_2 a(Context context, Object cameraManager,
                               Set cameraIds) throws l0_2 {
        try {
            return new q0_2(context, cameraManager, cameraIds);
        } catch (r_2 e) {
            throw new l0_2(e);
        }
    }
}
