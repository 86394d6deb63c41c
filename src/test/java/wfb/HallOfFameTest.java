/*
 * Opens the hall of fame, reached by two downs from New game, before any match is played and
 * checks that its three rows hold team -1, meaning empty, and that Fire returns.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HallOfFameTest {
	@Test
	public void hallOfFameShowsNoRowsAtFirstAndAKeyReturns() throws Exception {
		Phone.startToMainMenu();
		Phone.down();
		Phone.down();
		Phone.fire();
		assertEquals(11, Phone.screen());
		assertEquals("no row yet", -1, Phone.get("fameTeam1"));
		assertEquals(-1, Phone.get("fameTeam2"));
		assertEquals(-1, Phone.get("fameTeam3"));
		Phone.fire();
		assertEquals(3, Phone.screen());
	}
}
