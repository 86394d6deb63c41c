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
	static void startToMainMenu() throws Exception {
		start();
		frames(21);
		fire();
		frames(21);
		fire();
		frames(35);
		fire();
		frames(2);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MidletHost.canvas.midlet).getDisplayAccess();
	}

	static int keyOf(int gameAction) {
		return MidletHost.canvas.getKeyCode(gameAction);
	}

	/** Presses and releases a key, given by its key code. */
	static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		frames(1);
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

	/** Waits for a number of frames of the game's loop. */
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
			while (!ran[0]) {
				done.wait(10000);
			}
		}
	}

	static int screen() throws Exception {
		return (Integer) get("screenId");
	}

	static Object get(String name) throws Exception {
		return field(name).get(game);
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(game, value);
	}

	private static Field field(String name) throws Exception {
		Field field = BattleScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
