/*
 * A final ProcessorBase built with the argument 1, with a public mutable frameCount.
 */
package audio.effect;

import processing.ProcessorBase;

public final class ResampleProcessor extends ProcessorBase {

  public ResampleProcessor() {
    super(1);
  }

  public long frameCount;
}
