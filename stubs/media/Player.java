// Stand-in for the media library's Player: only its Listener, told of playback errors, is used.
package media;

import player.PlaybackException;

public interface Player {
    interface Listener {
        void onPlayerError(PlaybackException error);
    }
}
