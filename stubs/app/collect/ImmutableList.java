// Stand-in for Guava's ImmutableList: an array seen as an unmodifiable List, with Itr, an iterator over one, and
// EMPTY_ITR, the iterator over the empty list.
package app.collect;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ImmutableList<E> extends AbstractList<E> {
    public static final Itr EMPTY_ITR = new Itr(new ImmutableList<>());

    private final Object[] array;

    public ImmutableList(Object... array) {
        this.array = array;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) array[index];
    }

    @Override
    public int size() {
        return array.length;
    }

    public static final class Itr implements Iterator<Object> {
        private final List<?> list;
        private int index;

        public Itr(List<?> list) {
            this.list = list;
        }

        @Override
        public boolean hasNext() {
            return index < list.size();
        }

        @Override
        public Object next() {
            if (!hasNext()) throw new NoSuchElementException();
            return list.get(index++);
        }
    }
}
