// Stands in for Guava's immutable list, the type of ImmutableSet.asList(): a fixed List over an array.
package app.collect;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableCollections<E> extends ImmutableList<E> implements RandomAccess {
  private ImmutableCollections(Object[] array) {
    super(array);
  }

  // a list of the first n elements of array
  public static <E> ImmutableCollections<E> asImmutableList(int n, Object[] array) {
    return new ImmutableCollections<>(Arrays.copyOf(array, n));
  }
}
