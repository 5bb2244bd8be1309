// Stand-in for the media library's functions that one class stands for by kind; kind 8, the one used, rebuilds
// a StreamKey from a Bundle (indices not given are 0).
package app.camera.capture;

import android.os.Bundle;

import media.Bundleable;
import media.StreamKey;

public final class MultiTypeFunction implements Bundleable.Creator {
    public final int kind;

    public MultiTypeFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        return new StreamKey(bundle.getInt(StreamKey.KEY_PERIOD_INDEX, 0), bundle.getInt(StreamKey.KEY_GROUP_INDEX, 0),
            bundle.getInt(StreamKey.KEY_STREAM_INDEX, 0));
    }
}
