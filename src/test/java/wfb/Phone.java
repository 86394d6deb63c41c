package wfb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator without a window, as the start command does with
 * one, presses keys through the emulator's display and reads the game's state.
 */
final class Phone {
	static BattleScreen game;

	private Phone() {
	}

	/** Starts ww_Main; options go to the emulator before the MIDlet's name. */
	static void start(String... options) throws Exception {
		MidletHost.canvas = null;
		List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
		args.addAll(Arrays.asList(options));
		args.add("wfb.ww_Main");
		Headless.main(args.toArray(new String[0]));
		long end = System.currentTimeMillis() + 20000;
		while (MidletHost.canvas == null || MidletHost.canvas.battle == null
				|| !MidletHost.canvas.isShown()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not start");
			}
			Thread.sleep(10);
		}
		game = MidletHost.canvas.battle;
	}

	/** Starts the game and goes through splash, opening text, loading and title to the main menu. */
	static void startToMainMenu(String... options) throws Exception {
		start(options);
		frames(21);
		fire();
		frames(21);
		fire();
		frames(35);
		fire();
		frames(2);
	}

	/** From the main menu: New game, the first team, the versus screen and loading, to play. */
	static void startMatch() throws Exception {
		fire();
		fire();
		frames(21);
		fire();
		frames(12);
		waitFor("messageShown", 1);
	}

	/** Ends the match's second half at this score and leaves the result screen with Fire. */
	static void endSecondHalf(int homeGoals, int awayGoals) throws Exception {
		between(() -> {
			set("period", 1);
			set("homeScore", homeGoals);
			set("awayScore", awayGoals);
			set("matchClock", 20990);
		});
		frames(22);
		fire();
	}

	/** Sends the loose ball from x, y at the given speed, last touched by a player of team. */
	static void kickLooseBall(int team, int x, int y, int velX, int velY) throws Exception {
		waitFor("messageShown", 1);
		between(() -> {
			UnitSprite[] units = units();
			for (int i = 0; i < units.length; i++) {
				if (units[i].life > 0 && units[i].team == team && units[i].kind < 15) {
					set("lastHolder", i);
				}
			}
			set("controlledUnit", 38);
			UnitSprite ball = ball();
			ball.posX = x;
			ball.posY = y;
			ball.velX = (byte) velX;
			ball.velY = (byte) velY;
			ball.lift = 0;
			ball.liftVel = 0;
		});
		frames(1);
	}

	/** Waits until a field of the game holds a value. */
	static void waitFor(String name, Object value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!value.equals(get(name))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(name + " is " + get(name) + ", not " + value);
			}
			Thread.sleep(5);
		}
	}

	static UnitSprite[] units() {
		return (UnitSprite[]) get("units");
	}

	static UnitSprite ball() {
		return units()[(Byte) get("ballUnit")];
	}

	static int holder() {
		return (Integer) get("controlledUnit");
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MidletHost.canvas.midlet).getDisplayAccess();
	}

	static int keyOf(int gameAction) {
		return MidletHost.canvas.getKeyCode(gameAction);
	}

	/** Presses and releases a key, given by its key code, and waits a frame. */
	static void key(int keyCode) throws Exception {
		press(keyCode);
		frames(1);
	}

	/** Presses and releases a key. */
	static void press(int keyCode) {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/** Presses Fire on the Exit item and waits until the MIDlet has let go of its host. */
	static void exit() throws Exception {
		ww_Main midlet = MidletHost.canvas.midlet;
		press(keyOf(Canvas.FIRE));
		long end = System.currentTimeMillis() + 10000;
		while (midlet.host != null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	static void fire() throws Exception {
		key(keyOf(Canvas.FIRE));
	}

	static void up() throws Exception {
		key(keyOf(Canvas.UP));
	}

	static void down() throws Exception {
		key(keyOf(Canvas.DOWN));
	}

	/** Holds a key down for a number of frames. */
	static void hold(int keyCode, int count) throws Exception {
		display().keyPressed(keyCode);
		frames(count);
		display().keyReleased(keyCode);
	}

	/** Chooses the Menu command, as its soft button does. */
	static void menuCommand() throws Exception {
		display().commandAction(ww_Main.MENU_COMMAND, MidletHost.canvas);
		frames(1);
	}

	/** Waits for a number of frames of the game's loop, up to the end of the last one. */
	static void frames(int count) throws Exception {
		long end = System.currentTimeMillis() + 1000L * count + 5000;
		int last = (Integer) get("frameTick");
		while (count > 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the frame loop stopped");
			}
			Thread.sleep(5);
			int now = (Integer) get("frameTick");
			if (now != last) {
				count--;
				last = now;
			}
		}
		between(() -> {
		});
	}

	/** Runs code on the emulator's event thread, between two frames. */
	static void between(final Runnable code) throws Exception {
		final Object done = new Object();
		final boolean[] ran = { false };
		Display.getDisplay(MidletHost.canvas.midlet).callSerially(new Runnable() {
			public void run() {
				code.run();
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			if (!ran[0]) {
				done.wait(10000);
			}
		}
	}

	static int screen() {
		return (Integer) get("screenId");
	}

	/** Reads a field of the game, private or static ones too. */
	static Object get(String name) {
		try {
			return field(name).get(game);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	static void set(String name, Object value) {
		try {
			field(name).set(game, value);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	private static Field field(String name) throws ReflectiveOperationException {
		Field field = BattleScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
