// Stand-in for the media library's BundleUtil: a list of Bundles decoded, in order, by one creator.
package util;

import android.os.Bundle;

import collect.RegularImmutableList;
import media.Bundleable;

import java.util.List;

public final class BundleUtil {
    public static RegularImmutableList fromBundleList(Bundleable.Creator creator, List<?> bundles) {
        Object[] items = new Object[bundles.size()];
        for (int i = 0; i < items.length; i++) items[i] = creator.fromBundle((Bundle) bundles.get(i));
        return new RegularImmutableList<>(items);
    }
}
