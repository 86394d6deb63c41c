/*
 * Walks the options items top to bottom: difficulty cycles 1 to 3 and clears saved progress, while
 * sound, effects and pitch tiles toggle. Back returns to the main menu after writing records 5 to
 * 11, which are read back and checked.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void optionsCycleDifficultyToggleTheRestAndBackSaves() throws Exception {
		Phone.startToMainMenu();
		// Saved progress makes Continue selectable, so four downs reach Options at item 5.
		Phone.between(() -> {
			Phone.set("stage", 4);
			Phone.set("currentLevel", 4);
		});
		for (int item = 1; item < 5; item++) {
			Phone.down();
		}
		Phone.fire();
		assertEquals(10, Phone.screen());
		assertEquals(1, Phone.game.menuCursor);
		Phone.fire();
		assertEquals(2, Phone.get("difficulty"));
		assertEquals("saved progress is dropped", 0, Phone.get("stage"));
		assertEquals(0, Phone.get("currentLevel"));
		// Two presses go 2 to 3, then wrap to 1; the press after the assertion sets 2, the value
		// record 7 must hold.
		Phone.fire();
		Phone.fire();
		assertEquals("3 wraps to 1", 1, Phone.get("difficulty"));
		Phone.fire();
		// Sound is pressed three times, going 0, 1, 0, so record 5 must hold 0.
		Phone.down();
		Phone.fire();
		assertEquals(0, BattleScreen.soundOn);
		Phone.fire();
		assertEquals(1, BattleScreen.soundOn);
		Phone.fire();
		Phone.down();
		Phone.fire();
		assertEquals(0, Phone.get("effectsOn"));
		Phone.down();
		Phone.fire();
		assertEquals(0, Phone.get("pitchArtOn"));
		Phone.down();
		Phone.fire();
		assertEquals("Back returns to the main menu", 3, Phone.screen());
		SettingsStore records = (SettingsStore) Phone.get("settings");
		// Indexed by record number, leaving slots 0 to 4 unused.
		int[] saved = new int[12];
		for (int record = 5; record <= 11; record++) {
			records.selectRead(record);
			saved[record] = records.readValue();
		}
		assertEquals("sound", 0, saved[5]);
		assertEquals("difficulty", 2, saved[7]);
		assertEquals("effects", 0, saved[9]);
		assertEquals("pitch tiles", 0, saved[10]);
	}
}
