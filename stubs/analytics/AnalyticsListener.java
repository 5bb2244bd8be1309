// Stand-in for the media library's AnalyticsListener, the listener type of the player's analytics events.
package analytics;

public interface AnalyticsListener {
}
