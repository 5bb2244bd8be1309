/*
 * Round-trips ExtendableSavedState through Parcels. A hand-written parcel holds the super state, a
 * count, the keys and a typed array of Bundles, in that order. After the test reads it and adds a
 * second state, writing and reading again must keep the super state and both Bundles.
 */
package app.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {
  private static Bundle bundle(String value) {
    Bundle b = new Bundle();
    b.putString("v", value);
    return b;
  }

  private static ExtendableSavedState read(Parcel p) {
    // Rewinds to the start before reading, and recycles the parcel once the state is built.
    p.setDataPosition(0);
    ExtendableSavedState s = ExtendableSavedState.CREATOR.createFromParcel(p);
    p.recycle();
    return s;
  }

  @Test
  public void parcelRoundTripKeepsSuperStateAndBundles() {
    Parcel p = Parcel.obtain();
    p.writeParcelable(bundle("super"), 0);
    // The count 1 must match the one key and the one Bundle that follow.
    p.writeInt(1);
    p.writeStringArray(new String[] {"a"});
    p.writeTypedArray(new Bundle[] {bundle("1")}, 0);
    ExtendableSavedState s = read(p);
    s.states.put("b", bundle("2"));

    Parcel q = Parcel.obtain();
    s.writeToParcel(q, 0);
    ExtendableSavedState back = read(q);
    assertEquals("super", ((Bundle) back.getSuperState()).getString("v"));
    assertEquals(2, back.states.size());
    assertEquals("1", back.states.get("a").getString("v"));
    assertEquals("2", back.states.get("b").getString("v"));
  }
}
