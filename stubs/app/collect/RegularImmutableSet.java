// Stands in for Guava's package-private RegularImmutableSet: the elements in first-insertion order
// plus the open-addressing table (linear probing over Hashing.smear) that ImmutableSet.construct
// fills; EMPTY is the empty set.
package app.collect;

public final class RegularImmutableSet<E> extends ImmutableSet<E> {
  public static final RegularImmutableSet<Object> EMPTY =
      new RegularImmutableSet<>(new Object[0], 0, new Object[0], 0, 0);

  private final Object[] elements;
  private final int hashCode;
  private final Object[] table;
  private final int mask;
  private final int size;

  public RegularImmutableSet(Object[] elements, int hashCode, Object[] table, int mask, int size) {
    this.elements = elements;
    this.hashCode = hashCode;
    this.table = table;
    this.mask = mask;
    this.size = size;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean contains(Object o) {
    if (o == null || table.length == 0) return false;
    for (int j = Hashing.smear(o.hashCode()); ; j++) {
      Object value = table[j & mask];
      if (value == null) return false;
      if (value.equals(o)) return true;
    }
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public UnmodifiableIterator<E> unmodifiableIterator() {
    return new UnmodifiableIterator<E>() {
      int i;

      @Override
      public boolean hasNext() {
        return i < size;
      }

      @SuppressWarnings("unchecked")
      @Override
      public E next() {
        if (i >= size) throw new java.util.NoSuchElementException();
        return (E) elements[i++];
      }
    };
  }
}
