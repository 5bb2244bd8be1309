/*
 * Saved state that carries a map of named Bundles on top of a parent state. It writes the parent
 * state, the entry count, all keys as a string array, then all values as a Bundle array. The
 * parcel constructor reads them back in that same order, and keys and values at the same index
 * form one entry.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public final class ExtendableSavedState extends AbsSavedState
{
    public final SimpleArrayMap<String, Bundle> states;

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>()
    {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            // The one-argument form passes a null class loader.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count is read first so both arrays can be sized to match the stored arrays. For
        // example, 2 gives two-slot arrays that are then filled in order.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);

        // With a count of 0 the loops never run and the map is empty.
        states = new SimpleArrayMap<>(size);
        for (int i=0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    // Not meant to be used; always throws.
    public ExtendableSavedState() {
        super(null, null);
        throw null;
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state goes first because the AbsSavedState parcel constructor reads it before
        // this class reads its own fields.
        dest.writeParcelable(getSuperState(), flags);
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Index i pairs keyAt(i) with valueAt(i), so a map {a→B1, b→B2} is written as [a, b] and
        // [B1, B2].
        for (int i=0; i < size; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }
}
