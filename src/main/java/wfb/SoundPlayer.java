package wfb;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the game's five tracks, /track0.mid to /track4.mid, one at a time while sound is on.
 */
final class SoundPlayer implements PlayerListener {
	/** The track playing now, or null once it has ended. */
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
			player.addPlayerListener(this);
			player.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * The emulator closes a player at the end of its track, and a closed player cannot be
	 * stopped, so the sound option must not find it.
	 */
	public void playerUpdate(Player source, String event, Object data) {
		if (source == player && (END_OF_MEDIA.equals(event) || CLOSED.equals(event))) {
			player = null;
		}
	}
}
