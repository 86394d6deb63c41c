/*
 * Exercises open play in a match started once for the whole class. The tests cover running in
 * eight directions, stopping at the map's right and bottom edges, selection following the loose
 * ball, passing and shooting, tackling and jumping, and other units moving while the HUD is drawn.
 * homeHolderAt gives a chosen home player the ball at a spot and puts every other live player back
 * at its start, so each test begins from a known layout. All writes to game state go through
 * Phone.between so that they land between frames on the event thread.
 */
package wfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	private static final int HOME = 0;
	/**
	 * The controlledUnit value for a loose ball, which kickLooseBall also sets.
	 */
	private static final int LOOSE = 38;

	@BeforeClass
	public static void kickOff() throws Exception {
		Phone.startToMainMenu();
		Phone.startMatch();
	}

	/** Gives the ball to a home player standing at x, y, with every opponent back at its start. */
	private static int homeHolderAt(int x, int y, int facing) throws Exception {
		// A one-slot array lets code run on the event thread hand back the index it found.
		int[] holder = { -1 };
		Phone.between(() -> {
			UnitSprite[] units = Phone.units();
			for (int i = 0; i < units.length; i++) {
				UnitSprite unit = units[i];
				// The holder is the last live home unit with subtype 26. Every other live unit of
				// kind below 15, home players included, goes back to its start.
				if (unit.life > 0 && unit.team == HOME && unit.subtype == 26) {
					holder[0] = i;
				} else if (unit.life > 0 && unit.kind < 15) {
					unit.posX = unit.startX;
					unit.posY = unit.startY;
				}
			}
			UnitSprite unit = units[holder[0]];
			unit.posX = x;
			unit.posY = y;
			// Clearing speed, lift, action, intent and cooldown drops whatever the previous test
			// left, so only the next key decides the move.
			unit.velX = unit.velY = unit.liftVel = 0;
			unit.lift = unit.actionState = unit.intent = unit.cooldown = 0;
			unit.facing = (byte) facing;
			// controlledUnit, lastHolder and selectedUnit all name the holder, so it is both on
			// the ball and steered by the keys.
			Phone.set("controlledUnit", holder[0]);
			Phone.set("lastHolder", holder[0]);
			Phone.set("selectedUnit", (byte) holder[0]);
			UnitSprite ball = Phone.ball();
			ball.posX = x;
			ball.posY = y;
			ball.velX = ball.velY = ball.liftVel = 0;
			ball.lift = 0;
		});
		return holder[0];
	}

	@Test
	public void theSelectedPlayerRunsInEightDirections() throws Exception {
		// Each row holds the key, the expected facing, and the signs of the x and y change. Facing
		// runs clockwise from 0 for up, so key 3 gives 1 and key 4 gives 6.
		int[][] keys = { { Canvas.KEY_NUM2, 0, 0, -1 }, { Canvas.KEY_NUM3, 1, 1, -1 },
				{ Canvas.KEY_NUM6, 2, 1, 0 }, { Canvas.KEY_NUM9, 3, 1, 1 }, { Canvas.KEY_NUM8, 4, 0, 1 },
				{ Canvas.KEY_NUM7, 5, -1, 1 }, { Canvas.KEY_NUM4, 6, -1, 0 }, { Canvas.KEY_NUM1, 7, -1, -1 } };
		for (int[] key : keys) {
			// Every run starts again from 384, 520, so the signs measure the move from that spot.
			UnitSprite player = Phone.units()[homeHolderAt(384, 520, 4 - key[1])];
			Phone.hold(key[0], 4);
			assertEquals("facing after key " + (char) key[0], key[1], player.facing);
			assertEquals("x after key " + (char) key[0], key[2], Integer.signum(player.posX - 384));
			assertEquals("y after key " + (char) key[0], key[3], Integer.signum(player.posY - 520));
		}
	}

	@Test
	public void aPlayerSteeredToTheRightOrBottomEdgeOfTheMapStopsThere() throws Exception {
		// The map size in pixels is the game's column and row counts times its tileSize.
		int tile = (Byte) Phone.get("tileSize");
		int right = (Byte) Phone.get("mapCols") * tile;
		int bottom = (Byte) Phone.get("mapRows") * tile;
		// Each run starts the player two pixels inside the right edge at y 520, or inside the
		// bottom edge at x 384, and presses the key heading out of the map.
		int[][] runs = { { Canvas.KEY_NUM6, right - 2, 520 }, { Canvas.KEY_NUM8, 384, bottom - 2 } };
		for (int[] run : runs) {
			int player = homeHolderAt(384, 384, 0);
			Phone.between(() -> {
				// With the ball loose, selectedUnit is set again before each press so that
				// reselection of the nearest player cannot hand the keys to another unit.
				Phone.set("controlledUnit", LOOSE);
				Phone.units()[player].posX = run[1];
				Phone.units()[player].posY = run[2];
			});
			for (int frame = 0; frame < 5; frame++) {
				Phone.between(() -> Phone.set("selectedUnit", (byte) player));
				Phone.key(run[0]);
			}
			UnitSprite unit = Phone.units()[player];
			// The unit must stay inside the map yet within three tiles of the edge it ran at,
			// taken by the larger of the two offsets.
			assertTrue(unit.posX + ", " + unit.posY, unit.posX < right && unit.posY < bottom);
			assertTrue("at the edge", Math.max(unit.posX - right, unit.posY - bottom) > -3 * tile);
		}
	}

	@Test
	public void theSelectionMovesToTheHomePlayerNearestTheBall() throws Exception {
		homeHolderAt(384, 520, 0);
		int keeper = -1;
		UnitSprite[] units = Phone.units();
		for (int i = 0; i < units.length; i++) {
			keeper = units[i].team == HOME && units[i].subtype == 35 ? i : keeper;
		}
		// An effectively final copy of keeper, needed by the lambda.
		int nearest = keeper;
		Phone.between(() -> {
			Phone.set("controlledUnit", LOOSE);
			UnitSprite ball = Phone.ball();
			ball.posX = units[nearest].posX;
			ball.posY = units[nearest].posY;
			// Lift 120 keeps the ball in the air through the five frames, so no one takes it and
			// only the selection can change.
			ball.lift = 120;
		});
		Phone.frames(5);
		assertEquals("no one has the ball yet", LOOSE, Phone.holder());
		assertEquals((byte) keeper, Phone.get("selectedUnit"));
	}

	@Test
	public void withTheBallZeroPassesToATeammateAndFiveShootsAtGoal() throws Exception {
		int passer = homeHolderAt(384, 420, 4);
		// press does not wait; the three frames let the pass get under way before it is checked.
		Phone.press(Canvas.KEY_NUM0);
		Phone.frames(3);
		assertEquals(LOOSE, Phone.holder());
		// The delta 1 lets the passer's cooldown be 4 to 6 after three frames.
		assertEquals(5, Phone.units()[passer].cooldown, 1);
		assertTrue("facing down, the pass goes to a teammate behind", Phone.ball().velY > 0);

		// Facing 2 is right; 5 then shoots up the map and off the ground.
		homeHolderAt(384, 420, 2);
		Phone.press(Canvas.KEY_NUM5);
		Phone.frames(3);
		assertEquals(LOOSE, Phone.holder());
		assertTrue("facing right, the shot goes up at the goal home attacks", Phone.ball().velY < 0);
		assertTrue(Phone.ball().lift > 0 || Phone.ball().liftVel > 0);
	}

	@Test
	public void withoutTheBallAKeyTacklesAndJumpsForABallInTheAirAndTheLandingRaisesDust() throws Exception {
		// The ball is loose 40 pixels to the right at lift 30, so 0 acts as a player without the
		// ball.
		int player = homeHolderAt(300, 520, 0);
		Phone.between(() -> {
			Phone.set("controlledUnit", LOOSE);
			Phone.ball().posX = 340;
			Phone.ball().lift = 30;
		});
		Phone.press(Canvas.KEY_NUM0);
		Phone.frames(1);
		UnitSprite jumper = Phone.units()[player];
		assertTrue("tackle", jumper.intent == 1 || jumper.animTick > 0);
		assertTrue("jump", jumper.lift > 0);
		boolean dust = false;
		// Polls up to 30 frames for any live effect of kind 6 in the effects pool.
		for (int frame = 0; frame < 30 && !dust; frame++) {
			Phone.frames(1);
			for (UnitSprite effect : (UnitSprite[]) Phone.get("effects")) {
				dust |= effect.life > 0 && effect.kind == 6;
			}
		}
		assertTrue("dust where the player landed", dust);
	}

	@Test
	public void othersKeepersAndTheRefereeMoveAndTheHudShowsClockAndHolder() throws Exception {
		int holder = homeHolderAt(384, 520, 0);
		UnitSprite[] units = Phone.units();
		// Packs each position as x * 1000 + y, so one int per unit shows whether it moved, as long
		// as y stays under 1000.
		int[] before = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			before[i] = units[i].posX * 1000 + units[i].posY;
		}
		int clock = (Integer) Phone.get("matchClock");
		Phone.frames(20);
		boolean opponent = false;
		boolean keeper = false;
		boolean referee = false;
		for (int i = 0; i < units.length; i++) {
			boolean moved = units[i].life > 0 && before[i] != units[i].posX * 1000 + units[i].posY;
			opponent |= moved && units[i].team != HOME && units[i].kind < 15;
			keeper |= moved && (units[i].subtype == 35 || units[i].subtype == 55);
			referee |= moved && units[i].kind == 19;
		}
		assertTrue(opponent);
		assertTrue(keeper);
		assertTrue(referee);
		// Twenty frames must add at least 20 * 24 = 480 to matchClock.
		assertTrue((Integer) Phone.get("matchClock") >= clock + 20 * 24);

		int height = MidletHost.getScreenHeight();
		int[] pixels = new int[2];
		Phone.between(() -> {
			// Renders one frame offscreen on the event thread with the holder named. It samples a
			// pixel at 3, 3 and one just above the bottom text line, fontHeight + 10 from the
			// bottom edge at x 2.
			Phone.set("controlledUnit", holder);
			Image frame = Image.createImage(MidletHost.getScreenWidth(), height);
			Phone.game.runFrame(frame.getGraphics());
			frame.getRGB(pixels, 0, 1, 3, 3, 1, 1);
			frame.getRGB(pixels, 1, 1, 2, height - 2 - MidletHost.fontHeight - 8, 1, 1);
		});
		// The mask drops the alpha byte from the ARGB value getRGB returns.
		assertEquals("clock panel", 14576640, pixels[0] & 0xffffff);
		int[][] teamColors = (int[][]) Phone.get("teamColors");
		assertEquals("holder's banner", teamColors[HOME][0], pixels[1] & 0xffffff);
	}
}
