/*
 * Builds a table indexed by RoundingMode ordinal that gives 1 to 8 for the eight listed modes.
 * Slots for any other mode stay 0. Each assignment sits in its own try that ignores
 * NoSuchFieldError, so a missing constant leaves its slot at 0 instead of failing class
 * initialization.
 */
package math.rounding;

import java.math.RoundingMode;

// Maps RoundingMode ordinals to switch case indices.
public final class RoundingModeMap {
  /**
   * The array's size is the number of RoundingMode values at run time, so every ordinal is a valid
   * index.
   */
  public static final int[] SWITCH_INDEX = new int[RoundingMode.values().length];

  static {
    try {
      SWITCH_INDEX[RoundingMode.UNNECESSARY.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.DOWN.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.FLOOR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.UP.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.CEILING.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.HALF_DOWN.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.HALF_UP.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      SWITCH_INDEX[RoundingMode.HALF_EVEN.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
