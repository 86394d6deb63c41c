/*
 * Loses two matches by one goal each and checks that a loss ends the run on the knocked-out screen
 * and enters the hall of fame. Rows are ordered by home goals, so the 3-goal loss pushes the
 * 1-goal one down to row two.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KnockedOutTest {
	/** Plays a match from the main menu to a loss by one goal with home scoring some. */
	private static void lose(int homeGoals) throws Exception {
		Phone.startMatch();
		Phone.endSecondHalf(homeGoals, homeGoals + 1);
		assertEquals("knocked out", 2, Phone.screen());
		Phone.frames(1);
		assertEquals("ends here", Phone.get("text"));
		Phone.fire();
		assertEquals(3, Phone.screen());
	}

	@Test
	public void aLossKnocksOutAndEntersTheHallOfFameByScore() throws Exception {
		Phone.startToMainMenu();
		lose(1);
		// Team 0 is the first team, which startMatch picks.
		assertEquals(0, Phone.get("fameTeam1"));
		assertEquals(1, Phone.get("fameScore1"));
		assertEquals(-1, Phone.get("fameTeam2"));
		lose(3);
		assertEquals("the better score goes on top", 3, Phone.get("fameScore1"));
		assertEquals(0, Phone.get("fameTeam2"));
		assertEquals(1, Phone.get("fameScore2"));
		Phone.down();
		Phone.down();
		Phone.fire();
		assertEquals(11, Phone.screen());
		Phone.frames(1);
		// Both losses came at stage 0, so the last row drawn reads 0 games won.
		assertEquals("the second row's stage", "0 games won", Phone.get("text"));
	}
}
