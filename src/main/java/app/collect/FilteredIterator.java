/*
 * Yields, in source order, only the elements of the wrapped iterator that the predicate accepts,
 * pulling and testing them lazily one at a time as computeNext is called.
 */
package app.collect;

import java.util.Iterator;

import javax.annotation.CheckForNull;

import com.google.common.base.Predicate;

public final class FilteredIterator<E> extends AbstractIterator<E> {
  public final Iterator<? extends E> iterator;
  public final Predicate<? super E> predicate;

  public FilteredIterator(Iterator<? extends E> iterator, Predicate<? super E> predicate) {
    this.iterator = iterator;
    this.predicate = predicate;
  }

  @CheckForNull
  @Override
  public E computeNext() {
    // Rejected elements are consumed and dropped. The loop stops at the first match, or when the
    // source runs out.
    while (iterator.hasNext()) {
      E element = iterator.next();
      if (predicate.apply(element)) {
        return element;
      }
    }
    state = 3;
    return null;
  }
}
