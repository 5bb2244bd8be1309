// Stands in for media3's renderer base class, which ResampleProcessor extends with its track type.
package processing;

public abstract class ProcessorBase {
  public final int trackType;

  public ProcessorBase(int trackType) {
    this.trackType = trackType;
  }
}
