// Stand-in for CameraX's ResolutionFilter: the stand-in cameras give the strategy's size unfiltered.
package g0;

public interface b_2 {
}
