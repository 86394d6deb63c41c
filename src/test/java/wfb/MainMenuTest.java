/*
 * Checks main menu cursor movement over items 1 to 6: Continue, item 2, is skipped while
 * currentLevel is 0, and up and down wrap between New game and Exit.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void upAndDownMoveAndWrapSkippingContinueWhileNoStageIsSaved() throws Exception {
		Phone.startToMainMenu();
		assertEquals(1, Phone.game.menuCursor);
		Phone.down();
		assertEquals("Continue is skipped", 3, Phone.game.menuCursor);
		Phone.up();
		assertEquals(1, Phone.game.menuCursor);
		Phone.up();
		assertEquals("up wraps to Exit", 6, Phone.game.menuCursor);
		Phone.down();
		assertEquals("down wraps to New game", 1, Phone.game.menuCursor);
		// A nonzero currentLevel makes Continue selectable, so down from New game now stops on it.
		Phone.between(() -> Phone.set("currentLevel", 2));
		Phone.down();
		assertEquals("with a saved stage Continue is chosen", 2, Phone.game.menuCursor);
	}
}
