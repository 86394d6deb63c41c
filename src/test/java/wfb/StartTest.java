/*
 * Walks start-up frame by frame: splash (screen 9), opening text (8), a loading transition, title
 * (0) and the main menu (3) with cursor 1. Along the way it checks that the text lines and packed
 * images were loaded.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsSplashOpeningTextLoadingTitleAndMainMenu() throws Exception {
		Phone.start();
		assertTrue(MidletHost.canvas.isShown());
		assertEquals(9, Phone.screen());
		assertNotNull(Phone.get("splashImage"));
		Phone.fire();
		// Keys are ignored for the first 20 frames, hence the 21 frames before each later fire.
		assertEquals("a key before 20 frames stays on the splash", 9, Phone.screen());
		Phone.frames(21);
		Phone.fire();
		assertEquals(8, Phone.screen());
		String[] texts = (String[]) Phone.get("texts");
		assertNotNull("all 205 lines of text.txt are read", texts[204]);
		// The array is longer than 205, and a null at index 205 shows that no more lines were
		// read.
		assertNull(texts[205]);
		Phone.frames(21);
		Phone.fire();
		// The timer is still running right after the key, and 12 more frames finish the
		// transition.
		assertTrue((Integer) Phone.get("transitionTimer") > 1);
		Phone.frames(12);
		assertEquals(0, Phone.screen());
		assertNotNull("the packed images are read", ((javax.microedition.lcdui.Image[][]) Phone.get("effectImages"))[0][0]);
		Phone.frames(21);
		Phone.fire();
		assertEquals(3, Phone.screen());
		assertEquals(1, Phone.game.menuCursor);
	}
}
