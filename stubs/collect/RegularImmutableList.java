// Stand-in for the immutable list of the media library's collections: an array seen as an unmodifiable List.
package collect;

import app.collect.ImmutableList;

public final class RegularImmutableList<E> extends ImmutableList<E> {
    public static final RegularImmutableList EMPTY = new RegularImmutableList<>(new Object[0]);

    public RegularImmutableList(Object[] array) {
        super(array);
    }
}
