// Stand-in for the media library's ListenerSet: only its event types, what is sent to each listener and what is
// sent once an iteration of events has finished, are used.
package util;

import media.FlagSet;

public final class ListenerSet {
    public interface Event {
        void invoke(Object listener);
    }

    public interface IterationFinishedEvent {
        void invoke(Object listener, FlagSet flags);
    }
}
