// Stands in for Guava's package-private UnmodifiableIterator: an iterator whose remove is refused.
package app.collect;

import java.util.Iterator;

public abstract class UnmodifiableIterator<E> implements Iterator<E> {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
