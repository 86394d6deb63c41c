package wfb;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that hosts BattleScreen: it runs the frame loop, sets BattleScreen's key flags from
 * the keys and turns the Menu command into a pause.
 */
final class MidletHost extends Canvas implements Runnable, CommandListener {
	private static final int FRAME_MILLIS = 80;
	static MidletHost canvas;
	/** While set, BattleScreen neither adds nor removes the Menu command. */
	static boolean commandsHandled;
	static Font font;
	static int fontHeight;
	ww_Main midlet;
	BattleScreen battle;

	MidletHost(ww_Main midlet) {
		this.midlet = midlet;
		canvas = this;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		setCommandListener(this);
		battle = new BattleScreen(this);
	}

	static int getScreenWidth() {
		return canvas.getWidth();
	}

	static int getScreenHeight() {
		return canvas.getHeight();
	}

	/**
	 * Draws text at the anchor, first outlined by outline pixels in outlineColor, then in color.
	 */
	static void drawText(Graphics g, String text, int x, int y, int anchor,
			int outline, int outlineColor, int color) {
		g.setFont(font);
		g.setColor(outlineColor);
		for (int dx = -outline; dx <= outline; dx++) {
			for (int dy = -outline; dy <= outline; dy++) {
				g.drawString(text, x + dx, y + dy, anchor);
			}
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public void run() {
		while (midlet.host == this) {
			long frameStart = System.currentTimeMillis();
			battle.resumeGame();
			repaint();
			serviceRepaints();
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException ex) {
			}
		}
	}

	protected void paint(Graphics g) {
		battle.runFrame(g);
	}

	protected void keyPressed(int keyCode) {
		setKey(keyCode, true);
		battle.processInput();
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	/**
	 * Sets a key's held flag while it is down; a press also latches its Pressed flag, which
	 * BattleScreen clears after the next played frame. 0 passes and 5 or Fire shoots.
	 */
	private void setKey(int keyCode, boolean down) {
		switch (keyCode) {
		case KEY_NUM1:
			BattleScreen.keyUpLeft = down;
			BattleScreen.keyUpLeftPressed |= down;
			return;
		case KEY_NUM2:
			BattleScreen.keyUpAlt = down;
			BattleScreen.keyUpAltPressed |= down;
			return;
		case KEY_NUM3:
			BattleScreen.keyUpRight = down;
			BattleScreen.keyUpRightPressed |= down;
			return;
		case KEY_NUM4:
			BattleScreen.keyLeftAlt = down;
			BattleScreen.keyLeftAltPressed |= down;
			return;
		case KEY_NUM6:
			BattleScreen.keyRightAlt = down;
			BattleScreen.keyRightAltPressed |= down;
			return;
		case KEY_NUM7:
			BattleScreen.keyDownLeft = down;
			BattleScreen.keyDownLeftPressed |= down;
			return;
		case KEY_NUM8:
			BattleScreen.keyDownAlt = down;
			BattleScreen.keyDownAltPressed |= down;
			return;
		case KEY_NUM9:
			BattleScreen.keyDownRight = down;
			BattleScreen.keyDownRightPressed |= down;
			return;
		case KEY_NUM0:
			BattleScreen.actionA = down;
			BattleScreen.actionAPressed |= down;
			return;
		case KEY_NUM5:
			BattleScreen.fireHeld = down;
			BattleScreen.actionBPressed |= down;
			return;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			BattleScreen.keyUp = down;
			BattleScreen.keyUpPressed |= down;
			break;
		case DOWN:
			BattleScreen.keyDown = down;
			BattleScreen.keyDownPressed |= down;
			break;
		case LEFT:
			BattleScreen.keyLeft = down;
			BattleScreen.keyLeftPressed |= down;
			break;
		case RIGHT:
			BattleScreen.keyRight = down;
			BattleScreen.keyRightPressed |= down;
			break;
		case FIRE:
			BattleScreen.fireHeld = down;
			BattleScreen.actionBPressed |= down;
			break;
		}
	}

	/** The Menu command pauses play as the menu key does, and leaves no flag set. */
	public void commandAction(Command command, Displayable displayable) {
		BattleScreen.menuKey = true;
		battle.processInput();
		BattleScreen.menuKey = false;
	}
}
