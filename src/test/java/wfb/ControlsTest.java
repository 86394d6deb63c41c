/*
 * Checks that one down from New game, skipping Continue, opens the controls screen, which draws
 * the third texts entry, and that key 7 returns to the main menu.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ControlsTest {
	@Test
	public void controlsScreenShowsAndAKeyReturnsToTheMenu() throws Exception {
		Phone.startToMainMenu();
		Phone.down();
		Phone.fire();
		assertEquals(6, Phone.screen());
		Phone.frames(2);
		assertEquals("its title is drawn", ((String[]) Phone.get("texts"))[2], Phone.get("text"));
		Phone.key(Canvas.KEY_NUM7);
		assertEquals(3, Phone.screen());
	}
}
