/*
 * A single-method interface that builds an AudioPipeline from a given ResampleProcessor.
 */
package audio.effect;

import media.AudioPipeline;

public interface ProcessorFactory {
    AudioPipeline create(ResampleProcessor processor);
}
