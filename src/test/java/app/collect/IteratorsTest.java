/*
 * Checks two small iterators. FilteredIterator yields only the elements that pass its predicate,
 * here 2 and 4 out of 1 to 5. SingletonIterator yields its one element, even null, then throws
 * NoSuchElementException.
 */
package app.collect;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class IteratorsTest {
  @Test
  public void filteredIteratorYieldsMatchingElements() {
    FilteredIterator<Integer> it = new FilteredIterator<>(List.of(1, 2, 3, 4, 5).iterator(), x -> x % 2 == 0);
    List<Integer> out = new ArrayList<>();
    it.forEachRemaining(out::add);
    assertEquals(List.of(2, 4), out);
    // The filtered iterator stays exhausted once forEachRemaining has drained it.
    assertFalse(it.hasNext());
  }

  @Test
  public void singletonIteratorYieldsOnceEvenNull() {
    SingletonIterator<String> it = new SingletonIterator<>(null);
    assertTrue(it.hasNext());
    assertNull(it.next());
    assertFalse(it.hasNext());
    assertThrows(NoSuchElementException.class, it::next);
  }
}
