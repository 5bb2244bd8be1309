// Stand-in for the media library's Extractor, the type of every media container extractor.
package extractor;

public interface Extractor {
}
