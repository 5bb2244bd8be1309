// Stand-in for the media library's Callback: takes one value.
package util;

public interface Callback {
    void accept(Object t);
}
