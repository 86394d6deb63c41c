/*
 * Walks New game through team select, where left and right change homeTeam and wrap over teams 0
 * to 9, and up and down move subMenuCursor through the names. It goes on to the versus screen
 * against team 0 and to kick-off with ten players a side. Once the opening message has shown, it
 * checks that the match clock runs.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGamePicksATeamShowsTheVersusScreenAndKicksOff() throws Exception {
		Phone.startToMainMenu();
		Phone.fire();
		assertEquals("team select", 5, Phone.screen());
		Phone.key(Phone.keyOf(Canvas.RIGHT));
		assertEquals((byte) 1, Phone.get("homeTeam"));
		Phone.key(Phone.keyOf(Canvas.LEFT));
		Phone.key(Phone.keyOf(Canvas.LEFT));
		assertEquals("left wraps to the last team", (byte) 9, Phone.get("homeTeam"));
		Phone.down();
		assertEquals("down scrolls the names", 2, Phone.get("subMenuCursor"));
		Phone.up();
		assertEquals(1, Phone.get("subMenuCursor"));
		Phone.fire();
		assertEquals("versus", 4, Phone.screen());
		// Home 9 at stage 0 gives (9 + 1 + 0) % 10 = 0 for the away team.
		assertEquals((byte) 0, Phone.get("awayTeam"));
		Phone.frames(2);
		assertEquals("5 more to the last 16", Phone.get("text"));
		Phone.frames(20);
		Phone.fire();
		Phone.frames(12);
		assertEquals(ww_Main.GAME_SCREEN, Phone.screen());
		assertEquals(0, Phone.game.mode);
		assertEquals("Kick off!", Phone.get("message"));
		int home = 0;
		int away = 0;
		// unit.team holds the team id, so home counts as 9 and away as 0 here.
		for (UnitSprite unit : Phone.units()) {
			home += unit.life > 0 && unit.team == 9 ? 1 : 0;
			away += unit.life > 0 && unit.team == 0 ? 1 : 0;
		}
		assertEquals(10, home);
		assertEquals(10, away);
		Phone.waitFor("messageShown", 1);
		Phone.frames(10);
		assertTrue("the clock runs", (Integer) Phone.get("matchClock") > 0);
	}
}
