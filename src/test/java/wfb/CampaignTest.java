/*
 * Drives a saved campaign through the menus. Saving the options stores the stage, and Continue
 * brings it back with the away team derived from the home team and the stage. The versus line
 * names the round left to play, and winning the last stage ends the run as champions with an entry
 * in the hall of fame.
 */
package wfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CampaignTest {
	/**
	 * Sets stage between frames and returns the last text drawn on the next frame, which is the
	 * versus line for that stage.
	 */
	private static String versusLineAt(int stage) throws Exception {
		Phone.between(() -> Phone.set("stage", stage));
		Phone.frames(1);
		return (String) Phone.get("text");
	}

	@Test
	public void continuePlaysTheSavedStageTheVersusLineFollowsItAndTheLastWinIsTheCup() throws Exception {
		Phone.startToMainMenu();
		Phone.between(() -> {
			Phone.set("homeTeam", (byte) 3);
			Phone.set("stage", 7);
		});
		// With no level saved, Continue is skipped, so three downs go 1, 3, 4, 5 to Options. Four
		// downs inside Options reach Back, and Fire on Back saves.
		Phone.down();
		Phone.down();
		Phone.down();
		Phone.fire();
		for (int item = 1; item < 5; item++) {
			Phone.down();
		}
		Phone.fire();
		assertEquals("options saved the stage", 3, Phone.screen());
		Phone.between(() -> Phone.set("currentLevel", 7));
		Phone.down();
		assertEquals("Continue", 2, Phone.game.menuCursor);
		// Clearing the live stage shows that Continue takes 7 from the saved progress: with home 3
		// that gives (3 + 1 + 7) % 10 = 1.
		Phone.between(() -> Phone.set("stage", 0));
		Phone.fire();
		assertEquals(4, Phone.screen());
		assertEquals(7, Phone.get("stage"));
		assertEquals((byte) 3, Phone.get("homeTeam"));
		assertEquals("(3 + 1 + 7) % 10", (byte) 1, Phone.get("awayTeam"));
		Phone.frames(1);
		assertEquals("Semi-final", Phone.get("text"));
		// versusLineAt(8) runs last and leaves stage at 8, so the match played next is the final
		// and the win moves stage to 9.
		assertEquals("3 more to the last 16", versusLineAt(2));
		assertEquals("Last 16", versusLineAt(5));
		assertEquals("Quarter-final", versusLineAt(6));
		assertEquals("Final", versusLineAt(8));

		// Waits out the versus screen, starts play and waits for the opening message before a 2-0
		// second half is forced.
		Phone.frames(20);
		Phone.fire();
		Phone.frames(12);
		Phone.waitFor("messageShown", 1);
		Phone.endSecondHalf(2, 0);
		assertEquals("champions", 2, Phone.screen());
		assertEquals(9, Phone.get("stage"));
		Phone.frames(1);
		assertEquals("yours", Phone.get("text"));
		assertEquals("no stage left to continue", 0, Phone.get("currentLevel"));
		assertEquals("in the hall of fame", 9, Phone.get("fameStage1"));
	}
}
