// Stands in for Guava's ImmutableCollection (its internals are package-private): a collection that
// refuses changes, plus ArrayBasedBuilder, the growing array a builder collects elements in.
package app.collect;

import java.util.AbstractCollection;
import java.util.Arrays;

public abstract class ImmutableCollection<E> extends AbstractCollection<E> {
  public abstract UnmodifiableIterator<E> unmodifiableIterator();

  public abstract ImmutableCollections<E> asList();

  // true when this is a view over part of a bigger collection's storage
  public boolean isPartialView() {
    return false;
  }

  public abstract static class ArrayBasedBuilder<E> {
    public Object[] contents = new Object[4];
    public int size;
    // set when a built collection may share `contents`: the next add copies it first
    public boolean forceCopy;

    public abstract ArrayBasedBuilder<E> add(E element);

    public void addElement(E element) {
      if (forceCopy || contents.length == size) {
        // This stub grows to twice the size, while Guava grows by about half plus one.
        contents = Arrays.copyOf(contents, Math.max(contents.length, size * 2));
        forceCopy = false;
      }
      contents[size++] = element;
    }
  }
}
