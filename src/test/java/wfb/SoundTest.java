/*
 * Checks music through the game's SoundPlayer. Each of tracks 0 to 4 must reach STARTED, be opened
 * on the matching /trackN.mid resource and push audio frames into Java Sound. Sound is then
 * switched off through the options menu, which must stop the playing track and make later
 * playTrack calls do nothing.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class SoundTest {
	/**
	 * Sums frame positions over every source line of every mixer; only growth between two calls
	 * matters, showing that some line is being fed.
	 */
	private static long framesPlayed() {
		long frames = 0;
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
				// The cast assumes every source line offered is a SourceDataLine.
				frames += ((SourceDataLine) line).getLongFramePosition();
			}
		}
		return frames;
	}

	/** The MIDI sequence that the emulator's player was opened on. */
	private static Sequence sequenceOf(Player player) throws Exception {
		// Reads the emulator player's private sequence field by reflection; this throws
		// NoSuchFieldException if the player class has no such field.
		Field sequence = player.getClass().getDeclaredField("sequence");
		sequence.setAccessible(true);
		return (Sequence) sequence.get(player);
	}

	@Test
	public void eachTrackPlaysWhileSoundIsOnAndTurningSoundOffStopsIt() throws Exception {
		Phone.startToMainMenu();
		SoundPlayer sound = (SoundPlayer) Phone.get("sound");
		for (int track = 0; track <= 4; track++) {
			sound.playTrack(track);
			assertEquals("track " + track + " started", Player.STARTED, sound.player.getState());
			Sequence file = MidiSystem.getSequence(getClass().getResourceAsStream("/track" + track + ".mid"));
			// Equal tick lengths are taken as evidence that the player holds this resource's
			// sequence.
			assertEquals("its own track", file.getTickLength(), sequenceOf(sound.player).getTickLength());
			long frames = framesPlayed();
			Thread.sleep(300);
			assertTrue("audio reaches the line", framesPlayed() > frames);
		}

		Phone.up();
		Phone.up();
		Phone.fire();
		Phone.down();
		sound.playTrack(0);
		// One second lets track 0 end, so the toggle is tested with nothing playing.
		Thread.sleep(1000);
		Phone.fire();
		assertEquals("sound off after the track ended", 0, BattleScreen.soundOn);
		Phone.fire();
		sound.playTrack(4);
		Player playing = sound.player;
		Phone.fire();
		assertEquals("sound off", 0, BattleScreen.soundOn);
		// Under MMAPI, stopping a started Player returns it to PREFETCHED.
		assertEquals("the track stops", Player.PREFETCHED, playing.getState());
		sound.playTrack(1);
		// assertSame shows that playTrack, with sound off, neither created nor swapped the player.
		assertSame("nothing new plays", playing, sound.player);
	}
}
