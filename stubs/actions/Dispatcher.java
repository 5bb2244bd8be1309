// Stand-in for the media library's action dispatcher: only Action, one queued piece of work, is used.
package actions;

public final class Dispatcher {
    public interface Action {
        void run();
    }
}
