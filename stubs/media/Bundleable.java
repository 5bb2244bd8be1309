// Stand-in for the media library's Bundleable: a value that its Creator rebuilds from a Bundle.
package media;

import android.os.Bundle;

public interface Bundleable {
    interface Creator {
        Bundleable fromBundle(Bundle bundle);
    }
}
