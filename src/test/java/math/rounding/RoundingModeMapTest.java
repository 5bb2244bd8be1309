/*
 * Checks that RoundingModeMap.SWITCH_INDEX, indexed by RoundingMode ordinal, gives each mode a
 * number from 1 to 8 in the listed order. For example, UP has ordinal 0 and is fourth in the list,
 * so map[0] must be 4.
 */
package math.rounding;

import static org.junit.Assert.assertEquals;

import java.math.RoundingMode;
import org.junit.Test;

public class RoundingModeMapTest {
  @Test
  public void eachModeMapsToItsSwitchIndex() {
    int[] map = RoundingModeMap.SWITCH_INDEX;
    // One slot per mode, so every ordinal is a valid index.
    assertEquals(RoundingMode.values().length, map.length);
    RoundingMode[] order = {RoundingMode.UNNECESSARY, RoundingMode.DOWN, RoundingMode.FLOOR, RoundingMode.UP,
        RoundingMode.CEILING, RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN};
    for (int i = 0; i < order.length; i++) assertEquals(i + 1, map[order[i].ordinal()]);
  }
}
