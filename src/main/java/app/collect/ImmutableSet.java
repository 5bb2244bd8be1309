/*
 * Builds immutable hash sets from arrays or builders. construct removes duplicates with an
 * open-addressed table sized by chooseTableSize, packs the unique elements to the front of the
 * given array, and returns the empty set, a singleton or a RegularImmutableSet depending on the
 * unique count. Builder.build and copyOf both end in construct, except that copyOf returns an
 * existing ImmutableSet unchanged when it is neither sorted nor a partial view. asList builds its
 * list once and caches it. equals and hashCode defer to the Sets helpers, with a hash-code
 * shortcut between two RegularImmutableSet instances.
 */
package app.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.concurrent.LazyInit;
import com.google.j2objc.annotations.RetainedWith;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.CheckForNull;

public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    @CheckForNull
    @LazyInit
    @RetainedWith
    public transient ImmutableCollections<E> asListCache;


    /**
     * Null elements are rejected when they are added. build reads the size and contents kept by
     * ArrayBasedBuilder.
     */
    public static final class Builder<E> extends ImmutableCollection.ArrayBasedBuilder<E> {

        public Builder() {
        }


        @CanIgnoreReturnValue
        @Override
        public final Builder<E> add(E element) {
            Objects.requireNonNull(element);
            addElement(element);
            return this;
        }


        @CanIgnoreReturnValue
        public final void addCopy(E element) {
            Objects.requireNonNull(element);
            addElement(element);
        }

        @SuppressWarnings("unchecked")
        public final ImmutableSet<E> build() {
            ImmutableSet<E> result;
            switch (size) {
                case 0:
                    result = (ImmutableSet<E>) RegularImmutableSet.EMPTY;
                    break;
                case 1:
                    E singleton = (E) contents[0];
                    Objects.requireNonNull(singleton);
                    result = new SingletonImmutableSet<E>(singleton);
                    break;
                default:
                    // construct removes duplicates in place inside contents and may keep contents
                    // itself as the set's element array. So size is cut to the unique count, and
                    // forceCopy is set to mark that array as shared with the result.
                    result = ImmutableSet.construct(size, contents);
                    size = result.size();
                    this.forceCopy = true;
                    break;
            }
            return result;
        }
    }

    /**
     * Returns a power-of-two table length that keeps the load at or under 0.7, with a floor of 4.
     * Example: 5 gives highestOneBit(4) << 1 = 8, and 8 * 0.7 = 5.6 is enough. 6 also starts at 8,
     * but 5.6 < 6, so it doubles to 16. From the 0x2CCCCCCC threshold upward it returns 2^30, and
     * sizes of 2^30 or more throw.
     */
    public static int chooseTableSize(int setSize) {
        setSize = Math.max(setSize, 2);
        if (setSize < 0x2CCCCCCC) {
            int tableSize = Integer.highestOneBit(setSize - 1) << 1;
            while (tableSize * 0.7 < setSize) {
                tableSize <<= 1;
            }
            return tableSize;
        }

        if (setSize >= 0x40000000) {
            throw new IllegalArgumentException("collection too large");
        }
        return 0x40000000;
    }

    @SuppressWarnings("unchecked")
    public static <E> ImmutableSet<E> construct(int n, Object... elements) {
        final ImmutableSet<E> result;
        switch (n) {
            case 0:
                return (ImmutableSet<E>) RegularImmutableSet.EMPTY;
            case 1:
                E elem = (E) elements[0];
                Objects.requireNonNull(elem);
                return new SingletonImmutableSet<E>(elem);
            default: {
                int tableSize = chooseTableSize(n);
                Object[] table = new Object[tableSize];
                int mask = tableSize - 1;
                int hashCode = 0;
                int uniques = 0;
                for (int i = 0; i < n; ++i) {
                    Object element = elements[i];
                    if (element == null) {
                        throw new NullPointerException("at index " + i);
                    }
                    int hash = element.hashCode();
                    // Collisions are resolved by linear probing: j is bumped and masked until an
                    // empty slot or an equal element is found. The table is always longer than n,
                    // so an empty slot exists.
                    int j = Hashing.smear(hash);
                    while (true) {
                        int index = j & mask;
                        Object value = table[index];
                        if (value == null) {
                            // A new element is moved down to slot uniques. Since uniques never
                            // exceeds i, no unread input is overwritten.
                            elements[uniques++] = element;
                            table[index] = element;
                            // The set's hash code is the sum of the element hash codes, added only
                            // for first occurrences.
                            hashCode += hash;
                            break;
                        } else if (value.equals(element)) {
                            break;
                        }
                        ++j;
                    }
                }
                Arrays.fill(elements, uniques, n, null);
                if (uniques == 1) {
                    E element = (E) elements[0];
                    Objects.requireNonNull(element);
                    return new SingletonImmutableSet<E>(element);
                } else if (chooseTableSize(uniques) < tableSize / 2) {
                    return construct(uniques, elements);
                } else {
                    int capacity = elements.length;
                    boolean overAllocated;
                    // The array counts as over-allocated when uniques is below three quarters of
                    // its length, and it is then trimmed to uniques. Example: length 8 with 5
                    // uniques gives 5 < 4 + 2, so a copy of length 5 is made. With 6 uniques the
                    // array is kept as is.
                    if (uniques < (capacity >> 1) + (capacity >> 2)) {
                        overAllocated = true;
                    } else {
                        overAllocated = false;
                    }
                    Object[] tmp = overAllocated ? Arrays.copyOf(elements, uniques) : elements;
                    result = new RegularImmutableSet<>(tmp, hashCode, table, mask, uniques);
                }
            }
            return result;
        }
    }

    public static <E> ImmutableSet<E> copyOf(Set<? extends E> elements) {
        // Sorted sets and partial views are always copied. Only other ImmutableSet instances are
        // returned unchanged.
        if (elements instanceof ImmutableSet && !(elements instanceof SortedSet)) {
            @SuppressWarnings("unchecked")
            ImmutableSet<E> set = (ImmutableSet<E>) elements;
            if (!set.isPartialView()) {
                return set;
            }
        }
        // toArray gives a new array, which construct may rewrite and keep.
        Object[] array = elements.toArray();
        return construct(array.length, array);
    }

    @Override
    public ImmutableCollections<E> asList() {
        // The list is created on the first call and stored. Later calls return that same object.
        ImmutableCollections<E> result = asListCache;
        if (result == null) {
            result = this.createAsList();
            this.asListCache = result;
        }
        return result;
    }

    @Override
    public final boolean equals(@CheckForNull Object object) {
        if (object == this) {
            return true;
        }
        // When both sides are RegularImmutableSet, differing hash codes end the check early. In
        // every other case the full comparison in Sets.equalsImpl decides.
        if ((this instanceof RegularImmutableSet) && (object instanceof ImmutableSet)) {
            ImmutableSet<?> set = (ImmutableSet<?>) object;
            if (set instanceof RegularImmutableSet
                    && this.hashCode() != set.hashCode()) {
                return false;
            }
        }
        return Sets.equalsImpl(this, object);
    }

    @Override
    public int hashCode() {
        return Sets.hashCodeImpl(this);
    }

    @Override
    public Iterator<E> iterator() {
        return unmodifiableIterator();
    }

    /**
     * Copies the elements through toArray into an immutable list of the same length.
     */
    public ImmutableCollections<E> createAsList() {
        Object[] array = toArray();
        return ImmutableCollections.asImmutableList(array.length, array);
    }
}
