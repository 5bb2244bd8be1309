// Stand-in for the media library's codec info: a codec by its name.
package codec;

public final class CodecInfo {
    public final String name;

    public CodecInfo(String name) {
        this.name = name;
    }
}
