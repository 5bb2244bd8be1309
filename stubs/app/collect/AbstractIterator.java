// Stands in for Guava's package-private AbstractIterator: hasNext/next over computeNext, which sets
// state = 3 when no element is left.
package app.collect;

import java.util.NoSuchElementException;

public abstract class AbstractIterator<E> extends UnmodifiableIterator<E> {
  // 0: nothing computed, 1: an element is waiting, 3: done
  public int state;
  private E pending;

  public abstract E computeNext();

  @Override
  public final boolean hasNext() {
    if (state == 0) {
      // When computeNext throws, this stub retries it on the next call, while Guava marks the
      // iterator failed and throws IllegalStateException.
      pending = computeNext();
      if (state != 3) state = 1;
    }
    return state == 1;
  }

  @Override
  public final E next() {
    if (!hasNext()) throw new NoSuchElementException();
    state = 0;
    E e = pending;
    pending = null;
    return e;
  }
}
