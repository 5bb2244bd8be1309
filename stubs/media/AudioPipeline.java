// Stands in for media3's audio sink type that audio.effect.ProcessorFactory builds.
package media;

public interface AudioPipeline {}
