// Stand-in for the media library's ID3 frame predicate: whether a frame (by tag major version and its four id
// characters) is decoded.
package id3;

public interface FramePredicate {
    boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3);
}
