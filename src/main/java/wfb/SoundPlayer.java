package wfb;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's five tracks, /track0.mid to /track4.mid, one at a time while sound is on.
 */
final class SoundPlayer {
	/** The track playing now, or the last one started. */
	Player player;

	SoundPlayer(BattleScreen screen) {
	}

	void playTrack(int track) {
		if (BattleScreen.soundOn != 1) {
			return;
		}
		try {
			if (player != null) {
				player.close();
			}
			InputStream in = getClass().getResourceAsStream("/track" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.start();
		} catch (Exception ex) {
		}
	}
}
