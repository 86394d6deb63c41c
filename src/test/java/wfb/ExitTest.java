/*
 * Checks that Exit saves the settings and destroys the MIDlet, which clears its host field and so
 * ends MidletHost.run's loop.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitSavesTheSettingsAndDestroysTheMidlet() throws Exception {
		Phone.startToMainMenu();
		MidletHost host = MidletHost.canvas;
		SettingsStore records = (SettingsStore) Phone.get("settings");
		assertEquals(0, records.recordCount());
		// Up from New game wraps to Exit, item 6.
		Phone.up();
		assertEquals(6, Phone.game.menuCursor);
		Phone.exit();
		assertNull("the MIDlet let go of its host", host.midlet.host);
		// Writing records 5 to 11 first adds empty records 1 to 4, giving 11.
		assertEquals("records 1-11, settings in 5-11", 11, records.recordCount());
		records.selectRead(7);
		assertEquals("difficulty", 1, records.readValue());
		// An unchanged frameTick after 400 ms, five 80 ms frames, shows the loop has returned.
		int frame = (Integer) Phone.get("frameTick");
		Thread.sleep(400);
		assertEquals("the frame loop has stopped", frame, Phone.get("frameTick"));
	}
}
