// Stand-in for Guava's ImmutableList: an array seen as an unmodifiable List.
package app.collect;

import java.util.AbstractList;

public class ImmutableList<E> extends AbstractList<E> {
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
}
