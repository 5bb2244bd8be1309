// Stands in for Guava's package-private Hashing: spreads a hash code's bits so that its low bits,
// which pick the slot of a power-of-two table, depend on all of them.
package app.collect;

public final class Hashing {
  private Hashing() {}

  public static int smear(int hashCode) {
    // This stub mixes bits differently from Guava's smear, so table slots differ from Guava's.
    int h = hashCode * 0x9E3779B9;
    return h ^ (h >>> 16);
  }
}
