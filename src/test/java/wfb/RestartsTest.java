/*
 * Drives one match by sending a loose ball over a line and checking the restart the game picks:
 * score and kick-off after a goal, or the taker and placement of a goal kick, corner or throw-in.
 * The match starts once for the whole class in kickOff, so each test goes on from whatever state
 * the previous one left. For that reason the goal test compares scores with the values read before
 * its own kick.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Goals and the ball going out of play, in the first half: home attacks the top goal. */
public class RestartsTest {
	private static final int HOME = 0;
	private static final int AWAY = 1;
	/**
	 * The value Phone.holder() is expected to report while a throw-in waits to be taken.
	 */
	private static final int LOOSE = 38;
	/**
	 * y 144; the goal-line kicks start 3 below it, at 147, with velY -8, so they cross it.
	 */
	private static final int TOP_LINE = 9 * 16;

	@BeforeClass
	public static void kickOff() throws Exception {
		Phone.startToMainMenu();
		Phone.startMatch();
	}

	/** Kicks the loose ball out of play as kickLooseBall does and returns the restart's taker. */
	private static UnitSprite outOfPlay(int team, int x, int y, int velX, int velY) throws Exception {
		Phone.kickLooseBall(team, x, y, velX, velY);
		assertEquals("Out of play", Phone.get("message"));
		// lastHolder is an index into units, which gives the player who takes the restart.
		return Phone.units()[(Integer) Phone.get("lastHolder")];
	}

	@Test
	public void aGoalCountsForTheScorersAndTheSideThatConcededKicksOff() throws Exception {
		int home = (Integer) Phone.get("homeScore");
		int away = (Integer) Phone.get("awayScore");
		// x 384 goes in on target, while x 300 in the next two tests crosses the same line wide of
		// the goal.
		Phone.kickLooseBall(HOME, 384, TOP_LINE + 3, 0, -8);
		assertEquals(home + 1, Phone.get("homeScore"));
		assertEquals(away, Phone.get("awayScore"));
		assertEquals("Argentina score!", Phone.get("message"));
		assertEquals(0, Phone.get("messageShown"));
		// Home attacks the top goal, so the away side conceded and now kicks off.
		assertEquals(AWAY, Phone.get("startSide"));
		assertEquals("the away side kicks off", AWAY, Phone.units()[Phone.holder()].team);
	}

	@Test
	public void overTheGoalLineOffTargetTheDefendersKeeperTakesAGoalKick() throws Exception {
		UnitSprite taker = outOfPlay(HOME, 300, TOP_LINE + 3, 0, -8);
		assertEquals(AWAY, taker.team);
		assertEquals(55, taker.subtype);
		// For a goal kick the ball is put on the keeper's anchor point, not where it crossed the
		// line.
		assertEquals(taker.anchorX, Phone.ball().posX);
		assertEquals(taker.anchorY, Phone.ball().posY);
	}

	@Test
	public void overTheirOwnGoalLineTheAttackersTakeACornerAtTheFlag() throws Exception {
		UnitSprite taker = outOfPlay(AWAY, 300, TOP_LINE + 3, 0, -8);
		assertEquals(HOME, taker.team);
		// 15 * 16 = 240 is both the left corner here and the left side line crossed in the
		// throw-in test.
		assertEquals("left corner", 15 * 16, Phone.ball().posX);
		assertEquals(TOP_LINE, Phone.ball().posY);
		assertEquals("the taker is placed there too", Phone.ball().posX, taker.posX, 8);
	}

	@Test
	public void overTheSideLineTheOtherSideThrowsIn() throws Exception {
		// Starting at x 243 and moving left by 8, the ball crosses the side line at x 240.
		UnitSprite taker = outOfPlay(AWAY, 15 * 16 + 3, 400, -8, 0);
		assertEquals(HOME, taker.team);
		assertEquals(LOOSE, Phone.holder());
		// The taker should be about 6 right of and 4 below the ball, within 8 pixels either way.
		assertEquals("the taker stands by the ball", Phone.ball().posX + 6, taker.posX, 8);
		assertEquals(Phone.ball().posY + 4, taker.posY, 8);
		assertTrue("the ball stays by the line", Math.abs(Phone.ball().posX - 15 * 16) < 16);
	}
}
