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
		assertEquals("no row yet", -1, Phone.get("savedSlot12"));
		assertEquals(-1, Phone.get("savedSlot15"));
		assertEquals(-1, Phone.get("savedSlot18"));
		Phone.fire();
		assertEquals(3, Phone.screen());
	}
}
