/*
 * Callbacks a player receives when playback starts and when its integer state changes.
 */
package garlator;

public interface ISimplePlayer {

	void onPlayStart();
	void onReceiveState(int state);
}
