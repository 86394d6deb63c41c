/*
 * Checks pausing during play. The Menu command opens the pause menu and freezes matchClock, and
 * Resume brings back mode 0. Options opened from the pause menu greys out and skips difficulty,
 * and its Back returns to the pause menu. Quit goes to the main menu, and hiding the canvas behind
 * another screen also pauses.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
	@Test
	public void theMenuCommandPausesAndThePauseMenuResumesOpensOptionsAndQuits() throws Exception {
		Phone.startToMainMenu();
		Phone.startMatch();
		Phone.menuCommand();
		assertEquals("pause menu", 1, Phone.screen());
		assertEquals(ww_Main.MENU_MODE, Phone.game.mode);
		assertFalse("no flag is left set", BattleScreen.menuKey);
		int clock = (Integer) Phone.get("matchClock");
		Phone.frames(3);
		assertEquals("play stands still", clock, Phone.get("matchClock"));
		// Fire on the first pause item, Resume, is back in play within a frame.
		Phone.fire();
		Phone.frames(1);
		assertEquals("Resume", 0, Phone.game.mode);

		Phone.menuCommand();
		Phone.down();
		Phone.fire();
		assertEquals("options", 10, Phone.screen());
		// From the pause menu, options opens on sound, item 2, and up wraps past the greyed
		// difficulty to Back, item 5.
		assertEquals("difficulty is greyed", 2, Phone.game.menuCursor);
		Phone.up();
		assertEquals("and skipped", 5, Phone.game.menuCursor);
		Phone.fire();
		assertEquals("Back", 1, Phone.screen());
		Phone.down();
		Phone.down();
		Phone.fire();
		assertEquals("Quit", 3, Phone.screen());

		Phone.startMatch();
		Display display = Display.getDisplay(MidletHost.canvas.midlet);
		display.setCurrent(new Form("Call"));
		// The pause follows the canvas being hidden, so the loop polls screenId for up to five
		// seconds rather than counting frames.
		long end = System.currentTimeMillis() + 5000;
		while (Phone.screen() != 1 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("hidden, play pauses", 1, Phone.screen());
		// Showing the canvas again leaves the game in menu mode; play does not resume by itself.
		display.setCurrent(MidletHost.canvas);
		Phone.frames(2);
		assertEquals(ww_Main.MENU_MODE, Phone.game.mode);
	}
}
