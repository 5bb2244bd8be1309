// Stands in for Guava's package-private SingletonImmutableSet: an immutable set of one element.
package app.collect;

public final class SingletonImmutableSet<E> extends ImmutableSet<E> {
  private final E element;

  public SingletonImmutableSet(E element) {
    this.element = element;
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public boolean contains(Object o) {
    return element.equals(o);
  }

  @Override
  public UnmodifiableIterator<E> unmodifiableIterator() {
    return new SingletonIterator<>(element);
  }
}
