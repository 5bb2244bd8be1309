/*
 * Iterates over exactly one value, whatever the caller passed. The done flag flips on the first
 * next, and any later next throws NoSuchElementException.
 */
package app.collect;

import java.util.NoSuchElementException;

public final class SingletonIterator<T> extends UnmodifiableIterator<T> {
  public final T value;
  public boolean done;

  public SingletonIterator(T value) {
    this.value = value;
  }

  @Override
  public boolean hasNext() {
    return !done;
  }

  @Override
  public T next() {
    if (done) {
      throw new NoSuchElementException();
    }
    done = true;
    return value;
  }
}
