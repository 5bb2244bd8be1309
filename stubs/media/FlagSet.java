// Stand-in for the media library's FlagSet, the set of event flags handed to an iteration-finished event; no flag
// is read here.
package media;

public final class FlagSet {
}
