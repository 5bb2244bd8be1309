// Stand-in for the immutable list of the media library's collections: an array seen as an unmodifiable List.
package collect;

import java.util.AbstractList;

public final class RegularImmutableList<E> extends AbstractList<E> {
    public static final RegularImmutableList EMPTY = new RegularImmutableList<>(new Object[0]);

    private final Object[] array;

    public RegularImmutableList(Object[] array) {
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
