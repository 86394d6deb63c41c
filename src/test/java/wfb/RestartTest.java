/*
 * Checks that options chosen through the menu outlive a restart with a file record store. It
 * deletes the .microemulator folder in the user's home so no earlier run's records remain, then
 * starts with "--rms file", changes options and exits. It then overwrites the in-memory values and
 * starts again, expecting the stored values to be loaded.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

public class RestartTest {
	@Test
	public void settingsSetInOptionsAreThereAfterARestart() throws Exception {
		File store = new File(System.getProperty("user.home"), ".microemulator");
		if (store.exists()) {
			try (Stream<Path> paths = Files.walk(store.toPath())) {
				// Reverse order puts each path before its parent folder, so files go before the
				// folders holding them; File.delete fails on a folder that is not empty.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Phone.startToMainMenu("--rms", "file");
		Phone.up();
		Phone.up();
		Phone.fire();
		assertEquals("options", 10, Phone.screen());
		// Fires on each of the first four option rows, moving down after each one.
		for (int item = 1; item <= 4; item++) {
			Phone.fire();
			Phone.down();
		}
		Phone.fire();
		Phone.up();
		Phone.exit();
		// A null host after exit is what this test takes as the midlet having closed.
		assertEquals("Exit", null, MidletHost.canvas.midlet.host);

		// Each value set here is the opposite of what was saved (difficulty 1 against the stored
		// 2, the rest 1 against 0), so the asserts below pass only if start reads them back from
		// the store.
		BattleScreen.soundOn = 1;
		Phone.set("difficulty", 1);
		Phone.set("effectsOn", 1);
		Phone.set("pitchArtOn", 1);
		Phone.start("--rms", "file");
		assertEquals(2, Phone.get("difficulty"));
		assertEquals(0, BattleScreen.soundOn);
		assertEquals(0, Phone.get("effectsOn"));
		assertEquals(0, Phone.get("pitchArtOn"));
	}
}
