/*
 * Plays one match through both halves by jumping matchClock to 20990 so a half ends within two
 * frames. Half time swaps ends and gives the away side the kick-off. A level second half plays on
 * until the next goal, and the home goal wins and saves the next stage.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchEndTest {
	private static final int HOME = 0;
	private static final int AWAY = 1;

	@Test
	public void halfTimeChangesEndsALevelSecondHalfPlaysOnAndAWinGoesToTheNextStage() throws Exception {
		Phone.startToMainMenu();
		Phone.startMatch();
		Phone.between(() -> Phone.set("matchClock", 20990));
		Phone.frames(2);
		assertEquals("result screen", 7, Phone.screen());
		assertEquals("Half time", Phone.get("text"));
		assertEquals((byte) -1, Phone.get("facingDirection"));
		Phone.frames(20);
		Phone.fire();
		assertEquals(ww_Main.GAME_SCREEN, Phone.screen());
		assertEquals("Second half", Phone.get("message"));
		assertEquals("the away side kicks off", AWAY, Phone.units()[Phone.holder()].team);
		for (UnitSprite unit : Phone.units()) {
			if (unit.life > 0 && unit.team == HOME) {
				// Only live home units are checked; the others are free slots or the away side.
				assertTrue("home changed ends to the top half", unit.posY < 24 * 16);
			}
		}

		Phone.waitFor("messageShown", 1);
		Phone.between(() -> Phone.set("matchClock", 20990));
		Phone.frames(2);
		assertEquals("a level score plays on", ww_Main.GAME_SCREEN, Phone.screen());
		assertEquals("Level: next goal wins", Phone.get("message"));
		// Makes a home player the last toucher and sends the loose ball down from y 621 with velY
		// 8, so it crosses into the bottom goal within the frame kickLooseBall waits.
		Phone.kickLooseBall(HOME, 384, 39 * 16 - 3, 0, 8);
		assertEquals("home scores in the bottom goal", 1, Phone.get("homeScore"));
		Phone.frames(1);
		assertEquals(7, Phone.screen());
		assertEquals(2, Phone.get("period"));
		// Waits out the result screen; Fire then moves on to the versus screen of stage 1.
		Phone.frames(21);
		Phone.fire();
		assertEquals("the next stage's versus screen", 4, Phone.screen());
		assertEquals(1, Phone.get("stage"));
		SettingsStore records = (SettingsStore) Phone.get("settings");
		// Record 8 holds the stage reached.
		records.selectRead(8);
		assertEquals("the stage is saved", 1, records.readValue());
		assertEquals(1, Phone.get("currentLevel"));
	}
}
