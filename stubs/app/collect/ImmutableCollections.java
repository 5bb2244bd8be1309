// Stands in for Guava's immutable list, the type of ImmutableSet.asList(): a fixed List over an array.
package app.collect;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableCollections<E> extends AbstractList<E> implements RandomAccess {
  private final Object[] array;

  private ImmutableCollections(Object[] array) {
    this.array = array;
  }

  // a list of the first n elements of array
  public static <E> ImmutableCollections<E> asImmutableList(int n, Object[] array) {
    return new ImmutableCollections<>(Arrays.copyOf(array, n));
  }

  @SuppressWarnings("unchecked")
  @Override
  public E get(int index) {
    return (E) array[index];
  }

  @Override
  public int size() {
    return array.length;
  }
}
