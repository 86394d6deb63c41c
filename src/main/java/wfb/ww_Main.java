package wfb;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the canvas host, which runs the game, and shows it.
 */
public class ww_Main extends MIDlet {
	/** BattleScreen's mode on every menu screen; mode 0 is play. */
	static final int MENU_MODE = 1;
	/** The screen id of play, which is none of the menu screens 0-11. */
	static final int GAME_SCREEN = 12;
	/** Shown during play; it pauses the match. */
	static final Command MENU_COMMAND = new Command("Menu", Command.SCREEN, 1);
	/** The running host; the frame loop stops once this no longer names it. */
	MidletHost host;

	protected void startApp() {
		if (host == null) {
			host = new MidletHost(this);
			new Thread(host).start();
		}
		Display.getDisplay(this).setCurrent(host);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		host = null;
		notifyDestroyed();
	}
}
