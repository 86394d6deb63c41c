/*
 * Runs a top-down football match and the menu, result and score-table screens around it, drawing
 * with MIDP Graphics. Each runFrame call advances and draws one frame: in mode 0 it steers the
 * player's unit from the static key flags, runs the AI, moves every live unit with a trial move
 * checked against the map edges, handles goals and restarts, and then draws the pitch, sprites and
 * HUD; in any other mode drawScreen paints the screen chosen by screenId. processInput reads the
 * same key flags to move between screens. The loading steps run readPakHeader then loadAllImages,
 * or resetLevel then loadLevelObjects, before play starts. Text comes from a UTF-8 resource read
 * once in the constructor, and options, progress and a three-row score table persist in
 * SettingsStore records.
 */
package wfb;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Holds the whole match and menu state. Most fields are static, so the key flags and match values
 * are reached without an instance; units and effects are fixed pools whose free slots have life 0.
 */
final class BattleScreen {
	/**
	 * Counts frames in runFrame and is reset to 0 by resetLevel. Its parity gates AI updates and
	 * non-ball friction, checkCollision only tests on odd ticks, and it sets the phase that
	 * stepsToward starts from.
	 */
	private int frameTick;
	/**
	 * Indexed [column][row] in tiles of tileSize pixels. Values under 20 are drawn from
	 * tileImages; each marker value read by loadLevelObjects is overwritten with a neighbouring
	 * tile once used.
	 */
	private byte[][] tileMap;
	private Image[] tileImages;
	/**
	 * Rows follow unit kind: 0-9 are teams, whose column 13 is the team badge; row 15 holds the
	 * ball frames (0-1 normally, 2-3 with animFrameOffset, 4 drawn under a loose ball); rows 16-19
	 * hold the images of the other kinds.
	 */
	private Image[][] unitImages;
	/**
	 * Rows follow effect kind. Rows 0 and 1 hold the markers drawn under players, row 0 under
	 * selectedUnit; row 6 is the landing effect, whose frame slots share three images.
	 */
	private Image[][] effectImages;
	/**
	 * Reused for the legal splash and then the title pictures. It is set to null when screen 8
	 * starts its transition or when a load fails, and drawScreen skips it while it is null.
	 */
	private Image splashImage;
	private Image arrowRightImage;
	private Image arrowLeftImage;
	private Image overlayImage = null;
	private Image homeStripImage;
	private Image awayStripImage;
	private MidletHost host;
	private SettingsStore settings;
	private SoundPlayer sound;
	/**
	 * Map size in tiles, read from the first two bytes of the map in resetLevel; it is 2 by 2
	 * until then. Pixel width is mapCols * tileSize.
	 */
	private static byte mapRows = 2;
	private static byte mapCols = 2;
	/**
	 * Tile value that, when it is the edge tile read for a unit past the map border, makes
	 * runFrame keep that unit's trial move and skip the rest of its update for the frame.
	 */
	private static byte skipMarker = 20;
	/**
	 * Length of tileImages. loadAllImages fills only indices 1-15, and index 0 stays null.
	 */
	private static int imageCount = 108;
	/**
	 * Also the "none" value for controlledUnit, lastHolder, spawnUnit and findTarget results.
	 * findTarget also returns maxUnits + 1 and maxUnits + 2 for the two goals.
	 */
	private static byte maxUnits = 38;
	private byte homeTeam = 0;
	private byte awayTeam = 0;
	private static byte effectRows = 7;
	/**
	 * Size of the effects pool. spawnEffect returns this value when every slot is busy, and its
	 * caller checks for it.
	 */
	private static byte maxEffects = 40;
	private static byte pendingTeam = 0;
	/**
	 * 1 or -1, and says which goal each team attacks. With 1 the home team scores at the top end
	 * and its holder runs toward y 0; with -1 the ends are swapped. runFrame flips it between
	 * periods and resetMatch restores 1.
	 */
	private byte facingDirection = 1;
	/**
	 * 1 asks the next loadLevelObjects on a loaded map to move every unit between the home and
	 * away team, so the sides change ends with their units. That call clears it.
	 */
	private byte sideSwapPending = 0;
	/**
	 * tileSize must equal 1 << tileShift, because clampCamera and drawField divide by shifting
	 * while the rest of the class multiplies by tileSize.
	 */
	private static byte tileSize = 16;
	private static int tileShift = 4;
	/**
	 * Index of the home unit the keys steer. findNearestUnits(1) moves it to the home unit nearest
	 * the ball, and checkCollision moves it to any home unit that gains the ball.
	 */
	private static byte selectedUnit = 0;
	/**
	 * Index of the ball, spawned as kind 15 from map tile 69 in loadLevelObjects.
	 */
	private static byte ballUnit;
	/**
	 * Away unit nearest the ball, refreshed every frame by findNearestUnits; the AI lets this unit
	 * chase more often. It stays 0 when no away unit is within 512 pixels of the ball.
	 */
	private static byte nearestEnemy = 0;
	/**
	 * Permutation of unit indices kept between frames and re-sorted by depth in drawUnits. Because
	 * last frame's order is kept, the sort usually needs few passes.
	 */
	private byte[] drawOrder;
	/**
	 * Fixed pool of maxUnits sprites created once in the constructor. A slot is free while its
	 * life is 0, and spawnUnit reuses the first free one.
	 */
	private UnitSprite[] units = new UnitSprite[maxUnits];
	private UnitSprite[] effects = new UnitSprite[maxEffects];
	private boolean mapLoaded = false;
	/**
	 * Stage that the main menu's continue item resumes at. It is reset to 0 when stage passes 8 or
	 * difficulty changes; while it is 0 the continue item is drawn in another colour and
	 * moveCursor steps over it.
	 */
	private static int currentLevel;
	/**
	 * Number of matches won in the current run, starting at 0. Away speed and AI shooting and
	 * tackling odds grow with it, and the run ends once it passes 8.
	 */
	private static int stage;
	private static int homeScore;
	private static int awayScore;
	/**
	 * Periods finished in this match: 0 during the first, 1 during the second. After the second,
	 * the result screen decides between the next stage and the end of the run.
	 */
	private static int period;
	/**
	 * Set to 1 when a level second period runs past time, so the draw message is queued only once;
	 * it is reset when the period ends.
	 */
	private static int resultPhase = 0;
	/**
	 * Held-key flags, static and package-visible so they can be set without an instance. During
	 * play runFrame reads them and clears them all while the canvas is not shown, so a key
	 * released while hidden does not stay down.
	 */
	static boolean keyUp;
	static boolean keyDown;
	static boolean keyLeft;
	static boolean keyRight;
	static boolean keyUpLeft;
	static boolean keyUpAlt;
	static boolean keyUpRight;
	static boolean keyLeftAlt;
	static boolean keyDownAlt2;
	static boolean keyRightAlt;
	static boolean keyDownLeft;
	static boolean keyDownAlt;
	static boolean keyDownRight;
	static boolean actionA;
	static boolean fireHeld;
	static boolean actionB;
	static boolean menuKey;
	/**
	 * Latched presses that count even when the key is released before the frame runs. During play
	 * runFrame clears every one after reading, so each press acts for one frame.
	 */
	static boolean keyUpPressed;
	static boolean keyDownPressed;
	static boolean keyLeftPressed;
	static boolean keyRightPressed;
	static boolean keyUpLeftPressed;
	static boolean keyUpAltPressed;
	static boolean keyUpRightPressed;
	static boolean keyLeftAltPressed;
	static boolean keyDownAlt2Pressed;
	static boolean keyRightAltPressed;
	static boolean keyDownLeftPressed;
	static boolean keyDownAltPressed;
	static boolean keyDownRightPressed;
	static boolean actionAPressed;
	static boolean actionBPressed;
	/**
	 * Unit that has the ball, or maxUnits while it is loose. checkCollision sets it; a kick, a
	 * restart or loadLevelObjects clears it or sets a kick-off taker.
	 */
	private static int controlledUnit;
	/**
	 * Last unit that had the ball, or maxUnits. It decides goal kick against corner when the ball
	 * goes out, and whose opponents take the restart.
	 */
	private static int lastHolder;
	/**
	 * Static loop counter reused by the constructor, readPakHeader and spawnUnit; its value
	 * carries no meaning between calls.
	 */
	private static int scratchIndex;
	private static int screenWidth;
	private static int screenHeight;
	private static int centerY;
	private static int centerX;
	/**
	 * Sub-tile scroll set by clampCameraX and clampCameraY: the negative remainder of the view
	 * position within a tile, -15 to 0, or 0 when the view is pinned to a map edge.
	 */
	private byte cameraOffsetX;
	private byte cameraOffsetY;
	/**
	 * Frames left showing both teams' short names and scores after each kick-off; loadLevelObjects
	 * sets 15. The centre message cannot finish until this reaches 0.
	 */
	private int introTimer;
	/**
	 * True when the split pack resource exists. Its size table holds bare 2-byte sizes, while the
	 * single resource has 26 other bytes before each entry's size.
	 */
	private boolean usingSplitPak = false;
	/**
	 * Scratch buffer for one packed image. readNextImage copies each image here, so every size in
	 * the table must be at most 1024. loadAllImages releases it at the end.
	 */
	private byte[] readBuffer;
	private DataInputStream pakStream;
	/**
	 * Byte length of each packed image in stream order; imageIndex is the next image readNextImage
	 * reads.
	 */
	private short[] imageSizes;
	private short imageIndex = 0;
	private short imageTotal = 0;
	/**
	 * 1-based highlighted item of the current menu. On team select (screen 5) it is also the team
	 * index plus one.
	 */
	public int menuCursor = 1;
	/**
	 * First player-name row shown on team select, 1 to 12. It is reset to 1 whenever menuCursor
	 * moves.
	 */
	private int subMenuCursor = 1;
	public static int soundOn = 1;
	private static int difficulty = 1;
	/**
	 * 0 when idle. processInput sets 2 on screens 4 and 8 to start a loading step; drawScreen then
	 * adds 1 per frame and acts once it passes 10, about nine frames later.
	 */
	private int transitionTimer = 0;
	/**
	 * Match time in tenths of a second. Each frame of play adds 24, 600 make a minute, and a
	 * period ends once it passes 21000 (35:00).
	 */
	private int matchClock;
	private String text;
	private String message;
	private int textWidth;
	/**
	 * Frames since the current screen or message began. Screens wait for it to pass 20, and the
	 * centre message rises one pixel per frame of it.
	 */
	private int stateTimer = 0;
	/**
	 * 0 while the centre message scrolls, which freezes play in runFrame; 1 once the message has
	 * finished and play runs.
	 */
	private int messageShown = 0;
	int mode = ww_Main.MENU_MODE;
	/**
	 * Menu screen that drawScreen draws and processInput handles while mode is not 0. It starts at
	 * 9, the legal splash, which leads to 8 and then the title.
	 */
	private int screenId = 9;
	/**
	 * Total home goals across the current run. It is written to record 11 and into the score table
	 * when the run ends.
	 */
	private int savedScore = 0;
	private static int pitchArtOn = 1;
	private static int effectsOn = 1;
	/**
	 * Screen that settings (screen 10) returns to: 1 when opened from the in-game menu, where the
	 * difficulty row is locked, or 3 from the main menu.
	 */
	private int lastMenuScreen;
	/**
	 * 1 while a drawn second period runs on. It adds 2 to the ball's frame index, which picks
	 * frames 2-3 of row 15 of unitImages.
	 */
	private int animFrameOffset = 0;
	private String[] texts;
	/**
	 * Player names indexed [team][player], filled from texts 55 to 174 by buildUnitNames.
	 */
	private String[][] unitNames;
	/**
	 * Kick-off points in pixels, from map tiles 71 (home point) and 70 (away point). A kick-off
	 * taker of subtype 46 goes to the home point and one of subtype 26 to the away point.
	 */
	private int homeSpawnX;
	private int homeSpawnY;
	private int awaySpawnX;
	private int awaySpawnY;
	/**
	 * Team that kicks off at the next loadLevelObjects; after a goal it is set to the team that
	 * conceded.
	 */
	private int startSide;
	/**
	 * Cached score table from records 12-20, as three rows of (team, score, stage). A team of -1
	 * marks an empty row. addToHallOfFame shifts rows using these cached values.
	 */
	private int fameTeam1 = -1;
	private int fameScore1 = 0;
	private int fameStage1 = 0;
	private int fameTeam2 = -1;
	private int fameScore2 = 0;
	private int fameStage2 = 0;
	private int fameTeam3 = -1;
	private int fameScore3 = 0;
	private int fameStage3 = 0;
	private Random random = new Random();

	/**
	 * Two colours per team for the name bar of the ball holder: the outer frame first, then the
	 * inner fill.
	 */
	private static int[][] teamColors = { { 89975, 12171191 },
			{ 7894786, 1679619 }, { 616214, 9936899 }, { 7866882, 12894914 },
			{ 8158332, 10682625 }, { 786432, 12894914 }, { 136056, 7171532 },
			{ 655992, 10921124 }, { 7239682, 12894914 }, { 1181961, 10921124 } };
	
	/**
	 * Frames of a horizontal strip image as {x offset, width}, laid end to end (0 + 20 = 20, 20 +
	 * 15 = 35, and so on). Walking uses facing plus animation frame, reaching 0-8, and kicks use
	 * 8-11. Drawing clips a window of the frame's width and shifts the image left by its offset,
	 * so frame 3 shows strip pixels 56 to 78.
	 */
	private int stripFrames[][] = {
			{0, 20}, {20, 15}, {35, 21}, {56, 23},
			{79, 21}, {100, 14}, {114, 19}, {133, 23},
			{156, 14}, {170, 22}, {192, 14}, {206, 17}
			}; 

	/**
	 * Settings are opened before any record is read: records 5-11 need at least one record, and
	 * the score table needs more than 11. texts must load before buildUnitNames, which copies from
	 * it. The packed images load later, during the screen 8 transition.
	 */
	BattleScreen(MidletHost host) {
		this.host = host;
		settings = new SettingsStore();
		sound = new SoundPlayer(this);
		screenId = 9;
		screenWidth = MidletHost.getScreenWidth();
		screenHeight = MidletHost.getScreenHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		drawOrder = new byte[maxUnits];
		scratchIndex = 0;
		while (scratchIndex < maxUnits) {
			units[scratchIndex] = new UnitSprite((byte) 0);
			drawOrder[scratchIndex] = (byte) scratchIndex;
			scratchIndex++;
		}

		scratchIndex = 0;
		while (scratchIndex < maxEffects) {
			effects[scratchIndex] = new UnitSprite((byte) 6);
			scratchIndex++;
		}

		tileImages = new Image[imageCount];
		unitImages = new Image[22][14];
		effectImages = new Image[effectRows][8];
		settings.open();

		if (settings.recordCount() > 0) {
			loadSettings();
		}

		if (settings.recordCount() > 11) {
			loadHallOfFame();
		}

		// A stage above 8 means the saved run is finished, so continue starts again at stage 0.
		if ((currentLevel = stage) > 8) {
			currentLevel = 0;
		}

		try {
			splashImage = Image.createImage("/legal.png");
		} catch (Exception ex) {
		}

		// At most 205 non-empty lines are kept; names, menu labels and messages are looked up by
		// their index in this array.
		texts = loadTexts("/text.txt", 205);
		buildUnitNames();
	}

	/**
	 * Callers reduce the result with % n to pick one of n values, such as % 8 for a random facing.
	 */
	private int nextRandom() {
		return Math.abs(random.nextInt());
	}

	// Reads the UTF-8 text resource one non-empty line per entry.
	private String[] loadTexts(String path, int maxLines) {
		// The array always has 210 slots, and entries past the last line read stay null.
		String[] lines = new String[210];
		// Holds one line's bytes and is zero-filled after each line. A line must stay under 80
		// bytes: a longer one makes the store throw, and the catch below ends loading with the
		// lines read so far.
		byte[] lineBuf = new byte[80];
		int lineIndex = 0;
		int byteIndex = 0;
		for (int k = 0; k < lineBuf.length; k++) {
			lineBuf[k] = 0;
		}

		InputStream resourceAsStream = null;
		try {
			resourceAsStream = getClass()
					.getResourceAsStream(path);
			int c;
			// The end of the stream ends a last line that has no line break.
			while ((c = resourceAsStream.read()) != -1 || byteIndex > 0) {
				if (lineIndex >= maxLines) {
					break;
				}
				
				// A newline, carriage return, zero byte or end of stream ends the line. The loop
				// then decodes UTF-8 from the zero-filled buffer: a lead byte under 128 is one
				// character, under 224 it starts a two-byte form, and above that a three-byte
				// form. For example, bytes 195 and 169 give ((195 & 31) << 6) | (169 & 63) = 192 |
				// 41 = 233.
				if (c == '\n' || c == '\000' || c == '\r' || c == -1) {
					lineBuf[byteIndex] = 0;
					char[] chars = new char[lineBuf.length];
					int outLen = byteIndex = 0;
					for (int p = 0; p < chars.length; p++) {
						int code;
						if ((code = lineBuf[p] & 255) >= 128) {
							if (code < 224) {
								p++;
								code = (code & 31) << 6 | lineBuf[p] & 63;
							} else {
								p++;
								int partial = (code & 15) << 12
										| (lineBuf[p] & 63) << 6;
								p++;
								code = partial | lineBuf[p] & 63;
							}
						}
						// Drops the U+FEFF byte-order mark and the zero bytes left over from the
						// buffer fill.
						if (code != 65279 && code != 0) {
							chars[outLen++] = (char) code;
						}
					}

					lines[lineIndex] = new String(chars, 0, outLen);
					for (int k = 0; k < lineBuf.length; k++) {
						lineBuf[k] = 0;
					}

					// An empty result, such as from the second byte of a CR LF pair or from a
					// blank line, is overwritten by the next line, so indices count only non-empty
					// lines.
					if (lines[lineIndex].length() > 0) {
						lineIndex++;
					}
				} else {
					lineBuf[byteIndex] = (byte) c;
					byteIndex++;
				}
			}

		} catch (Exception ex) {
		} finally {
			try {
				// When the resource is missing, getResourceAsStream returns null; the first read
				// and this close then throw, both are caught, and every entry stays null.
				resourceAsStream.close();
			} catch (Exception ex) {
			}
		}

		return lines;
	}

	/**
	 * Leaves play for the given menu screen. The in-game command is removed unless
	 * MidletHost.commandsHandled is set.
	 */
	final void setScreen(int screen) {
		if (!MidletHost.commandsHandled) {
			MidletHost.canvas.removeCommand(ww_Main.MENU_COMMAND);
		}

		mode = ww_Main.MENU_MODE;
		screenId = screen;
	}

	/**
	 * In mode 0 the match is updated only once the centre message has finished; the pitch,
	 * effects, units and HUD are drawn either way, so the field stays visible while a message
	 * scrolls. In any other mode the frame goes to drawScreen.
	 */
	public final void runFrame(Graphics graphics) {
		frameTick++;
		stateTimer++;
		if (mode == 0) {
			if (messageShown == 1) {
				matchClock += 24;
				// Mode 0 only refreshes nearestEnemy. On every fifth frame mode 1 also moves the
				// player's control to the home unit nearest the ball.
				findNearestUnits(0);
				if (frameTick % 5 == 0) {
					findNearestUnits(1);
				}

				// Cleared each frame, so the selected unit only accelerates while a direction is
				// held.
				units[selectedUnit].steering = 0;
				if (keyUp || keyUpAlt || keyUpPressed || keyUpAltPressed) {
					units[selectedUnit].facing = 0;
					units[selectedUnit].steering = 1;
				}

				if (keyRight || keyRightAlt || keyRightPressed
						|| keyRightAltPressed) {
					units[selectedUnit].facing = 2;
					units[selectedUnit].steering = 1;
				}

				if (keyDown || keyDownAlt || keyDownPressed
						|| keyDownAltPressed) {
					units[selectedUnit].facing = 4;
					units[selectedUnit].steering = 1;
				}

				if (keyLeft || keyLeftAlt || keyLeftPressed
						|| keyLeftAltPressed) {
					units[selectedUnit].facing = 6;
					units[selectedUnit].steering = 1;
				}

				// Diagonals apply only to team players and are tested after the four single
				// directions, so a diagonal set here overrides them: up and right together give
				// facing 1, not 2.
				if (units[selectedUnit].kind == homeTeam
						|| units[selectedUnit].kind == awayTeam) {
					if (keyUpRight || keyUpAlt && keyRightAlt || keyUp
							&& keyRight || keyUpRightPressed || keyUpAltPressed
							&& keyRightAltPressed || keyUpPressed
							&& keyRightPressed) {
						units[selectedUnit].facing = 1;
						units[selectedUnit].steering = 1;
					}

					if (keyDownRight || (keyDownAlt || keyDownAlt2)
							&& keyRightAlt || keyDown && keyRight
							|| keyDownRightPressed
							|| (keyDownAltPressed || keyDownAlt2Pressed)
							&& keyRightAltPressed || keyDownPressed
							&& keyRightPressed) {
						units[selectedUnit].facing = 3;
						units[selectedUnit].steering = 1;
					}

					if (keyDownLeft || (keyDownAlt || keyDownAlt2)
							&& keyLeftAlt || keyDown && keyLeft
							|| keyDownLeftPressed || (keyDownAltPressed || keyDownAlt2Pressed)
							&& keyLeftAltPressed || keyDownPressed
							&& keyLeftPressed) {
						units[selectedUnit].facing = 5;
						units[selectedUnit].steering = 1;
					}

					if (keyUpLeft || keyUpAlt && keyLeftAlt || keyUp
							&& keyLeft || keyUpLeftPressed
							|| keyUpAltPressed && keyLeftAltPressed
							|| keyUpPressed && keyLeftPressed) {
						units[selectedUnit].facing = 7;
						units[selectedUnit].steering = 1;
					}
				}

				// Any fire key acts; fireHeld or a latched B press also marks the kick as a power
				// shot.
				if (actionA || actionAPressed || actionB || fireHeld
						|| actionBPressed) {
					if (fireHeld || actionBPressed) {
						units[selectedUnit].powerShot = 1;
					}

					// A holder starts a kick: actionState 1 becomes 2 at the end of this frame,
					// and the kick resolves on the next frame. Without the ball the unit starts a
					// tackle (intent); if the ball is in the air and the unit is on the ground and
					// off cooldown, it also jumps with 5-7 lift speed.
					if (controlledUnit == selectedUnit) {
						if (units[selectedUnit].actionState == 0) {
							units[selectedUnit].animTick = 0;
						}

						units[selectedUnit].actionState = 1;
					} else {
						if (units[selectedUnit].lift == 0
								&& units[ballUnit].lift > 0
								&& units[selectedUnit].cooldown == 0) {
							units[selectedUnit].liftVel += 5 + nextRandom() % 3;
						}

						if (units[selectedUnit].intent == 0) {
							units[selectedUnit].animTick = 0;
						}

						units[selectedUnit].intent = 1;
					}
				}

				// Every latched press is cleared after this frame's read, whether or not it did
				// anything.
				actionBPressed = false;
				actionAPressed = false;
				keyDownRightPressed = false;
				keyDownAltPressed = false;
				keyDownLeftPressed = false;
				keyRightAltPressed = false;
				keyDownAlt2Pressed = false;
				keyLeftAltPressed = false;
				keyUpRightPressed = false;
				keyUpAltPressed = false;
				keyUpLeftPressed = false;
				keyRightPressed = false;
				keyUpPressed = false;
				keyDownPressed = false;
				keyLeftPressed = false;
				if (!MidletHost.canvas.isShown()) {
					menuKey = false;
					actionB = false;
					fireHeld = false;
					actionA = false;
					keyDownRight = false;
					keyDownAlt = false;
					keyDownLeft = false;
					keyRightAlt = false;
					keyDownAlt2 = false;
					keyLeftAlt = false;
					keyUpRight = false;
					keyUpAlt = false;
					keyUpLeft = false;
					keyRight = false;
					keyDown = false;
					keyLeft = false;
					keyUp = false;
				}

				updateSpriteFlag(units[selectedUnit]);

				// Updates each live unit in index order: cooldown, kick resolution, tackle timing,
				// AI on even frames, then movement, edge tests, restarts and collisions.
				for (byte unit = 0; unit < maxUnits; unit++) {
					if (units[unit].life > 0) {
						if (units[unit].cooldown > 0) {
							units[unit].cooldown--;
						}

						HitResult hit;
						// actionState keeps counting up once set, so a value above 1 means the
						// kick was triggered last frame. Only the ball holder strikes the ball;
						// for any other unit the kick just ends.
						if (units[unit].actionState > 1) {
							if (units[unit].steering == 0) {
								units[unit].animTick++;
							}

							if (unit == controlledUnit) {
								int dx;
								int dy;
								if (units[unit].powerShot == 1) {
									if (unit == controlledUnit) {
										sound.playTrack(1);
									}

									// A power shot aims at a goal, because findTarget's mode 1
									// skips the teammate search.
									hit = findTarget(units[unit].team,
											units[unit].posX,
											units[unit].posY,
											units[unit].facing, 1);
									if (hit.extent != maxUnits) {
										dx = hit.x - units[unit].posX;
										dy = hit.y - units[unit].posY;
										// Both speeds come from stepsToward, and the lift speed is
										// 5/8 of the larger one. For example, velX 8 and velY 3
										// give liftVel 5.
										units[ballUnit].velX = (byte) stepsToward(dx);
										units[ballUnit].velY = (byte) stepsToward(dy);
										if (Math
												.abs(units[ballUnit].velX) > Math
												.abs(units[ballUnit].velY)) {
											units[ballUnit].liftVel = (byte) (Math
													.abs(units[ballUnit].velX) * 5 / 8);
										} else {
											units[ballUnit].liftVel = (byte) (Math
													.abs(units[ballUnit].velY) * 5 / 8);
										}

										// Adds 6 toward the kicker's facing, so a shot leans the
										// way the kicker looks as well as toward the target;
										// facing 1 (up-right) adds 6 to x and -6 to y.
										switch (units[unit].facing) {
										case 0:
											units[ballUnit].velY = (byte) (units[ballUnit].velY - 6);
											break;
										case 1:
											units[ballUnit].velX = (byte) (units[ballUnit].velX + 6);
											units[ballUnit].velY = (byte) (units[ballUnit].velY - 6);
											break;
										case 2:
											units[ballUnit].velX = (byte) (units[ballUnit].velX + 6);
											break;
										case 3:
											units[ballUnit].velX = (byte) (units[ballUnit].velX + 6);
											units[ballUnit].velY = (byte) (units[ballUnit].velY + 6);
											break;
										case 4:
											units[ballUnit].velY = (byte) (units[ballUnit].velY + 6);
											break;
										case 5:
											units[ballUnit].velX = (byte) (units[ballUnit].velX - 6);
											units[ballUnit].velY = (byte) (units[ballUnit].velY + 6);
											break;
										case 6:
											units[ballUnit].velX = (byte) (units[ballUnit].velX - 6);
											break;
										case 7:
											units[ballUnit].velX = (byte) (units[ballUnit].velX - 6);
											units[ballUnit].velY = (byte) (units[ballUnit].velY - 6);
										}

										// Half the kicker's own velocity carries into the ball,
										// then a random spread is added: -5 to 5 in x, -2 to 2 in
										// y and -1 to 1 in lift.
										units[ballUnit].velX = (byte) (units[ballUnit].velX + units[unit].velX / 2);
										units[ballUnit].velY = (byte) (units[ballUnit].velY + units[unit].velY / 2);
										units[ballUnit].liftVel = (byte) (units[ballUnit].liftVel + units[unit].liftVel / 2);
										units[ballUnit].velX += nextRandom() % 11 - 5;
										units[ballUnit].velY += nextRandom() % 5 - 2;
										units[ballUnit].liftVel += nextRandom() % 3 - 1;
									}
								} else {
									if (unit == controlledUnit) {
										sound.playTrack(3);
									}

									// A pass aims at the nearest teammate more than 60 pixels
									// ahead along the facing; with none, findTarget falls back to
									// a goal.
									hit = findTarget(units[unit].team,
											units[unit].posX,
											units[unit].posY,
											units[unit].facing, 2);
									// A pass rises less than a shot: its lift speed is half the
									// larger component, so velX 6 gives liftVel 3.
									if (hit.extent != maxUnits) {
										dx = hit.x - units[unit].posX;
										dy = hit.y - units[unit].posY;
										units[ballUnit].velX = (byte) stepsToward(dx);
										units[ballUnit].velY = (byte) stepsToward(dy);
										if (Math
												.abs(units[ballUnit].velX) > Math
												.abs(units[ballUnit].velY)) {
											units[ballUnit].liftVel = (byte) (Math
													.abs(units[ballUnit].velX) * 5 / 10);
										} else {
											units[ballUnit].liftVel = (byte) (Math
													.abs(units[ballUnit].velY) * 5 / 10);
										}
									}
								}

								// The ball is loose after any kick by the holder. The cooldown of
								// 5 stops the kicker from regaining it at once, because
								// checkCollision only hands the ball to units with cooldown 0.
								controlledUnit = maxUnits;
								units[unit].cooldown = 5;
							}

							units[unit].actionState = 0;
							units[unit].powerShot = 0;
							units[unit].animTick = 0;
						}

						if (units[unit].actionState > 0) {
							units[unit].actionState++;
						}

						// A tackle lasts one animation cycle less a tick, frameCount * frameTicks
						// - 1, which is 3 ticks for a player with 2 and 2. The tick only advances
						// while the unit is not steering.
						if (units[unit].intent > 0 && units[unit].cooldown == 0) {
							if (units[unit].steering == 0) {
								units[unit].animTick++;
							}

							if (units[unit].animTick >= units[unit].frameCount
									* units[unit].frameTicks - 1) {
								units[unit].intent = 0;
								units[unit].animTick = 0;
							}
						}

						// AI runs on even frames for every player other than the selected one, and
						// for the kind 19 unit. && binds tighter than ||, so the kind 19 unit
						// needs neither of the first two conditions.
						if (unit != selectedUnit && units[unit].kind < 15
								|| units[unit].kind == 19) {
							if (frameTick % 2 == 0) {
								if (units[unit].life > 0) {
									int targetX = 0;
									int targetY = 0;
									// chance is the percent likelihood, this frame, that the unit
									// heads for the ball (or the goal, for the holder) rather than
									// its anchor. The kind 19 unit uses 75. With the ball loose, a
									// unit uses 100 near its anchor and 25 elsewhere. The holder
									// uses 100; a unit away from its anchor that is not
									// nearestEnemy uses 5; a teammate of the holder uses 25; an
									// opponent of the holder uses 100.
									if (units[unit].kind == 19) {
										units[unit].chance = 75;
									} else if (controlledUnit == maxUnits) {
										if (isNearHome(unit, 55)) {
											units[unit].chance = 100;
										} else {
											units[unit].chance = 25;
										}
									} else if (unit == controlledUnit) {
										units[unit].chance = 100;
									} else if (!isNearHome(unit, 55)
											&& nearestEnemy != unit) {
										units[unit].chance = 5;
									} else if (units[controlledUnit].team == units[unit].team) {
										units[unit].chance = 25;
									} else {
										units[unit].chance = 100;
									}

									// Any chance above stage loses 4, so at stage 2 the values
									// become 71, 96, 21 and 1.
									if (units[unit].chance > stage) {
										units[unit].chance -= 4;
									}

									// The direction is only chosen again while the unit is not
									// kicking.
									if (units[unit].actionState == 0) {
										if (nextRandom() % 100 < units[unit].chance) {
											// The holder runs for the centre of the end it
											// attacks: y 0 when attacking the top, the map's
											// bottom edge otherwise.
											if (unit == controlledUnit) {
												targetX = mapCols * tileSize / 2;
												if (facingDirection > 0
														&& units[unit].team == homeTeam
														|| facingDirection < 0
														&& units[unit].team == awayTeam) {
													targetY = 0;
												} else {
													targetY = mapRows
															* tileSize;
												}
											} else {
												targetX = units[ballUnit].posX;
												targetY = units[ballUnit].posY;
											}
										} else {
											// Otherwise the unit heads back to its anchor, the
											// home position set from the map.
											targetX = units[unit].anchorX;
											targetY = units[unit].anchorY;
										}

										// The kind 19 unit tracks the ball from above and to the
										// left: 24 to 39 pixels above it and 17 to 32 pixels left
										// of it.
										if (units[unit].kind == 19) {
											targetY = units[ballUnit].posY
													- 24 - nextRandom() % 16;
											targetX = units[ballUnit].posX
													- 32 + nextRandom() % 16;
										}

										// Facings run clockwise from 0 (up): 1 up-right, 2 right,
										// 3 down-right, 4 down, 5 down-left, 6 left, 7 up-left. A
										// target off both axes gives a diagonal; otherwise the
										// cardinal block chooses, and its y test wins over x. A
										// unit exactly at its target keeps facing 0.
										units[unit].facing = 0;
										if (units[unit].posX < targetX
												&& units[unit].posY < targetY) {
											units[unit].facing = 3;
										}

										if (units[unit].posX > targetX
												&& units[unit].posY < targetY) {
											units[unit].facing = 5;
										}

										if (units[unit].posX < targetX
												&& units[unit].posY > targetY) {
											units[unit].facing = 1;
										}

										if (units[unit].posX > targetX
												&& units[unit].posY > targetY) {
											units[unit].facing = 7;
										}

										if (units[unit].facing == 0) {
											if (units[unit].posX < targetX) {
												units[unit].facing = 2;
											} else if (units[unit].posX > targetX) {
												units[unit].facing = 6;
											}

											if (units[unit].posY < targetY) {
												units[unit].facing = 4;
											} else if (units[unit].posY > targetY) {
												units[unit].facing = 0;
											}
										}
									}

									// An opponent of the holder within Manhattan distance 52
									// starts a tackle with odds of 1 in 14 - (2 * difficulty +
									// stage / 2). For example, difficulty 1 at stage 4 gives 1 in
									// 10 per AI frame, and difficulty 3 at stage 8 gives 1 in 4.
									if (units[unit].kind != 19) {
										if (controlledUnit != maxUnits
												&& controlledUnit != unit
												&& units[unit].team != units[controlledUnit].team
												&& nextRandom()
														% (14 - ((difficulty << 1) + stage / 2)) == 0
												&& Math
														.abs(units[controlledUnit].posX
																- units[unit].posX)
														+ Math
																.abs(units[controlledUnit].posY
																		- units[unit].posY) < 52) {
											units[unit].intent = 1;
										}

										updateSpriteFlag(units[unit]);
										// An AI holder that has come within maxSpeed of the end
										// line's y shoots, with a random facing among 7, 0 and 1
										// when attacking the top, or 3, 4 and 5 when attacking the
										// bottom.
										if (unit == controlledUnit
												&& units[unit].actionState == 0) {
											if (Math
													.abs(units[unit].posY
															- targetY) < units[unit].maxSpeed) {
												if (facingDirection > 0
														&& units[unit].team == homeTeam
														|| facingDirection < 0
														&& units[unit].team == awayTeam) {
													units[unit].facing = (byte) ((nextRandom()
															% 3 + 7) % 8);
												}

												if (facingDirection < 0
														&& units[unit].team == homeTeam
														|| facingDirection > 0
														&& units[unit].team == awayTeam) {
													units[unit].facing = (byte) (nextRandom()
															% 3 + 3);
												}

												updateSpriteFlag(units[unit]);
												units[unit].actionState = 1;
											}

											// sideFlag must match the end being attacked: 1
											// (facing up) when attacking the top, 0 (facing down)
											// when attacking the bottom. Only then may the AI
											// holder shoot early.
											if (units[unit].sideFlag == 1
													&& facingDirection > 0
													&& units[unit].team == homeTeam
													|| units[unit].sideFlag == 0
													&& facingDirection > 0
													&& units[unit].team == awayTeam
													|| units[unit].sideFlag == 0
													&& facingDirection < 0
													&& units[unit].team == homeTeam
													|| units[unit].sideFlag == 1
													&& facingDirection < 0
													&& units[unit].team == awayTeam) {
												// kickFlag marks the attacking zone: the top 40% of
												// the map height when attacking the top, or below
												// 60% when attacking the bottom. For a map 1600
												// pixels high these are y under 640 and y over 960.
												// In the zone the holder always shoots, with power;
												// elsewhere it shoots with odds of 1 in 13 - (2 *
												// difficulty + stage / 2).
												int kickFlag = 0;
												if ((facingDirection > 0
														&& units[unit].team == homeTeam || facingDirection < 0
														&& units[unit].team == awayTeam)
														&& units[unit].posY < (mapRows
																* tileSize << 2) / 10) {
													kickFlag = 1;
												}

												if ((facingDirection < 0
														&& units[unit].team == homeTeam || facingDirection > 0
														&& units[unit].team == awayTeam)
														&& units[unit].posY > mapRows
																* tileSize * 6
																/ 10) {
													kickFlag = 1;
												}

												if (nextRandom()
														% (13 - ((difficulty << 1) + stage / 2)) == 0
														|| kickFlag != 0) {
													units[unit].actionState = 1;
													if (kickFlag == 1) {
														units[unit].powerShot = 1;
													}

													units[unit].cooldown = 5;
												}
											}
										}
									}

									if (!isNearHome(unit, 5)) {
										units[unit].steering = 1;
									} else if (frameTick % 2 == 0) {
										units[unit].steering = 1;
									}
								}

								updateSpriteFlag(units[unit]);
							}
						}

						// Trial move: the unit's state is saved, it moves once freely, its new box
						// is recorded in hit, and the saved state is restored below. A second move
						// then runs with each axis allowed or blocked by the edge test.
						hit = new HitResult();
						int prevLift = units[unit].lift;
						int prevPosX = units[unit].posX;
						int prevPosY = units[unit].posY;
						byte prevVelX = units[unit].velX;
						byte prevVelY = units[unit].velY;
						int prevAnim = units[unit].animTick;
						units[unit].canMoveX = 1;
						units[unit].canMoveY = 1;
						moveUnit(units[unit], (byte) 1, (byte) 1, unit);
						byte stepVelX = units[unit].velX;
						byte stepVelY = units[unit].velY;
						// Here extent and range carry the unit's width and height, not the target
						// index and distance they hold when findTarget returns them.
						hit.extent = units[unit].width;
						hit.range = units[unit].height;
						hit.x = units[unit].posX;
						hit.y = units[unit].posY;
						int outX = 0;
						int outY = 0;
						int goalFlag = 0;
						int goalKick = 0;
						int corner = 0;
						byte blockType;
						// The ball's out-of-play test. The playing area is inset 15 tiles from
						// each side and 9 tiles from the top and bottom, and the ball is out once
						// it passes any of those lines.
						if (units[unit].kind == 15) {
							int fieldWidth = mapCols * tileSize;
							int fieldHeight = mapRows * tileSize;
							int marginY = 9 * tileSize;
							int marginX = 15 * tileSize;
							int outOfPlay = units[ballUnit].posX > fieldWidth
									- marginX ? 1
									: units[ballUnit].posX < marginX ? 1
											: units[ballUnit].posY > fieldHeight
													- marginY ? 1
													: units[ballUnit].posY < marginY ? 1
															: 0;
							if (outOfPlay == 1) {
								sound.playTrack(4);
								// Out over the top line. Within 24 pixels of the map's centre x is
								// the goal mouth: with a lift under 24 it is a goal, and higher it
								// went over. Outside the mouth, or over it, the last holder
								// decides: a ball put out over the end its team attacks gives a
								// goal kick, and over its own end a corner.
								if (units[unit].posY < 9 * tileSize) {
									if (units[unit].posX > mapCols * tileSize
											/ 2 - 24
											&& units[unit].posX < mapCols
													* tileSize / 2 + 24) {
										stateTimer = 0;
										if (units[unit].lift < 24) {
											goalFlag = 1;
											if (facingDirection == 1) {
												homeScore++;
												message = teamName(homeTeam, false) + texts[199];
												startSide = awayTeam;
											} else {
												awayScore++;
												message = teamName(awayTeam, false) + texts[199];
												startSide = homeTeam;
											}
										} else if (lastHolder != maxUnits) {
											if (units[lastHolder].team == homeTeam) {
												if (facingDirection == 1) {
													goalKick = 1;
												} else {
													corner = 1;
												}
											} else if (units[lastHolder].team == awayTeam) {
												if (facingDirection == -1) {
													goalKick = 1;
												} else {
													corner = 1;
												}
											}
										}
									} else if (lastHolder != maxUnits) {
										if (units[lastHolder].team == homeTeam) {
											if (facingDirection == 1) {
												goalKick = 1;
											} else {
												corner = 1;
											}
										} else if (units[lastHolder].team == awayTeam) {
											if (facingDirection == -1) {
												goalKick = 1;
											} else {
												corner = 1;
											}
										}
									}
								} else if (units[unit].posY > mapRows
										* tileSize - 9 * tileSize) {
									// Out over the bottom line, with the same goal, goal-kick and
									// corner rules mirrored for this end.
									if (units[unit].posX > mapCols * tileSize
											/ 2 - 24
											&& units[unit].posX < mapCols
													* tileSize / 2 + 24) {
										stateTimer = 0;
										if (units[unit].lift < 24) {
											goalFlag = 1;
											if (facingDirection == 1) {
												awayScore++;
												message = teamName(awayTeam, false) + texts[199];
												startSide = homeTeam;
											} else {
												homeScore++;
												message = teamName(homeTeam, false) + texts[199];
												startSide = awayTeam;
											}
										} else if (lastHolder != maxUnits) {
											if (units[lastHolder].team == homeTeam) {
												if (facingDirection == -1) {
													goalKick = 1;
												} else {
													corner = 1;
												}
											} else if (units[lastHolder].team == awayTeam) {
												if (facingDirection == 1) {
													goalKick = 1;
												} else {
													corner = 1;
												}
											}
										}
									} else if (lastHolder != maxUnits) {
										if (units[lastHolder].team == homeTeam) {
											if (facingDirection == -1) {
												goalKick = 1;
											} else {
												corner = 1;
											}
										} else if (units[lastHolder].team == awayTeam) {
											if (facingDirection == 1) {
												goalKick = 1;
											} else {
												corner = 1;
											}
										}
									}
								}

								// After a goal every live unit returns to its start and the
								// conceding side kicks off. messageShown 0 freezes play while the
								// goal message rises, and the rest of this unit's update is
								// skipped.
								if (goalFlag == 1) {
									loadLevelObjects();
									messageShown = 0;
									continue;
								}

								if (goalKick == 1) {
									// The ball is pulled 1/20 of the way toward the centre spot; for
									// example, 200 px left of centre moves it 10 px right.
									int ballX = units[unit].posX;
									int ballY = units[unit].posY;
									int dxToCenter = mapCols * tileSize / 2
											- units[ballUnit].posX;
									int dyToCenter = mapRows * tileSize / 2
											- units[ballUnit].posY;
									units[ballUnit].velX = (byte) stepsToward(dxToCenter);
									units[ballUnit].velY = (byte) stepsToward(dyToCenter);
									if (units[ballUnit].velY > 0) {
										units[ballUnit].velY += 6;
									} else {
										units[ballUnit].velY -= 6;
									}

									units[ballUnit].liftVel = 6;
									units[ballUnit].posX = ballX
											+ dxToCenter / 20;
									units[ballUnit].posY = ballY
											+ dyToCenter / 20;
									units[ballUnit].lift = 0;
									stateTimer = 0;
									messageShown = 0;
									message = texts[200];
									byte goalKickTeam;
									// goalKick is only set when lastHolder is a real unit, so this
									// index is in range. The opponent of the last holder takes the
									// kick.
									if (units[lastHolder].team == homeTeam) {
										goalKickTeam = awayTeam;
									} else {
										goalKickTeam = homeTeam;
									}

									// That team's subtype 35 or 55 unit returns to its anchor with
									// the ball at its feet and becomes lastHolder; if two match,
									// the later index wins.
									for (int k = 0; k < maxUnits; k++) {
										if (units[k].team == goalKickTeam
												&& (units[k].subtype == 35 || units[k].subtype == 55)) {
											units[k].posX = units[k].anchorX;
											units[k].posY = units[k].anchorY;
											units[ballUnit].posX = units[k].posX;
											units[ballUnit].posY = units[k].posY;
											lastHolder = k;
										}
									}

									controlledUnit = maxUnits;
								} else {
									// The ball went out with no goal kick, so this is a corner or
									// a side-line restart. The opponent of the last
									// toucher nearest the ball, within a Manhattan distance of
									// 4096, takes it.
									int ballX = units[unit].posX;
									int ballY = units[unit].posY;
									int dxToCenter = mapCols * tileSize / 2
											- units[ballUnit].posX;
									int dyToCenter = mapRows * tileSize / 2
											- units[ballUnit].posY;
									units[ballUnit].velX = (byte) stepsToward(dxToCenter);
									units[ballUnit].velY = (byte) stepsToward(dyToCenter);
									units[ballUnit].liftVel = 0;
									units[ballUnit].posX = ballX
											+ dxToCenter / 20;
									units[ballUnit].posY = ballY
											+ dyToCenter / 20;
									units[ballUnit].lift = 0;
									stateTimer = 0;
									messageShown = 0;
									message = texts[200];
									int taker;
									// The restart goes to the last holder's opponents.
									// findNearestUnit passes over kick-off takers and anyone 4096
									// or more away.
									if (units[lastHolder].team == homeTeam) {
										taker = findNearestUnit(awayTeam,
												units[ballUnit].posX,
												units[ballUnit].posY);
									} else {
										taker = findNearestUnit(homeTeam,
												units[ballUnit].posX,
												units[ballUnit].posY);
									}

									// With no taker in range, the ball only gets its nudge toward
									// the centre and lastHolder is kept.
									if (taker != maxUnits) {
										lastHolder = taker;
										// For a corner, the ball and taker move to the corner of
										// the playing area nearest where the ball went out: x 15
										// tiles from the nearer side and y 9 tiles from the nearer
										// end. Otherwise the taker stands 6 pixels right of the
										// ball and 4 below it.
										if (corner == 1) {
											int edgeX;
											if (ballX < mapCols * tileSize / 2) {
												edgeX = 15 * tileSize;
											} else {
												edgeX = mapCols * tileSize
														- 15 * tileSize;
											}

											int edgeY;
											if (ballY < mapRows * tileSize / 2) {
												edgeY = 9 * tileSize;
											} else {
												edgeY = mapRows * tileSize
														- 9 * tileSize;
											}

											if (controlledUnit == lastHolder) {
												units[controlledUnit].posX = units[taker].posX;
												units[controlledUnit].posY = units[taker].posY;
											}

											units[ballUnit].posX = edgeX;
											units[ballUnit].posY = edgeY;
											units[taker].posX = edgeX;
											units[taker].posY = edgeY;
										} else {
											if (controlledUnit == lastHolder) {
												units[controlledUnit].posX = units[taker].posX;
												units[controlledUnit].posY = units[taker].posY;
											}

											units[taker].posX = units[ballUnit].posX + 6;
											units[taker].posY = units[ballUnit].posY + 4;
										}

										controlledUnit = maxUnits;
									}
								}

								// The out-of-play branch ends this unit's update here and skips
								// the restore, so any position not reset above keeps its trial
								// move.
								continue;
							}
						}

						// outX and outY take the trial coordinate only when it is at or past a map
						// edge, and stay 0 inside.
						if (hit.x <= 0) {
							outX = hit.x;
						}

						if (hit.y <= 0) {
							outY = hit.y;
						}

						if (hit.y >= mapRows * tileSize) {
							outY = hit.y;
						}

						if (hit.x >= mapCols * tileSize) {
							outX = hit.x;
						}

						// Past an edge of the map, the outermost tile there is read.
						blockType = outX == 0 && outY == 0 ? (byte) 0
								: tileMap[Math.max(0, Math.min(outX / tileSize, mapCols - 1))][Math
										.max(0, Math.min(outY / tileSize, mapRows - 1))];
						// A non-zero edge tile blocks both axes; the skip marker instead keeps the
						// trial move and ends the update.
						if (blockType != 0) {
							if (blockType == skipMarker) {
								continue;
							}

							units[unit].canMoveX = 0;
							units[unit].canMoveY = 0;
						}

						// Back to the state before the trial, so the second move starts from the
						// same point.
						units[unit].posX = prevPosX;
						units[unit].posY = prevPosY;
						units[unit].velX = prevVelX;
						units[unit].velY = prevVelY;
						units[unit].animTick = prevAnim;
						// A blocked unit on the ground hops: liftVel becomes (2 + |trial speed|)
						// >> 2, with the shift applied after the add, using the trial's x or y
						// speed according to which component was larger before the move. A trial
						// speed of 6 gives 2.
						if (units[unit].canMoveX == 0) {
							units[unit].velX = 0;
							if (units[unit].lift == 0) {
								if (Math.abs(prevVelX) > Math.abs(prevVelY)) {
									units[unit].liftVel = (byte) (2 + Math
											.abs(stepVelX) >> 2);
								} else {
									units[unit].liftVel = (byte) (2 + Math
											.abs(stepVelY) >> 2);
								}
							}
						}

						if (units[unit].canMoveY == 0) {
							units[unit].velY = 0;
							if (units[unit].lift == 0) {
								if (Math.abs(prevVelX) > Math.abs(prevVelY)) {
									units[unit].liftVel = (byte) (2 + Math
											.abs(stepVelX) >> 2);
								} else {
									units[unit].liftVel = (byte) (2 + Math
											.abs(stepVelY) >> 2);
								}
							}
						}

						// The real move; friction, acceleration and animation run again from the
						// restored state.
						moveUnit(units[unit], units[unit].canMoveX,
								units[unit].canMoveY, unit);
						// Hit tests use the trial-move box stored in hit.
						checkCollision(hit, unit);
						// While someone holds the ball, its position is pinned to the holder every
						// frame.
						if (units[unit].kind == 15
								&& controlledUnit != maxUnits) {
							units[unit].posX = units[controlledUnit].posX;
							units[unit].posY = units[controlledUnit].posY;
						}

						// A team player landing (lift was above 0 and is now 0) raises a short
						// effect at its feet: kind 6, a life of six frames, three animation
						// frames, and a random drift of -2 to 2 on each axis.
						if (effectsOn == 1 && prevLift > 0
								&& units[unit].lift == 0
								&& units[unit].kind <= 9) {
							int effectX = units[unit].posX - 2 + nextRandom() % 5;
							int effectY = units[unit].posY + 10;
							int jitterX = nextRandom() % 5 - 2;
							int jitterY = nextRandom() % 5 - 2;
							int slot;
							if ((slot = spawnEffect(effectX, effectY, 0,
									(byte) 6, (byte) 0)) < maxEffects) {
								effects[slot].kind = 6;
								effects[slot].velX = (byte) jitterX;
								effects[slot].velY = (byte) jitterY;
								effects[slot].gravity = 0;
								effects[slot].life = 6;
								effects[slot].accel = 0;
								effects[slot].maxSpeed = 5;
								effects[slot].frameCount = 3;
								effects[slot].frameTicks = 1;
							}
						}

						// Subtype 35 and 55 units stay within 3 tiles across and 2 tiles up or
						// down of their anchor, which is 48 by 32 pixels each way with 16-pixel
						// tiles.
						if (units[unit].subtype == 35
								|| units[unit].subtype == 55) {
							if (units[unit].posX < units[unit].anchorX - 3
									* tileSize) {
								units[unit].posX = units[unit].anchorX - 3
										* tileSize;
							}

							if (units[unit].posX > units[unit].anchorX + 3
									* tileSize) {
								units[unit].posX = units[unit].anchorX + 3
										* tileSize;
							}

							if (units[unit].posY < units[unit].anchorY - 2
									* tileSize) {
								units[unit].posY = units[unit].anchorY - 2
										* tileSize;
							}

							if (units[unit].posY > units[unit].anchorY + 2
									* tileSize) {
								units[unit].posY = units[unit].anchorY + 2
										* tileSize;
							}
						}
					}
				}

				if (effectsOn == 1) {
					updateEffects();
				}
			}

			// Drawing order gives the layering: pitch, then effects, then units sorted by depth,
			// then the HUD.
			drawField(graphics);
			if (effectsOn == 1) {
				drawEffects(graphics);
			}

			drawUnits(graphics);
			// After the kick-off intro a small panel shows the clock; during the intro it shows
			// both teams' short names and scores instead.
			if (introTimer <= 0) {
				graphics.setColor(14576640);
				graphics.fillRect(2, 2, 43, MidletHost.fontHeight + 8);
				graphics.setColor(16770048);
				graphics.fillRect(4, 4, 39, MidletHost.fontHeight + 4);
				MidletHost.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				graphics.setFont(MidletHost.font);
				graphics.setColor(16777215);
				// matchClock is in tenths of a second: 1234 gives 2 minutes and (1234 - 1200) / 10
				// = 3 seconds, shown as 2:03.
				int minutes = matchClock / 600;
				int seconds;
				String s;
				if ((seconds = (matchClock - minutes * 600) / 10) < 10) {
					s = minutes + ":0" + seconds;
				} else {
					s = minutes + ":" + seconds;
				}

				MidletHost.drawText(graphics, s, 6, 6, 20, 1, 0, 16777215);
			} else {
				introTimer--;
				MidletHost.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				graphics.setFont(MidletHost.font);
				graphics.setColor(14576640);
				graphics.fillRect(2, 2, 65, (MidletHost.fontHeight << 1) + 14);
				graphics.setColor(16770048);
				graphics.fillRect(4, 4, 38, MidletHost.fontHeight + 4);
				graphics.setColor(16770048);
				graphics.fillRect(44, 4, 21, MidletHost.fontHeight + 4);
				MidletHost.drawText(graphics, teamName(homeTeam, true), 6, 6,
						20, 1, 0, 16777215);
				MidletHost.drawText(graphics,
						"" + homeScore, 46, 6, 20, 1, 0, 16777215);
				graphics.setColor(16770048);
				graphics.fillRect(4, 2 + MidletHost.fontHeight + 8, 38,
						MidletHost.fontHeight + 4);
				graphics.setColor(16770048);
				graphics.fillRect(44, 2 + MidletHost.fontHeight + 8, 21,
						MidletHost.fontHeight + 4);
				MidletHost.drawText(graphics, teamName(awayTeam, true), 6, 2
						+ MidletHost.fontHeight + 10, 20, 1, 0, 16777215);
				MidletHost.drawText(graphics,
						"" + awayScore, 46, 2 + MidletHost.fontHeight + 10,
						20, 1, 0, 16777215);
			}

			// While someone holds the ball, a bar at the foot of the screen names them in their
			// team's colours. A player's kind equals its team, and the name is chosen by unit
			// index % 12.
			if (controlledUnit != maxUnits) {
				graphics.setColor(teamColors[units[controlledUnit].team][0]);
				graphics.fillRect(2, screenHeight - 2 - MidletHost.fontHeight
						- 8, screenWidth - 4, MidletHost.fontHeight + 8);
				graphics.setColor(teamColors[units[controlledUnit].team][1]);
				graphics.fillRect(4, screenHeight - 2 - MidletHost.fontHeight
						- 6, screenWidth - 4 - 4, MidletHost.fontHeight + 4);
				MidletHost.drawText(graphics,
						unitNames[units[controlledUnit].kind][controlledUnit
								% 12], 6, screenHeight - 2 - MidletHost.fontHeight
								- 4, 20, 1, 0, 16777215);
			}

			// The period is over. In the second period (period 1) a level score keeps play
			// going until a goal. Otherwise the ends change for the next period and the result
			// screen shows.
			if (matchClock > 21000) {
				// The period ends unless it is the second period and the scores are level.
				if (period == 1 && homeScore != awayScore
						|| period != 1) {
					matchClock = 0;
					// The period just ended sets the ends for the next one: after an even-numbered
					// period the home team attacks the bottom, and after an odd-numbered one the
					// top. sideSwapPending makes the next kick-off move the units between teams to
					// match.
					switch (period) {
					case 0:
						facingDirection = -1;
						break;
					case 1:
						facingDirection = 1;
						break;
					case 2:
						facingDirection = -1;
						break;
					case 3:
						facingDirection = 1;
						break;
					}

					sideSwapPending = 1;
					sound.playTrack(0);
					period++;
					resultPhase = 0;
					stateTimer = 0;
					setScreen(7);
					animFrameOffset = 0;
				} else {
					// With the scores level after the second period, play goes on, the ball uses
					// its alternate frames, and the draw message is queued once.
					animFrameOffset = 1;
					if (resultPhase == 0) {
						resultPhase = 1;
						stateTimer = 0;
						messageShown = 0;
						message = texts[201];
					}
				}
			}

			// The message rises one pixel per frame from the screen centre; play resumes after 24
			// frames, once the intro panel is done.
			if (messageShown != 1) {
				int msgWidth = MidletHost.font.stringWidth(message);
				MidletHost.drawText(graphics, message, centerX + msgWidth / 2,
						centerY - stateTimer, 24, 1, 0, 16777215);
				if (stateTimer > 23 && introTimer <= 0) {
					messageShown = 1;
					stateTimer = 0;
				}
			}
		} else {
			drawScreen(graphics);
		}
	}

	/**
	 * Paints the menu screen chosen by screenId, then runs any pending loading transition. Screens
	 * 8 and 9 get a black background, and the rest get the menu colour with the title pictures.
	 */
	private void drawScreen(Graphics graphics) {
		if (screenId == 8 || screenId == 9) {
			graphics.setColor(0);
		} else {
			graphics.setColor(16640005);
		}

		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// The title overlay and picture are drawn only while splashImage is loaded: centred on
		// screen 0, and at the top on the main menu, settings, in-game menu and help screens.
		if (screenId != 8 && screenId != 9 && splashImage != null) {
			if (overlayImage != null) {
				graphics.drawImage(overlayImage, screenWidth / 2,
						screenHeight / 2, 3);
			}

			if (screenId == 0) {
				graphics.drawImage(splashImage, screenWidth / 2,
						screenHeight / 2, 3);
			} else if (screenId == 3 || screenId == 10 || screenId == 0
					|| screenId == 1 || screenId == 6) {
				graphics.drawImage(splashImage, screenWidth / 2, 2, 17);
			}
		}

		switch (screenId) {
		case 0:
		default:
			break;

		case 9:
			if (splashImage != null) {
				graphics.drawImage(splashImage, screenWidth / 2,
						screenHeight / 2, 3);
			}
			break;

		// In-game menu: a title and three items. The highlighted item is drawn one pixel lower in
		// the highlight colour, and the ball sprite, switching frames every 2 ticks, is centred
		// beside the cursor row.
		case 1:
			text = texts[38];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - (MidletHost.fontHeight << 1)
							+ MidletHost.fontHeight / 2, 24, 1, 0, 16777215);
			text = texts[39];
			textWidth = MidletHost.font.stringWidth(text);
			if (menuCursor == 1) {
				MidletHost.drawText(graphics, text, centerX - 20, centerY + 1,
						20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 20, centerY, 20,
						1, 0, 16777215);
			}

			text = texts[40];
			textWidth = MidletHost.font.stringWidth(text);
			if (menuCursor == 2) {
				MidletHost.drawText(graphics, text, centerX - 20, centerY
						+ MidletHost.fontHeight + 1, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 20, centerY
						+ MidletHost.fontHeight, 20, 1, 0, 16777215);
			}

			text = texts[41];
			textWidth = MidletHost.font.stringWidth(text);
			if (menuCursor == 3) {
				MidletHost.drawText(graphics, text, centerX - 20, centerY
						+ (MidletHost.fontHeight << 1) + 1, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 20, centerY
						+ (MidletHost.fontHeight << 1), 20, 1, 0, 16777215);
			}

			graphics.drawImage(unitImages[15][frameTick / 2 % 2], centerX - 28,
					(centerY - MidletHost.fontHeight) + menuCursor
							* MidletHost.fontHeight + MidletHost.fontHeight / 2,
					3);
			break;

		// End of a run: a finished run (stage above 8) and a lost match each show their own three
		// lines, and a finished run also sets continue back to the first stage.
		case 2:
			if (stage > 8) {
				currentLevel = 0;
				text = texts[42];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY - (MidletHost.fontHeight << 1), 24, 1, 0,
						16777215);
				text = texts[43];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY, 24, 1, 0, 16777181);
				text = texts[44];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY + (MidletHost.fontHeight << 1), 24, 1, 0,
						16777181);
			} else {
				text = texts[45];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY - (MidletHost.fontHeight << 1), 24, 1, 0,
						16777215);
				text = texts[46];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY, 24, 1, 0, 16777181);
				text = texts[47];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						centerY + (MidletHost.fontHeight << 1), 24, 1, 0,
						16777181);
			}
			break;

		// Main menu with six items. The continue item shows currentLevel + 1; while currentLevel
		// is 0 it is drawn in a third colour and moveCursor steps over it.
		case 3:
			text = texts[21];
			if (menuCursor == 1) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - (MidletHost.fontHeight << 1) + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - (MidletHost.fontHeight << 1))
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}

			if (currentLevel > 0) {
				text = texts[22] + (currentLevel + 1);
				graphics.setColor(0);
				if (menuCursor == 2) {
					MidletHost.drawText(graphics, text, centerX - 30, (centerY - MidletHost.fontHeight + 1)
							+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
				} else {
					MidletHost.drawText(graphics, text, centerX - 30, (centerY - MidletHost.fontHeight)
							+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
				}
			} else {
				text = texts[22] + (currentLevel + 1);
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - MidletHost.fontHeight)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777024);
			}

			text = texts[23];
			if (menuCursor == 3) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}

			text = texts[24];
			if (menuCursor == 4) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + MidletHost.fontHeight + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + MidletHost.fontHeight)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}

			text = texts[25];
			if (menuCursor == 5) {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + (MidletHost.fontHeight << 1)) + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + (MidletHost.fontHeight << 1)))
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}

			text = texts[26];
			if (menuCursor == 6) {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + MidletHost.fontHeight * 3) + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + MidletHost.fontHeight * 3))
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}

			graphics.drawImage(unitImages[15][frameTick / 2 % 2], centerX - 38,
					(centerY - MidletHost.fontHeight * 3) + menuCursor
							* MidletHost.fontHeight
							+ MidletHost.fontHeight, 3);
			break;

		// Pre-match screen: both teams' full names and badges on two panels, with anchors 6
		// (VCENTER | LEFT) and 10 (VCENTER | RIGHT) placing the badges at opposite ends. The top
		// line shows (5 - stage) followed by texts[29] below stage 5, so stage 2 shows 3; stages 5
		// to 8 each have their own text.
		case 4: {
			int panelY = (screenHeight / 2 - 46) / 2 + MidletHost.fontHeight;
			graphics.setColor(14576640);
			graphics.fillRect(3, panelY, screenWidth - 6, 46);
			text = teamName(homeTeam, false);
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, screenWidth - 11, panelY
					+ (46 - MidletHost.fontHeight) / 2, 24, 1, 0, 16777181);
			graphics.drawImage(unitImages[homeTeam][13], 11, panelY + 23, 6);
			int awayPanelY = panelY + (centerY - MidletHost.fontHeight);
			graphics.setColor(14576640);
			graphics.fillRect(3, awayPanelY, screenWidth - 6, 46);
			text = teamName(awayTeam, false);
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, 11, awayPanelY
					+ (46 - MidletHost.fontHeight) / 2, 20, 1, 0, 16777181);
			graphics.drawImage(unitImages[awayTeam][13], screenWidth - 11,
					awayPanelY + 23, 10);
			text = texts[28];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY, 24, 1, 0, 16777215);
			text = (5 - stage) + texts[29];
			if (stage == 5) {
				text = texts[30];
			} else if (stage == 6) {
				text = texts[31];
			} else if (stage == 7) {
				text = texts[32];
			} else if (stage == 8) {
				text = texts[33];
			}

			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX - textWidth / 2,
					MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			break;
		}

		case 5:
			drawTeamSelect(graphics);
			break;

		case 6:
			text = texts[2];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - (MidletHost.fontHeight + MidletHost.fontHeight / 2), 24, 1, 0, 16777215);
			MidletHost.drawText(graphics, texts[3], 6, centerY, 20, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[4], screenWidth - 6, centerY, 24, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[5], 6, centerY + MidletHost.fontHeight, 20, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[6], screenWidth - 6, centerY + MidletHost.fontHeight, 24, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[7], 6, centerY + (MidletHost.fontHeight << 1), 20, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[8], screenWidth - 6, centerY + (MidletHost.fontHeight << 1), 24, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[9], 6, centerY + MidletHost.fontHeight * 3, 20, 1, 0, 16777181);
			MidletHost.drawText(graphics, texts[10], screenWidth - 6, centerY + MidletHost.fontHeight * 3, 24, 1, 0, 16777181);
			break;

		// Result screen: the same two panels with scores, with the leader's panel on top (home
		// stays on top when level). Its texts depend on whether more periods remain and on a
		// decided or drawn match.
		case 7:
			int rowGap = (46 - (MidletHost.fontHeight << 1)) / 3;
			int topPanelY;
			int bottomPanelY = (topPanelY = (screenHeight / 2 - 46) / 2
					+ MidletHost.fontHeight) + (centerY - MidletHost.fontHeight);
			int homePanelY;
			if (homeScore < awayScore) {
				homePanelY = bottomPanelY;
			} else {
				homePanelY = topPanelY;
			}
			graphics.setColor(14576640);
			graphics.fillRect(3, homePanelY, screenWidth - 6, 46);
			text = teamName(homeTeam, false);
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, screenWidth - 11, homePanelY
					+ rowGap, 24, 1, 0, 16777181);
			text = "     " + homeScore;
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, screenWidth - 11, (homePanelY + (rowGap << 1))
					+ MidletHost.fontHeight, 24, 1, 0, 16777181);
			graphics.drawImage(unitImages[homeTeam][13], 11, homePanelY + 23, 6);
			int awayPanelY;
			if (homeScore < awayScore) {
				awayPanelY = topPanelY;
			} else {
				awayPanelY = bottomPanelY;
			}
			graphics.setColor(14576640);
			graphics.fillRect(3, awayPanelY, screenWidth - 6, 46);
			text = teamName(awayTeam, false);
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, screenWidth - 11, awayPanelY
					+ rowGap, 24, 1, 0, 16777181);
			text = "     " + awayScore;
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, screenWidth - 11, (awayPanelY + (rowGap << 1))
					+ MidletHost.fontHeight, 24, 1, 0, 16777181);
			graphics.drawImage(unitImages[awayTeam][13], 11, awayPanelY + 23, 6);
			if (period < 2) {
				text = texts[28];
			} else if (homeScore != awayScore) {
				text = texts[34];
			} else {
				text = texts[35];
			}
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2, centerY, 24, 1, 0, 16777215);
			if (period < 2) {
				text = texts[36];
			} else {
				text = texts[37];
			}
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					MidletHost.fontHeight / 2, 24, 1, 0, 16777215);
			break;

		// Seven centred lines shown after the legal splash, before the packed images are loaded.
		case 8:
			text = texts[48];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - (MidletHost.fontHeight << 2), 24, 1, 8389632, 16777215);
			text = texts[49];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - MidletHost.fontHeight * 3, 24, 1, 8389632, 16777215);
			text = texts[50];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - (MidletHost.fontHeight << 1), 24, 1, 8389632, 16777215);
			text = texts[51];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2, centerY,
					24, 1, 8389632, 16777215);
			text = texts[52];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY + MidletHost.fontHeight, 24, 1, 8389632, 16777215);
			text = texts[53];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2, centerY + (MidletHost.fontHeight << 1), 24, 1, 8389632, 16777215);
			text = texts[54];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2, centerY + MidletHost.fontHeight * 3, 24, 1, 8389632, 16777215);
			break;

		// Settings: difficulty, sound, effects and pitch art, each with its current value, then a
		// return item. From the in-game menu the difficulty line is drawn in the disabled colour
		// and cannot be chosen, because changing it resets the run's stage.
		case 10:
			String difficultyLabel;
			int difficultyValue;
			if ((difficultyValue = difficulty) == 1) {
				difficultyLabel = texts[11];
			} else if (difficultyValue == 2) {
				difficultyLabel = texts[12];
			} else {
				difficultyLabel = texts[13];
			}
			text = texts[14] + difficultyLabel;
			if (lastMenuScreen != 1) {
				if (menuCursor == 1) {
					MidletHost.drawText(graphics, text, centerX - 30, (centerY - (MidletHost.fontHeight << 1) + 1)
							+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
				} else {
					MidletHost.drawText(graphics, text, centerX - 30, (centerY - (MidletHost.fontHeight << 1))
							+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
				}
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - (MidletHost.fontHeight << 1))
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777024);
			}
			String soundLabel;
			if (soundOn == 1) {
				soundLabel = texts[15];
			} else {
				soundLabel = texts[16];
			}
			text = texts[17] + soundLabel;
			if (menuCursor == 2) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - MidletHost.fontHeight + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY - MidletHost.fontHeight)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}
			String effectsLabel;
			if (effectsOn == 1) {
				effectsLabel = texts[15];
			} else {
				effectsLabel = texts[16];
			}
			text = texts[18] + effectsLabel;
			if (menuCursor == 3) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}
			String pitchArtLabel;
			if (pitchArtOn == 1) {
				pitchArtLabel = texts[15];
			} else {
				pitchArtLabel = texts[16];
			}
			text = texts[19] + pitchArtLabel;
			if (menuCursor == 4) {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + MidletHost.fontHeight + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, (centerY + MidletHost.fontHeight)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}
			text = texts[20];
			if (menuCursor == 5) {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + (MidletHost.fontHeight << 1)) + 1)
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777181);
			} else {
				MidletHost.drawText(graphics, text, centerX - 30, ((centerY + (MidletHost.fontHeight << 1)))
						+ MidletHost.fontHeight / 2, 20, 1, 0, 16777215);
			}
			graphics.drawImage(unitImages[15][frameTick / 2 % 2], centerX - 38,
					((centerY - MidletHost.fontHeight * 3) + menuCursor
							* MidletHost.fontHeight + MidletHost.fontHeight), 3);
			break;

		// Score table: each row that is not empty (team -1) shows its badge, score and stage. The
		// third row is drawn only if it fits, that is when centerY plus six font heights is under
		// the screen height.
		case 11:
			text = texts[1];
			textWidth = MidletHost.font.stringWidth(text);
			MidletHost.drawText(graphics, text, centerX + textWidth / 2,
					centerY - (MidletHost.fontHeight << 2), 24, 1, 0, 16777215);
			if (fameTeam1 != -1) {
				graphics.drawImage(unitImages[fameTeam1][13], 20,
						centerY - (MidletHost.fontHeight << 1), 17);
				text = fameScore1 + texts[203];
				MidletHost.drawText(graphics, text, screenWidth - 20,
						centerY - (MidletHost.fontHeight << 1), 24, 1, 0,
						16777181);
				text = fameStage1 + texts[204];
				MidletHost.drawText(graphics, text, screenWidth - 20,
						centerY - MidletHost.fontHeight, 24, 1, 0, 16777181);
			}
			if (fameTeam2 != -1) {
				graphics.drawImage(unitImages[fameTeam2][13], 20, centerY
						+ MidletHost.fontHeight, 17);
				text = fameScore2 + texts[203];
				MidletHost.drawText(graphics, text, screenWidth - 20, centerY
						+ MidletHost.fontHeight, 24, 1, 0, 16777181);
				text = fameStage2 + texts[204];
				MidletHost.drawText(graphics, text, screenWidth - 20, centerY
						+ (MidletHost.fontHeight << 1), 24, 1, 0, 16777181);
			}
			if (centerY + MidletHost.fontHeight * 6 < screenHeight
					&& fameTeam3 != -1) {
				graphics.drawImage(unitImages[fameTeam3][13], 20, centerY
						+ (MidletHost.fontHeight << 2), 17);
				text = fameScore3 + texts[203];
				MidletHost.drawText(graphics, text, screenWidth - 20, centerY
						+ (MidletHost.fontHeight << 2), 24, 1, 0, 16777181);
				text = fameStage3 + texts[204];
				MidletHost.drawText(graphics, text, screenWidth - 20, centerY
						+ MidletHost.fontHeight * 5, 24, 1, 0, 16777181);
			}
			break;
		}
		// Loading transitions started by processInput. From screen 4, after about nine frames,
		// settings are saved and the match starts through resetLevel. From screen 8 the image pack
		// is read and the title begins.
		if (transitionTimer > 1) {
			if (screenId == 4) {
				text = texts[0];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2,
						screenHeight - MidletHost.fontHeight, 24, 1, 0,
						16777181);
				transitionTimer++;
				// A stage above 8 here means the run is already finished, so the end screen shows
				// instead of a match.
				if (transitionTimer > 10) {
					saveSettings();
					if (stage > 8) {
						screenId = 2;
						menuCursor = 1;
					} else {
						sound.playTrack(0);
						resetLevel();
						stateTimer = 0;
						transitionTimer = 0;
						if (!MidletHost.commandsHandled) {
							MidletHost.canvas
									.addCommand(ww_Main.MENU_COMMAND);
						}

						screenId = ww_Main.GAME_SCREEN;
					}
				}
			} else {
				// A plain fill hides the previous screen while the pack loads.
				graphics.setColor(16640005);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				transitionTimer++;
				text = texts[0];
				textWidth = MidletHost.font.stringWidth(text);
				MidletHost.drawText(graphics, text, centerX + textWidth / 2, ((centerY - (MidletHost.fontHeight << 1)) + 4),
						24, 1, 0, 16777181);
				// readPakHeader must run first, because loadAllImages reads the images in the
				// size-table order it builds.
				if (transitionTimer > 10) {
					stateTimer = 0;
					readPakHeader();
					loadAllImages();
					try {
						splashImage = Image.createImage("/titlechar1.png");
						transitionTimer = 0;
					} catch (Exception ex) {
						splashImage = null;
					}

					screenId = 0;
					sound.playTrack(1);
				}
			}
		}
	}

	// Reads the image size table from the packed image resource.
	private void readPakHeader() {
		// The buffer and image index are set before the table is read, so readNextImage starts at
		// image 0 of the data that follows.
		readBuffer = new byte[1024];
		imageIndex = 0;

		try {
			InputStream resourceAsStream;
			// The split resource is preferred, and the single one is used otherwise. If neither
			// exists the stream wraps null, the first read throws, and the catch leaves imageSizes
			// unset.
			if ((resourceAsStream = getClass().getResourceAsStream("/spakdata")) == null) {
				usingSplitPak = false;
				pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
			} else {
				pakStream = new DataInputStream(resourceAsStream);
				usingSplitPak = true;
			}

			// The image count is a 2-byte little-endian value: bytes 52 then 1 give (1 << 8) | 52
			// = 308.
			pakStream.read(readBuffer, 0, 1);
			byte low = readBuffer[0];
			pakStream.read(readBuffer, 0, 1);
			byte high = readBuffer[0];
			imageTotal = (short) ((high & 255) << 8 | low & 255);
			imageSizes = new short[imageTotal];

			while (imageIndex < imageTotal) {
				// In the single resource each size is preceded by 26 bytes of other data, which
				// are read past.
				if (!usingSplitPak) {
					scratchIndex = 0;

					while (scratchIndex < 24) {
						pakStream.readByte();
						scratchIndex++;
					}

					pakStream.read(readBuffer, 0, 1);
					pakStream.read(readBuffer, 0, 1);
				}

				pakStream.read(readBuffer, 0, 1);
				low = readBuffer[0];
				pakStream.read(readBuffer, 0, 1);
				high = readBuffer[0];
				imageSizes[imageIndex] = (short) ((high & 255) << 8 | low & 255);
				imageIndex++;
			}

			// The stream now stands at the first image's data, which follows the table directly.
			imageIndex = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the next packed image: exactly imageSizes[imageIndex] bytes, decoded as one image. On
	 * any failure it returns null and imageIndex stays put.
	 */
	private Image readNextImage() {
		try {
			for (int i = 0; i < imageSizes[imageIndex]; i++) {
				readBuffer[i] = pakStream.readByte();
			}
			Image image = Image.createImage(readBuffer, 0,
					imageSizes[imageIndex]);
			imageIndex++;
			return image;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The order of these reads must match the pack exactly, 42 images in all, because each call
	 * takes the next entry. Some effect frames share one image.
	 */
	private Image loadAllImages() {
		try {
			// Tile value 0 has no image; loadLevelObjects turns every tile of 1 or less into 1 to
			// 5, so a loaded map draws no tile 0.
			tileImages[0] = null;
			tileImages[1] = readNextImage();
			tileImages[2] = readNextImage();
			tileImages[3] = readNextImage();
			tileImages[4] = readNextImage();
			tileImages[5] = readNextImage();
			tileImages[6] = readNextImage();
			tileImages[7] = readNextImage();
			tileImages[8] = readNextImage();
			tileImages[9] = readNextImage();
			tileImages[10] = readNextImage();
			tileImages[11] = readNextImage();
			tileImages[12] = readNextImage();
			tileImages[13] = readNextImage();
			tileImages[14] = readNextImage();
			tileImages[15] = readNextImage();
			arrowRightImage = readNextImage();
			arrowLeftImage = readNextImage();
			unitImages[17][0] = readNextImage();
			unitImages[18][0] = readNextImage();
			unitImages[16][0] = readNextImage();
			unitImages[19][0] = readNextImage();
			unitImages[19][1] = readNextImage();
			unitImages[15][0] = readNextImage();
			unitImages[15][1] = readNextImage();
			unitImages[15][2] = readNextImage();
			unitImages[15][3] = readNextImage();
			unitImages[15][4] = readNextImage();
			effectImages[1][0] = readNextImage();
			effectImages[0][0] = readNextImage();
			// In row 6, frames 0, 1, 5 and 6 share one image, 2 and 4 share another, and 3 has its
			// own.
			Image effectImage = readNextImage();
			effectImages[6][5] = effectImage;
			effectImages[6][1] = effectImage;
			effectImages[6][6] = effectImage;
			effectImages[6][0] = effectImage;
			effectImages[6][2] = effectImages[6][4] = readNextImage();
			effectImages[6][3] = readNextImage();
			unitImages[0][13] = readNextImage();
			unitImages[1][13] = readNextImage();
			unitImages[2][13] = readNextImage();
			unitImages[3][13] = readNextImage();
			unitImages[4][13] = readNextImage();
			unitImages[5][13] = readNextImage();
			unitImages[6][13] = readNextImage();
			unitImages[7][13] = readNextImage();
			unitImages[8][13] = readNextImage();
			unitImages[9][13] = readNextImage();

			// The stream and buffer are dropped once all images are read, so the pack cannot be
			// read again without readPakHeader.
			try {
				pakStream.close();
				pakStream = null;
				readBuffer = null;
				System.gc();
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			// On failure the result is null, since effectImages[0][0] doubles as the return value.
			effectImages[0][0] = null;
		}

		return effectImages[0][0];
	}

	/**
	 * Starts a new match: scores, period and clock are cleared, the home team kicks off, and the
	 * opening message is queued. If the last match ended with the ends changed, a side swap is
	 * scheduled so the units go back before direction 1 applies.
	 */
	private void resetMatch() {
		period = 0;
		awayScore = 0;
		homeScore = 0;
		matchClock = 0;
		if (facingDirection != 1) {
			sideSwapPending = 1;
		}

		facingDirection = 1;
		messageShown = 0;
		startSide = homeTeam;
		if (period == 0) {
			stateTimer = 0;
			message = texts[198];
		}

	}

	/**
	 * Prepares a match: clears every key flag, drops the map, loads both teams' strip images,
	 * reads the map and spawns everything through loadLevelObjects. mapLoaded is cleared first so
	 * that call does a full spawn.
	 */
	private void resetLevel() {
		mapLoaded = false;
		frameTick = 0;
		menuKey = false;
		actionB = false;
		fireHeld = false;
		actionA = false;
		keyDownRight = false;
		keyDownAlt = false;
		keyDownLeft = false;
		keyRightAlt = false;
		keyDownAlt2 = false;
		keyLeftAlt = false;
		keyUpRight = false;
		keyUpAlt = false;
		keyUpLeft = false;
		keyRight = false;
		keyDown = false;
		keyLeft = false;
		keyUp = false;
		actionBPressed = false;
		actionAPressed = false;
		keyDownRightPressed = false;
		keyDownAltPressed = false;
		keyDownLeftPressed = false;
		keyRightAltPressed = false;
		keyDownAlt2Pressed = false;
		keyLeftAltPressed = false;
		keyUpRightPressed = false;
		keyUpAltPressed = false;
		keyUpLeftPressed = false;
		keyRightPressed = false;
		keyUpPressed = false;
		keyDownPressed = false;
		keyLeftPressed = false;
		// The old map is released and a collection requested before the strip images and the new
		// map are allocated.
		tileMap = null;
		System.gc();

		// Each team index 0-9 has its own strip resource; a load that throws is caught and leaves
		// the previous image in place.
		for (int i = 0; i < 10; i++) {
			boolean isValidTeam = i == homeTeam || i == awayTeam;
			if (isValidTeam) {
				try {
					System.gc();
					switch (i) {
					case 0:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/argstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/argstrip.png");
						}
						break;
					case 1:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/ausstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/ausstrip.png");
						}
						break;
					case 2:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/brazilstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/brazilstrip.png");
						}
						break;
					case 3:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/chinastrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/chinastrip.png");
						}
						break;
					case 4:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/engstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/engstrip.png");
						}
						break;
					case 5:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/germstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/germstrip.png");
						}
						break;
					case 6:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/italystrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/italystrip.png");
						}
						break;
					case 7:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/japanstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/japanstrip.png");
						}
						break;
					case 8:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/sthafrstrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/sthafrstrip.png");
						}
						break;
					case 9:
						if (i == homeTeam) {
							homeStripImage = Image.createImage("/usastrip.png");
						} else if (i == awayTeam) {
							awayStripImage = Image.createImage("/usastrip.png");
						}
						break;
					}
				} catch (Exception ex) {
				}
			}
		}

		// Every stage uses the same map. The file holds the column count, the row count, then one
		// byte per tile, row by row.
		String mapPath = "/maps/level1.MAP";
		try {
			byte[] bs = new byte[4];
			DataInputStream stream = new DataInputStream(getClass()
					.getResourceAsStream(mapPath));
			stream.read(bs, 0, 1);
			mapCols = bs[0];
			stream.read(bs, 0, 1);
			mapRows = bs[0];
			tileMap = new byte[mapCols][mapRows];

			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					tileMap[col][row] = 0;
				}
			}

			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					stream.read(bs, 0, 1);
					tileMap[col][row] = bs[0];
				}
			}

			stream.close();
		} catch (Exception ex) {
		}

		// Every slot is freed, so loadLevelObjects fills the pool from index 0.
		for (int i = 0; i < maxUnits; i++) {
			units[i].life = 0;
		}

		loadLevelObjects();
	}

	/**
	 * Puts the units on the field. The first call after a map load scans the map markers, spawns
	 * every unit and erases the markers; later calls, after a goal or a new period, send live
	 * units back to their starts, apply any pending side swap and place the kick-off taker. Either
	 * way the ball ends at the kick-off point.
	 */
	private void loadLevelObjects() {
		introTimer = 15;
		int useAwaySpawn = 1;
		lastHolder = controlledUnit = maxUnits;
		// Reset path: every live unit returns to where it spawned, at rest and on the ground.
		if (mapLoaded) {
			for (int i = 0; i < maxUnits; i++) {
				if (units[i].life > 0) {
					units[i].posX = units[i].startX;
					units[i].posY = units[i].startY;
					units[i].lift = 0;
					units[i].animTick = 0;
					units[i].velX = 0;
					units[i].velY = 0;
					units[i].liftVel = 0;
					units[i].steering = 0;
					// The ends change before the kick-off is placed, so startSide names the team that
					// kicks off after the change. maxSpeed follows the new team: 6 for home, 1 +
					// difficulty + stage / 2 for away. For example, difficulty 2 at stage 5 gives 5.
					if (sideSwapPending == 1) {
						if (units[i].team == homeTeam) {
							units[i].team = awayTeam;
							units[i].kind = awayTeam;
							if (units[i].team == homeTeam) {
								units[i].maxSpeed = 6;
							} else {
								units[i].maxSpeed = (byte) (1 + difficulty + stage / 2);
							}
						} else if (units[i].team == awayTeam) {
							units[i].team = homeTeam;
							units[i].kind = homeTeam;
							if (units[i].team == homeTeam) {
								units[i].maxSpeed = 6;
							} else {
								units[i].maxSpeed = (byte) (1 + difficulty + stage / 2);
							}
						}
					}
					// Only the kicking-off team's units of subtype 26 or 46 move to a kick-off
					// point and take the ball; subtype 46 uses the home point and sets the ball
					// just beside it.
					if (units[i].team == homeTeam && startSide == homeTeam) {
						if (units[i].subtype == 26) {
							units[i].posX = awaySpawnX;
							units[i].posY = awaySpawnY;
							controlledUnit = i;
							lastHolder = i;
							useAwaySpawn = 1;
						} else if (units[i].subtype == 46) {
							units[i].posX = homeSpawnX;
							units[i].posY = homeSpawnY;
							controlledUnit = i;
							lastHolder = i;
							useAwaySpawn = 0;
						}
					} else if (units[i].team == awayTeam
							&& startSide == awayTeam) {
						if (units[i].subtype == 26) {
							units[i].posX = awaySpawnX;
							units[i].posY = awaySpawnY;
							controlledUnit = i;
							lastHolder = i;
							useAwaySpawn = 1;
						} else if (units[i].subtype == 46) {
							units[i].posX = homeSpawnX;
							units[i].posY = homeSpawnY;
							controlledUnit = i;
							lastHolder = i;
							useAwaySpawn = 0;
						}
					}
				}
			}

			sideSwapPending = 0;
		} else {
			// Full spawn path. Tiles 26-35 spawn home players and 46-55 away players, keeping the
			// tile value as subtype; 68, 72 and 73 spawn kinds 16, 18 and 17; 69 spawns the ball
			// at the map's centre x and the kind 19 unit; 70 and 71 set the kick-off points.
			for (int i = 0; i < maxUnits; i++) {
				units[i].life = 0;
			}

			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					switch (tileMap[col][row]) {
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
						byte unit;
						// selectedUnit ends as the last home player spawned.
						selectedUnit = unit = spawnUnit(homeTeam, homeTeam);
						units[unit].subtype = tileMap[col][row];
						units[unit].posX = col * tileSize + (tileSize >> 1);
						units[unit].posY = row * tileSize + (tileSize >> 1);
						units[unit].startX = units[unit].posX;
						units[unit].startY = units[unit].posY;
						// Subtypes 35 and 55 are anchored at their start; other players get their
						// anchor from the second pass.
						if (tileMap[col][row] == 55
								|| tileMap[col][row] == 35) {
							units[unit].anchorX = units[unit].startX;
							units[unit].anchorY = units[unit].startY;
						}

						// A used marker takes the tile to its left so it is not drawn or scanned
						// again, which means markers cannot sit in column 0.
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 46:
					case 47:
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
						byte spawned = spawnUnit(awayTeam, awayTeam);
						units[spawned].subtype = tileMap[col][row];
						units[spawned].posX = col * tileSize + (tileSize >> 1);
						units[spawned].posY = row * tileSize + (tileSize >> 1);
						units[spawned].startX = units[spawned].posX;
						units[spawned].startY = units[spawned].posY;
						if (tileMap[col][row] == 55
								|| tileMap[col][row] == 35) {
							units[spawned].anchorX = units[spawned].startX;
							units[spawned].anchorY = units[spawned].startY;
						}

						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 68:
						byte spawned_16 = spawnUnit((byte) 16, 16);
						units[spawned_16].posX = col * tileSize
								+ (tileSize >> 1);
						units[spawned_16].posY = row * tileSize
								+ (tileSize >> 1);
						units[spawned_16].posX += 4;
						units[spawned_16].posY += 4;
						units[spawned_16].startX = units[spawned_16].posX;
						units[spawned_16].startY = units[spawned_16].posY;
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 69:
						ballUnit = spawnUnit((byte) 15, 15);
						units[ballUnit].posX = mapCols * tileSize >> 1;
						units[ballUnit].posY = row * tileSize + (tileSize >> 1);
						units[ballUnit].startX = units[ballUnit].posX;
						units[ballUnit].startY = units[ballUnit].posY;
						byte spawned_19 = spawnUnit((byte) 19, 19);
						units[spawned_19].posX = mapCols * tileSize >> 1;
						units[spawned_19].posY = row * tileSize
								+ (tileSize >> 1);
						units[spawned_19].startX = units[spawned_19].posX;
						units[spawned_19].startY = units[spawned_19].posY;
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 70:
						awaySpawnX = col * tileSize + (tileSize >> 1);
						awaySpawnY = row * tileSize + (tileSize >> 1);
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 71:
						homeSpawnX = col * tileSize + (tileSize >> 1);
						homeSpawnY = row * tileSize + (tileSize >> 1);
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 72:
						byte spawned_18 = spawnUnit((byte) 18, 18);
						units[spawned_18].posX = col * tileSize
								+ (tileSize >> 1);
						units[spawned_18].posY = row * tileSize
								+ (tileSize >> 1);
						units[spawned_18].posX += 4;
						units[spawned_18].posY += 4;
						units[spawned_18].startX = units[spawned_18].posX;
						units[spawned_18].startY = units[spawned_18].posY;
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					case 73:
						byte spawned_17 = spawnUnit((byte) 17, 17);
						units[spawned_17].posX = col * tileSize
								+ (tileSize >> 1);
						units[spawned_17].posY = row * tileSize
								+ (tileSize >> 1);
						units[spawned_17].posX += 4;
						units[spawned_17].startX = units[spawned_17].posX;
						units[spawned_17].startY = units[spawned_17].posY;
						tileMap[col][row] = tileMap[col - 1][row];
						break;
					}
				}
			}

			// Second pass: tiles 36-45 and 56-65 give the anchor of the unit whose subtype is 10
			// less, so tile 40 anchors subtype 30.
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					switch (tileMap[col][row]) {
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 56:
					case 57:
					case 58:
					case 59:
					case 60:
					case 61:
					case 62:
					case 63:
					case 64:
					case 65:
						for (int index = 0; index < maxUnits; index++) {
							if (units[index].subtype == tileMap[col][row] - 10) {
								units[index].anchorX = col * tileSize
										+ (tileSize >> 1);
								units[index].anchorY = row * tileSize
										+ (tileSize >> 1);
								tileMap[col][row] = tileMap[col - 1][row];
							}

							// Inside the same loop the kick-off taker is placed: the starting
							// team's subtype 26 goes to the away point, and 46 to the home point.
							if (units[index].team == homeTeam
									&& startSide == homeTeam) {
								if (units[index].subtype == 26) {
									units[index].posX = awaySpawnX;
									units[index].posY = awaySpawnY;
									useAwaySpawn = 1;
								} else if (units[index].subtype == 46) {
									units[index].posX = homeSpawnX;
									units[index].posY = homeSpawnY;
									useAwaySpawn = 0;
								}
							} else if (units[index].team == awayTeam
									&& startSide == awayTeam) {
								if (units[index].subtype == 26) {
									units[index].posX = awaySpawnX;
									units[index].posY = awaySpawnY;
									useAwaySpawn = 1;
								} else if (units[index].subtype == 46) {
									units[index].posX = homeSpawnX;
									units[index].posY = homeSpawnY;
									useAwaySpawn = 0;
								}
							}
						}
					}
				}
			}

			sideSwapPending = 0;
			mapLoaded = true;

			// Plain tiles (1 or less) become a random tile 1 to 5, so the pitch shows varied
			// tiles.
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					if (tileMap[col][row] <= 1) {
						tileMap[col][row] = (byte) (nextRandom() % 5 + 1);
					}
				}
			}
		}

		// useAwaySpawn keeps the last kick-off point used, 1 by default. The ball goes to the away
		// point, or 2 pixels up and left of the home point.
		if (useAwaySpawn == 1) {
			units[ballUnit].posX = awaySpawnX;
			units[ballUnit].posY = awaySpawnY;
		} else {
			units[ballUnit].posX = homeSpawnX - 2;
			units[ballUnit].posY = homeSpawnY - 2;
		}
	}

	/**
	 * Claims the first free slot and returns its index, or maxUnits when the pool is full. Fields
	 * not set below keep their values from the slot's last use.
	 */
	private byte spawnUnit(byte kind, int team) {
		byte index;
		for (index = 0; index < maxUnits && units[index].life != 0; index++) {
		}

		if (index == maxUnits) {
			return index;
		} else {
			// The default position is 160, 160 (10 shifted left by 4); callers move the unit
			// straight after.
			units[index].posX = 10;
			units[index].posY = 10;
			units[index].posX <<= 4;
			units[index].posY <<= 4;
			units[index].width = 21;
			units[index].height = 18;
			units[index].lift = 0;
			units[index].velX = 0;
			units[index].velY = 0;
			units[index].steering = 0;
			units[index].animTick = 0;
			units[index].kind = kind;
			units[index].team = (byte) team;
			units[index].reserved = 0;
			// Settings by kind: kind 19 and players accelerate by 3, with friction 1 and 2; the
			// ball is 12 by 12 with friction 1; kinds 16-18 are 8 by 22. Away players' top speed
			// is 1 + difficulty + stage / 2, so difficulty 2 at stage 5 gives 5 against the home
			// team's 6.
			if (kind == 19) {
				units[index].frameCount = 2;
				units[index].frameTicks = 2;
				units[index].life = 100;
				units[index].friction = 1;
				units[index].accel = 3;
				units[index].maxSpeed = 6;
			} else if (kind == 15) {
				units[index].frameCount = 2;
				units[index].frameTicks = 1;
				units[index].gravity = -1;
				units[index].life = 100;
				units[index].width = 12;
				units[index].height = 12;
				units[index].friction = 1;
				units[index].maxSpeed = 6;
			} else if (kind < 15) {
				units[index].frameCount = 2;
				units[index].frameTicks = 2;
				units[index].life = 100;
				units[index].friction = 2;
				units[index].accel = 3;
				if (kind == homeTeam) {
					units[index].maxSpeed = 6;
				} else {
					units[index].maxSpeed = (byte) (1 + difficulty + stage / 2);
				}
			} else if (kind == 18 || kind == 17 || kind == 16) {
				units[index].life = 100;
				units[index].width = 8;
				units[index].height = 22;
			}

			// Random starting facing, 0 to 7.
			units[index].facing = (byte) (nextRandom() % 8);
			units[index].gravity = 0;
			scratchIndex = 0;
			return index;
		}
	}

	/**
	 * Turns the ball's x into the view's left edge in map pixels, kept inside the map. When half
	 * the screen width is not a multiple of 16, x is shifted by (half % 16) - 16, which keeps the
	 * result equal to x modulo 16. For example, width 176 (half 88) and x 500 give cameraOffsetX =
	 * 496 - 500 = -4, x becomes 492 and the edge 404, whose remainder of 4 matches the offset, so
	 * tiles and sprites line up.
	 */
	private int clampCameraX(int x) {
		cameraOffsetX = (byte) ((x >> tileShift << tileShift) - x);
		if ((screenWidth >> 1) % tileSize != 0) {
			x = x + (screenWidth >> 1) % tileSize - tileSize;
		}
		int clamped;
		if ((clamped = x - (screenWidth >> 1)) < 0) {
			clamped = 0;
		} else if (clamped > (mapCols << tileShift) - screenWidth) {
			clamped = (mapCols << tileShift) - screenWidth;
		}

		if (clamped == 0) {
			cameraOffsetX = 0;
		} else if (clamped >= (mapCols << tileShift) - screenWidth) {
			cameraOffsetX = 0;
		}

		return clamped;
	}

	/**
	 * The same as clampCameraX for the vertical axis, using screenHeight and mapRows.
	 */
	private int clampCameraY(int y) {
		cameraOffsetY = (byte) ((y >> tileShift << tileShift) - y);
		if ((screenHeight >> 1) % tileSize != 0) {
			y = y + (screenHeight >> 1) % tileSize - tileSize;
		}
		int clamped;
		if ((clamped = y - (screenHeight >> 1)) < 0) {
			clamped = 0;
		} else if (clamped > (mapRows << tileShift) - screenHeight) {
			clamped = (mapRows << tileShift) - screenHeight;
		}

		if (clamped == 0) {
			cameraOffsetY = 0;
		} else if (clamped >= (mapRows << tileShift) - screenHeight) {
			cameraOffsetY = 0;
		}

		return clamped;
	}

	private void drawField(Graphics target) {
		// With pitchArtOn 0, a flat fill replaces the tiles.
		if (pitchArtOn == 0) {
			target.setColor(1733401);
			target.fillRect(0, 0, screenWidth, screenHeight);
		}
		// The view follows the ball. tileX1 and tileY1 reach one tile past the screen, so a partly
		// scrolled tile at the far edge is still drawn.
		int ballX = units[ballUnit].posX;
		int ballY = units[ballUnit].posY;
		int cameraX = clampCameraX(ballX);
		int cameraY = clampCameraY(ballY);
		int tileX0 = cameraX >> tileShift;
		int tileY0 = cameraY >> tileShift;
		int tileX1 = tileX0 + (screenWidth >> tileShift) + 1;
		int tileY1 = tileY0 + (screenHeight >> tileShift) + 1;
		if (tileX1 > mapCols) {
			tileX1 = mapCols;
		}

		if (tileY1 > mapCols) {
			tileY1 = mapRows;
		}

		if (pitchArtOn == 1) {
			for (int row = tileY0; row < tileY1; row++) {
				for (int col = tileX0; col < tileX1; col++) {
					if (tileMap[col][row] < 20) {
						drawImageAt(target, tileImages[tileMap[col][row]],
								(col - tileX0) * tileSize + cameraOffsetX,
								(row - tileY0) * tileSize + cameraOffsetY,
								20);
					}
				}
			}
		}

		// offX and offY place map pixel 0 on screen. The rectangle marks the playing area, 15
		// tiles in from the sides and 9 from the ends, matching runFrame's out-of-play test.
		int offX = -tileX0 * tileSize + cameraOffsetX;
		int offY = -tileY0 * tileSize + cameraOffsetY;
		int fieldW = mapCols * tileSize;
		int fieldH = mapRows * tileSize;
		target.setColor(16777215);
		target.drawRect(offX + 15 * tileSize, offY + 9 * tileSize,
				fieldW - 30 * tileSize, fieldH - 18 * tileSize);
		target.drawArc(offX + 15 * tileSize + 4 * tileSize,
				offY + 9 * tileSize - 5 * tileSize, 10 * tileSize,
				10 * tileSize, 180, 180);
		target.setStrokeStyle(Graphics.DOTTED);
		target.drawArc(offX + 15 * tileSize + 3 * tileSize,
				offY + 9 * tileSize - 6 * tileSize, 12 * tileSize,
				12 * tileSize, 180, 180);
		target.setStrokeStyle(Graphics.SOLID);
		target.drawArc(offX + 15 * tileSize + 4 * tileSize,
				offY + fieldH - 9 * tileSize - 5 * tileSize, 10 * tileSize,
				10 * tileSize, 0, 180);
		target.setStrokeStyle(Graphics.DOTTED);
		target.drawArc(offX + 15 * tileSize + 3 * tileSize,
				offY + fieldH - 9 * tileSize - 6 * tileSize, 12 * tileSize,
				12 * tileSize, 0, 180);
		target.setStrokeStyle(Graphics.SOLID);
		// Three cross lines: halfway, and midway between halfway and each end line.
		target.drawLine(offX + 15 * tileSize,
				offY + (fieldH / 2 - (fieldH / 2 - 9 * tileSize) / 2), offX
						+ fieldW - 15 * tileSize,
				offY + (fieldH / 2 - (fieldH / 2 - 9 * tileSize) / 2));
		target.drawLine(offX + 15 * tileSize, offY + fieldH / 2,
				offX + fieldW - 15 * tileSize, offY + fieldH / 2);
		target.drawLine(offX + 15 * tileSize,
				offY + (fieldH / 2 + (fieldH / 2 - 9 * tileSize) / 2), offX
						+ fieldW - 15 * tileSize,
				offY + (fieldH / 2 + (fieldH / 2 - 9 * tileSize) / 2));
	}

	private static void drawImageAt(Graphics target, Image image, int x, int y,
			int anchor) {
		target.drawImage(image, x, y, anchor);
	}

	/**
	 * Returns the speed whose accelerating run covers the distance: the step grows by 1 every 4
	 * frames from frameTick's phase and is summed until the total reaches |distance|, capped at
	 * 12% of the map height. From a frame divisible by 4 with distance 10, the steps go 1, 1, 1,
	 * 1, 2, 2, 2 for a total of 10, so 2 is returned with the sign of the distance; a distance of
	 * 0 gives 0.
	 */
	private int stepsToward(int distance) {
		int moved = 0;
		int frame = frameTick;
		int step = 0;
		while (moved < Math.min(Math.abs(distance), mapRows * tileSize * 12 / 100)) {
			if (frame % 4 == 0)
				step++;
			moved += step;
			frame++;
		}
		if (distance < 0)
			return -step;
		return step;
	}

	/**
	 * Advances one sprite by a frame. A steering sprite on the ground accelerates by accel + 2
	 * toward its facing on each allowed axis and is clamped to maxSpeed, or one less for the ball
	 * holder. Friction then slows the ball every 4th frame and anything else every 2nd. Lift speed
	 * drops by 1 each frame, and landing stops the fall or, for a falling ball, bounces it.
	 */
	private void moveUnit(UnitSprite sprite, byte moveX, byte moveY, int index) {
		byte limit;
		if (sprite.steering != 0 && sprite.lift == 0) {
			switch (sprite.facing) {
			case 0:
				if (moveY == 1) {
					sprite.velY -= (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 1:
				if (moveX == 1) {
					sprite.velX += (sprite.accel + 2) * sprite.steering;
				}

				if (moveY == 1) {
					sprite.velY -= (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 2:
				if (moveX == 1) {
					sprite.velX += (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 3:
				if (moveX == 1) {
					sprite.velX += (sprite.accel + 2) * sprite.steering;
				}

				if (moveY == 1) {
					sprite.velY += (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 4:
				if (moveY == 1) {
					sprite.velY += (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 5:
				if (moveX == 1) {
					sprite.velX -= (sprite.accel + 2) * sprite.steering;
				}

				if (moveY == 1) {
					sprite.velY += (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 6:
				if (moveX == 1) {
					sprite.velX -= (sprite.accel + 2) * sprite.steering;
				}
				break;
			case 7:
				if (moveX == 1) {
					sprite.velX -= (sprite.accel + 2) * sprite.steering;
				}

				if (moveY == 1) {
					sprite.velY -= (sprite.accel + 2) * sprite.steering;
				}
			}

			if (index == controlledUnit) {
				limit = (byte) (sprite.maxSpeed - 1);
			} else {
				limit = sprite.maxSpeed;
			}

			if (sprite.velX > limit) {
				sprite.velX = limit;
			}

			if (sprite.velY > limit) {
				sprite.velY = limit;
			}

			if (sprite.liftVel > limit) {
				sprite.liftVel = limit;
			}

			if (sprite.velX < -limit) {
				sprite.velX = (byte) (-limit);
			}

			if (sprite.velY < -limit) {
				sprite.velY = (byte) (-limit);
			}

			if (sprite.liftVel < -limit) {
				sprite.liftVel = (byte) (-limit);
			}

			sprite.animTick++;
		}

		// Friction moves toward zero and is clipped there: velX 1 with friction 2 becomes 0, not
		// -1.
		if (sprite.kind == 15) {
			if (frameTick % 4 == 0) {
				if (sprite.velX > 0
						&& (sprite.velX = (byte) (sprite.velX - sprite.friction)) < 0) {
					sprite.velX = 0;
				}

				if (sprite.velX < 0
						&& (sprite.velX = (byte) (sprite.velX + sprite.friction)) > 0) {
					sprite.velX = 0;
				}

				if (sprite.velY > 0
						&& (sprite.velY = (byte) (sprite.velY - sprite.friction)) < 0) {
					sprite.velY = 0;
				}

				if (sprite.velY < 0
						&& (sprite.velY = (byte) (sprite.velY + sprite.friction)) > 0) {
					sprite.velY = 0;
				}
			}
		} else if (frameTick % 2 == 0) {
			if (sprite.velX > 0
					&& (sprite.velX = (byte) (sprite.velX - sprite.friction)) < 0) {
				sprite.velX = 0;
			}

			if (sprite.velX < 0
					&& (sprite.velX = (byte) (sprite.velX + sprite.friction)) > 0) {
				sprite.velX = 0;
			}

			if (sprite.velY > 0
					&& (sprite.velY = (byte) (sprite.velY - sprite.friction)) < 0) {
				sprite.velY = 0;
			}

			if (sprite.velY < 0
					&& (sprite.velY = (byte) (sprite.velY + sprite.friction)) > 0) {
				sprite.velY = 0;
			}
		}

		// gravity adds to the ground-plane y speed; the vertical fall comes from liftVel losing 1
		// each frame, so a ball kicked with liftVel 5 rises by 5, 4, 3, 2, 1 and then falls.
		sprite.velY += sprite.gravity;
		sprite.liftVel--;
		sprite.posX += sprite.velX;
		sprite.posY += sprite.velY;
		sprite.lift += sprite.liftVel;
		// The ball's frames advance while it moves, or while its holder moves, so a carried ball
		// turns over during the run.
		if (sprite.kind == 15) {
			boolean moving = false;
			if (controlledUnit == maxUnits) {
				if (sprite.velX != 0 || sprite.velY != 0) {
					moving = true;
				}
			} else if (units[controlledUnit].velX != 0
					|| units[controlledUnit].velY != 0) {
				moving = true;
			}

			if (moving) {
				sprite.animTick++;
			}
		}

		if (sprite.animTick >= sprite.frameCount * sprite.frameTicks) {
			sprite.animTick = 0;
		}

		// Below the ground, a falling ball bounces back up with 3 less speed, so landing at -7
		// rebounds at 4; anything else stops. Either way lift is clamped to 0.
		if (sprite.lift < 0) {
			if (sprite.kind == 15 && units[index].liftVel < 0) {
				units[index].liftVel = (byte) Math.max(
						-units[index].liftVel - 3, 0);
			} else {
				sprite.liftVel = 0;
			}

			sprite.lift = 0;
		}
	}

	/**
	 * sideFlag records whether the facing points up (7, 0 or 1 give 1) or down (3, 4 or 5 give 0);
	 * facing 2 or 6 leaves it unchanged.
	 */
	private static void updateSpriteFlag(UnitSprite sprite) {
		byte facing;
		if ((facing = sprite.facing) == 7 || facing == 0 || facing == 1) {
			sprite.sideFlag = 1;
		} else if (facing == 3 || facing == 4 || facing == 5) {
			sprite.sideFlag = 0;
		}
	}

	/**
	 * Picks where a kick goes. Mode 2, a pass, takes the nearest live unit of team, other than
	 * selectedUnit, whose squared distance is at least 5 times its height (90 for height 18) and
	 * who is more than 60 pixels ahead along the facing's main axis. With no such unit, or in mode
	 * 1, a goal is chosen. The result holds the aim point, extent as the unit index (maxUnits + 1
	 * for the top goal, maxUnits + 2 for the bottom) and range as the squared distance.
	 */
	private HitResult findTarget(int team, int x, int y, int direction,
			int mode) {
		int bestDist = 16777216;
		byte target = maxUnits;
		HitResult result = new HitResult();
		if (mode == 2) {
			for (byte index = 0; index < maxUnits; index++) {
				if (index != selectedUnit) {
					int dx = Math.abs(x - units[index].posX);
					int dy = Math.abs(y - units[index].posY);
					int dist;
					if ((dist = dx * dx + dy * dy) >= units[index].height * 5
							&& units[index].team == team
							&& units[index].life > 0) {
						switch (direction) {
						case 0:
						case 1:
						case 7:
							if (units[index].posY < y && dy > 60
									&& dist < bestDist) {
								bestDist = dist;
								target = index;
							}
							break;
						case 2:
							if (units[index].posX > x && dx > 60
									&& dist < bestDist) {
								bestDist = dist;
								target = index;
							}
							break;
						case 3:
						case 4:
						case 5:
							if (units[index].posY > y && dy > 60
									&& dist < bestDist) {
								bestDist = dist;
								target = index;
							}
							break;
						case 6:
							if (units[index].posX < x && dx > 60
									&& dist < bestDist) {
								bestDist = dist;
								target = index;
							}
							break;
						}
					}
				}
			}
		}

		if (target != maxUnits) {
			result.x = units[target].posX;
			result.y = units[target].posY;
		} else {
			mode = 1;
		}

		result.extent = target;
		result.range = bestDist;
		// The goal choice reads controlledUnit's team, so mode 1 needs a ball holder. The aim
		// point is on the end line, -23 to 23 pixels from mapCols / 2 * tileSize, with the integer
		// halving done first.
		if (mode == 1) {
			int bottomY = mapRows * tileSize - 9 * tileSize;
			if (facingDirection == 1 && units[controlledUnit].team == homeTeam
					|| facingDirection == -1
					&& units[controlledUnit].team == awayTeam) {
				int dx = Math.abs(x - mapCols / 2 * tileSize);
				int dy = Math.abs(y - 9 * tileSize);
				int dist = dx * dx + dy * dy;
				result.x = mapCols / 2 * tileSize - 23 + nextRandom() % 47;
				result.y = 9 * tileSize;
				result.range = dist;
				result.extent = maxUnits + 1;
			}

			if (facingDirection == -1
					&& units[controlledUnit].team == homeTeam
					|| facingDirection == 1
					&& units[controlledUnit].team == awayTeam) {
				int dx = Math.abs(x - mapCols / 2 * tileSize);
				int dy = Math.abs(y - bottomY);
				int dist = dx * dx + dy * dy;
				result.x = mapCols / 2 * tileSize - 23 + nextRandom() % 47;
				result.y = bottomY;
				result.range = dist;
				result.extent = maxUnits + 2;
			}
		}

		return result;
	}

	/**
	 * True when the unit is within radius of its anchor on both axes separately, which makes a
	 * square box rather than a circle.
	 */
	private boolean isNearHome(byte unit, int radius) {
		return Math.abs(units[unit].posX - units[unit].anchorX) < radius
				&& Math.abs(units[unit].posY - units[unit].anchorY) < radius;
	}

	/**
	 * By squared distance to the ball, finds the nearest away unit for nearestEnemy and, in mode 1
	 * while selectedUnit is not the holder, the nearest home unit to become selectedUnit. 262144
	 * is 512 squared, so only units within 512 pixels count.
	 */
	private void findNearestUnits(int mode) {
		int bestAway = 262144;
		int bestHome = 262144;
		nearestEnemy = 0;
		for (byte index = 0; index < maxUnits; index++) {
			if (units[index].life > 0) {
				int dx = Math.abs(units[ballUnit].posX - units[index].posX);
				int dy = Math.abs(units[ballUnit].posY - units[index].posY);
				int dist = dx * dx + dy * dy;
				if (units[index].team == homeTeam) {
					if (selectedUnit != controlledUnit && dist < bestHome
							&& mode == 1) {
						selectedUnit = index;
						bestHome = dist;
					}
				} else if (units[index].team == awayTeam && dist < bestAway) {
					nearestEnemy = index;
					bestAway = dist;
				}
			}
		}
	}

	/**
	 * Ages and moves each live effect; a slot is free again once its life reaches 0.
	 */
	private void updateEffects() {
		for (byte index = 0; index < maxEffects; index++) {
			if (effects[index].life != 0) {
				effects[index].life--;
				moveUnit(effects[index], (byte) 1, (byte) 1, index);
				if (effects[index].animTick >= effects[index].frameCount
						* effects[index].frameTicks) {
					effects[index].animTick = 0;
				}
			}
		}
	}

	/**
	 * Claims the first free effect slot and returns its index with a life of 5 to 9 frames, or
	 * maxEffects when all are busy. The effect steers toward facing 0 with the given speed as both
	 * acceleration and top speed.
	 */
	private int spawnEffect(int x, int y, int spare, byte kind, byte speed) {
		int i;
		for (i = 0; i < maxEffects; i++) {
			if (effects[i].life == 0) {
				effects[i].life = 5 + nextRandom() % 5;
				effects[i].width = 8;
				effects[i].height = 8;
				effects[i].posX = x;
				effects[i].posY = y;
				effects[i].animTick = 0;
				effects[i].velX = 0;
				effects[i].velY = 0;
				effects[i].kind = kind;
				effects[i].facing = 0;
				effects[i].accel = speed;
				effects[i].maxSpeed = speed;
				effects[i].steering = 1;
				effects[i].friction = 0;
				effects[i].gravity = 0;
				effects[i].frameCount = 0;
				effects[i].frameTicks = 1;
				effects[i].actionState = 0;
				effects[i].intent = 0;
				return i;
			}
		}

		return i;
	}

	/**
	 * Draws every live unit in depth order, skipping any more than 80 pixels off screen. A held
	 * ball is drawn with its holder, so the ball itself is only drawn while loose.
	 */
	private void drawUnits(Graphics target) {
		byte tmp = 0;
		int swapped = 1;
		byte sortStart = 0;

		// Sort by screen depth so nearer sprites are drawn last. The next pass starts one before
		// the first swap, where the prefix may have gone out of order.
		while (swapped == 1) {
			swapped = 0;

			for (byte i = sortStart; i < maxUnits - 1; i++) {
				if (units[drawOrder[i]].posY - units[drawOrder[i]].lift > units[drawOrder[i + 1]].posY
						- units[drawOrder[i + 1]].lift) {
					tmp = drawOrder[i];
					drawOrder[i] = drawOrder[i + 1];
					drawOrder[i + 1] = tmp;
					if (swapped == 0) {
						sortStart = (byte) (i > 0 ? i - 1 : 0);
					}
					swapped = 1;
				}
			}
		}

		for (byte j = 0; j < maxUnits; j++) {
			if (units[drawOrder[j]].life > 0) {
				int spriteX = units[drawOrder[j]].posX;
				int spriteY = units[drawOrder[j]].posY;
				// The view origin is taken from the ball for each sprite, the same origin
				// drawField uses, so sprites and tiles agree.
				int relX = spriteX - clampCameraX(units[ballUnit].posX);
				int relY = spriteY - clampCameraY(units[ballUnit].posY);
				int drawX = relX - (units[drawOrder[j]].width >> 1);
				int drawY = relY - units[drawOrder[j]].height;
				int stripIndex;
				if (drawX > -80 && drawY > -80 && drawX < screenWidth + 80
						&& drawY < screenHeight + 80) {
					// The kind 19 unit gets a ground marker 12 pixels lower, then its animation
					// frame raised by its lift. Kind 17 is drawn 4 pixels higher than kinds 16 and
					// 18.
					if (units[drawOrder[j]].kind == 19) {
						drawImageAt(target, effectImages[1][0], drawX - 3,
								drawY + 12, 20);
						drawImageAt(target,
								unitImages[19][units[drawOrder[j]].animTick
										/ units[drawOrder[j]].frameTicks],
								drawX, drawY - units[drawOrder[j]].lift, 20);
					} else if (units[drawOrder[j]].kind > 15) {
						if (units[drawOrder[j]].kind == 18) {
							drawImageAt(target,
									unitImages[units[drawOrder[j]].kind][0],
									drawX, drawY - units[drawOrder[j]].lift, 20);
						} else if (units[drawOrder[j]].kind == 17) {
							drawImageAt(target,
									unitImages[units[drawOrder[j]].kind][0],
									drawX, drawY - units[drawOrder[j]].lift - 4, 20);
						} else {
							drawImageAt(target,
									unitImages[units[drawOrder[j]].kind][0],
									drawX, drawY - units[drawOrder[j]].lift, 20);
						}
					} else if (units[drawOrder[j]].kind == 15) {
						if (controlledUnit == maxUnits) {
							drawImageAt(target, unitImages[15][4], drawX,
									drawY + 2, 20);
							drawImageAt(target,
									unitImages[15][units[drawOrder[j]].animTick
											/ units[drawOrder[j]].frameTicks
											+ (animFrameOffset << 1)], drawX,
									drawY - units[drawOrder[j]].lift, 20);
						}
					} else if (units[drawOrder[j]].kind != homeTeam
							&& units[drawOrder[j]].kind != awayTeam) {
						drawImageAt(target,
								unitImages[units[drawOrder[j]].kind][units[drawOrder[j]].facing],
								drawX, drawY - units[drawOrder[j]].lift, 20);
					} else {
						// For players, a held ball is drawn before the body for facings 0-3 and
						// 6-7, so the body covers part of it, and after the body for facings 4 and
						// 5, each at an offset near the feet. The selected unit gets a different
						// marker from the others.
						if (drawOrder[j] == controlledUnit
								&& units[drawOrder[j]].facing == 0) {
							drawImageAt(target,
									unitImages[15][units[drawOrder[j]].animTick
											/ units[drawOrder[j]].frameTicks
											+ (animFrameOffset << 1)], drawX,
									drawY + 1, 20);
						} else if (drawOrder[j] == controlledUnit
								&& units[drawOrder[j]].facing >= 1
								&& units[drawOrder[j]].facing <= 3) {
							drawImageAt(target,
									unitImages[15][units[drawOrder[j]].animTick
											/ units[drawOrder[j]].frameTicks
											+ (animFrameOffset << 1)],
									drawX + 18, drawY + 9, 20);
						} else if (drawOrder[j] == controlledUnit
								&& units[drawOrder[j]].facing > 5) {
							drawImageAt(target,
									unitImages[15][units[drawOrder[j]].animTick
											/ units[drawOrder[j]].frameTicks
											+ (animFrameOffset << 1)],
									drawX - 3, drawY + 14, 20);
						}

						if (drawOrder[j] == selectedUnit) {
							drawImageAt(target, effectImages[0][0], drawX + 2,
									drawY + 14, 20);
						} else {
							drawImageAt(target, effectImages[1][0], drawX + 2,
									drawY + 14, 20);
						}

						// A kicking player shows one of four kick frames (8 up, 9 right, 10 down,
						// 11 left); otherwise the walking frame is facing plus animation frame.
						// The strip is clipped to a window 26 pixels high and one frame wide, and
						// the clip is reset to the full screen afterwards.
						if (units[drawOrder[j]].actionState > 0) {
							stripIndex = 8;
							switch (units[drawOrder[j]].facing) {
							case 0:
							case 1:
							case 7:
								stripIndex = 8;
								break;
							case 2:
								stripIndex = 9;
								break;
							case 3:
							case 4:
							case 5:
								stripIndex = 10;
								break;
							case 6:
								stripIndex = 11;
								break;
							}

							target.setClip(drawX, drawY
									- units[drawOrder[j]].lift, stripFrames[stripIndex][1], 26);
							if (units[drawOrder[j]].team == homeTeam) {
								target.drawImage(homeStripImage, drawX
										- stripFrames[stripIndex][0], drawY - units[drawOrder[j]].lift, 20);
							} else {
								target.drawImage(awayStripImage, drawX
										- stripFrames[stripIndex][0], drawY	- units[drawOrder[j]].lift, 20);
							}

							target.setClip(0, 0, screenWidth, screenHeight);
						} else {
							stripIndex = units[drawOrder[j]].facing
									+ units[drawOrder[j]].animTick
									/ units[drawOrder[j]].frameTicks;
							target.setClip(drawX, drawY
									- units[drawOrder[j]].lift, stripFrames[stripIndex][1], 26);
							if (units[drawOrder[j]].team == homeTeam) {
								target.drawImage(homeStripImage, drawX
										- stripFrames[stripIndex][0], drawY	- units[drawOrder[j]].lift, 20);
							} else {
								target.drawImage(awayStripImage, drawX
										- stripFrames[stripIndex][0], drawY	- units[drawOrder[j]].lift, 20);
							}

							target.setClip(0, 0, screenWidth, screenHeight);
						}

						if (drawOrder[j] == controlledUnit
								&& units[drawOrder[j]].facing >= 4
								&& units[drawOrder[j]].facing <= 5) {
							drawImageAt(target,
									unitImages[15][units[drawOrder[j]].animTick
											/ units[drawOrder[j]].frameTicks
											+ (animFrameOffset << 1)],
									drawX + 11, drawY + 19, 20);
						}
					}
				}
			}
		}

	}

	/**
	 * Draws live effects in the same ball-centred view. Anchor 3 is HCENTER | VCENTER, so each
	 * image is centred on its point.
	 */
	private void drawEffects(Graphics g) {
		for (byte i = 0; i < maxEffects; i++) {
			if (effects[i].life > 0) {
				int effectX = effects[i].posX;
				int effectY = effects[i].posY;
				int relX = effectX - clampCameraX(units[ballUnit].posX);
				int relY = effectY - clampCameraY(units[ballUnit].posY);
				int drawX = relX - (effects[i].width >> 1);
				int drawY = relY - effects[i].height;
				drawImageAt(g, effectImages[effects[i].kind][effects[i].animTick
						/ effects[i].frameTicks], drawX, drawY, 3);
			}
		}
	}

	/**
	 * Tests the mover's trial box, held in hit, against every other live unit, on odd frames only.
	 * The test point is hit.x plus half the width and hit.y plus half the height, and it must lie
	 * strictly inside the other unit's box from posX, posY to posX + width, posY + height. Returns
	 * 2 after touching a player and 0 otherwise.
	 */
	private byte checkCollision(HitResult hit, byte unit) {
		if (frameTick % 2 == 0)
			return 0;
		int hitX = hit.x + (hit.extent >> 1);
		int hitY = hit.y + (hit.range >> 1);
		// A ball that is not rising is handed over on touch: the holder is not skipped for it, and
		// the first player touched with cooldown 0 takes a loose ball if it is not mid-kick and
		// the ball's lift is under that player's lift + height. A home player who gains the ball
		// also becomes selectedUnit.
		int ignoreControlled = units[unit].kind == 15
				&& units[unit].liftVel <= 0 ? 1 : 0;
		for (int i = 0; i < maxUnits; i++) {
			if (ignoreControlled == 0 && i == controlledUnit)
				continue;
			if (i == unit)
				continue;
			if (units[i].life > 0 && hitX < units[i].posX + units[i].width
					&& hitY < units[i].posY + units[i].height
					&& hitY > units[i].posY && hitX > units[i].posX) {
				if (ignoreControlled != 0 && units[i].cooldown == 0
						&& units[i].kind < 15) {
					if (controlledUnit == maxUnits
							&& units[i].actionState == 0
							&& units[ballUnit].lift < units[i].lift
									+ units[i].height) {
						controlledUnit = i;
						lastHolder = i;
						if (units[controlledUnit].team == homeTeam)
							selectedUnit = (byte) controlledUnit;
					}
					return 0;
				}

				// For any other mover the holder is skipped. Touching a player who is mid-tackle
				// and off cooldown ends that tackle, and if someone holds the ball it passes to
				// the tackler.
				if (units[i].kind < 15) {
					if (units[i].intent > 0 && units[i].cooldown == 0) {
						units[i].intent = 0;
						if (controlledUnit != maxUnits) {
							controlledUnit = i;
							lastHolder = i;
							if (units[controlledUnit].team == homeTeam)
								selectedUnit = (byte) controlledUnit;
						}
					}
					return 2;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the live unit of team nearest by Manhattan distance under 4096, or maxUnits. The
	 * kick-off takers (subtypes 26 and 46) are passed over.
	 */
	private int findNearestUnit(int team, int x, int y) {
		int bestDist = 4096;
		byte best = maxUnits;
		for (byte index = 0; index < maxUnits; index++) {
			int dist = Math.abs(x - units[index].posX)
					+ Math.abs(y - units[index].posY);
			if (units[index].team == team && units[index].life > 0
					&& (units[index].subtype != 26 && units[index].subtype != 46)
					&& dist < bestDist) {
				bestDist = dist;
				best = index;
			}
		}
		return best;
	}

	/**
	 * From texts 55 on, 12 player names per team for teams 0-9 in order, ending at 174.
	 */
	private void buildUnitNames() {
		unitNames = new String[10][12];
		int textIndex = 55;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 12; j++) {
				unitNames[i][j] = texts[textIndex];
				textIndex++;
			}
		}
	}

	/**
	 * With shortName true, team t's texts[178 + 2t] is returned: its three-letter code, the only
	 * name the HUD's 38-pixel score panel holds. Otherwise texts[179 + 2t], its full name, for the
	 * wide panels. For example, team 3 uses 184 and 185.
	 */
	private String teamName(int team, boolean shortName) {
		switch (team) {
		case 0:
			if (shortName) {
				return texts[178];
			} else {
				return texts[179];
			}
		case 1:
			if (shortName) {
				return texts[180];
			} else {
				return texts[181];
			}
		case 2:
			if (shortName) {
				return texts[182];
			} else {
				return texts[183];
			}
		case 3:
			if (shortName) {
				return texts[184];
			} else {
				return texts[185];
			}
		case 4:
			if (shortName) {
				return texts[186];
			} else {
				return texts[187];
			}
		case 5:
			if (shortName) {
				return texts[188];
			} else {
				return texts[189];
			}
		case 6:
			if (shortName) {
				return texts[190];
			} else {
				return texts[191];
			}
		case 7:
			if (shortName) {
				return texts[192];
			} else {
				return texts[193];
			}
		case 8:
			if (shortName) {
				return texts[194];
			} else {
				return texts[195];
			}
		case 9:
			if (shortName) {
				return texts[196];
			} else {
				return texts[197];
			}
		}
		// Returned for a team index outside 0-9.
		return "XXXXXXXXX";
	}

	/**
	 * Team select: the home team's full name and badge at the top, a list of its players from
	 * subMenuCursor, and a prompt between two arrows. Rows are fontHeight + 3 pixels apart from y
	 * 52, up to 8 of them, stopping after player 12 or where the list would reach the prompt.
	 */
	private void drawTeamSelect(Graphics graphics) {
		graphics.setColor(14576640);
		graphics.fillRect(2, 3, screenWidth - 4, 40);
		text = teamName(homeTeam, false);
		int i = subMenuCursor - 1;
		textWidth = MidletHost.font.stringWidth(text);
		MidletHost.drawText(graphics, text, 48, 3 + (40 - MidletHost.fontHeight) / 2, 20, 1, 0, 16777181);
		int k = 0;

		for (;k < 8; i++) {
			// Stops once a row would start within three font heights plus 3 pixels of the bottom.
			if (52 + (MidletHost.fontHeight + 3) * k >= screenHeight - 3 - MidletHost.fontHeight * 3) {
				break;
			}

			if (i >= 12) {
				break;
			}

			graphics.setColor(14576640);
			graphics.fillRect(2, 52 + (MidletHost.fontHeight + 3) * k, screenWidth - 4, MidletHost.fontHeight + 2);
			text = unitNames[homeTeam][i];
			MidletHost.drawText(graphics, text, 4, 52 + (MidletHost.fontHeight + 3) * k + 1, 20, 1, 0, 16777215);
			k++;
		}

		text = texts[27];
		textWidth = MidletHost.font.stringWidth(text);
		MidletHost.drawText(graphics, text, centerX - textWidth / 2,
				screenHeight - 2 - MidletHost.fontHeight, 20, 1, 0, 16777181);
		graphics.drawImage(arrowLeftImage, centerX - 48, screenHeight - 2
				- MidletHost.fontHeight / 2, 3);
		graphics.drawImage(arrowRightImage, centerX + 48, screenHeight - 2
				- MidletHost.fontHeight / 2, 3);
		graphics.drawImage(unitImages[homeTeam][13], 23, 23, 3);
	}

	/**
	 * Record numbers: 5 soundOn, 6 homeTeam, 7 difficulty, 8 stage, 9 effectsOn, 10 pitchArtOn, 11
	 * savedScore. loadSettings must use the same numbers.
	 */
	private void saveSettings() {
		settings.selectWrite(5);
		settings.writeValue(soundOn, 0);
		settings.selectWrite(6);
		settings.writeValue(homeTeam, 0);
		settings.selectWrite(7);
		settings.writeValue(difficulty, 0);
		settings.selectWrite(8);
		settings.writeValue(stage, 0);
		settings.selectWrite(9);
		settings.writeValue(effectsOn, 0);
		settings.selectWrite(10);
		settings.writeValue(pitchArtOn, 0);
		settings.selectWrite(11);
		settings.writeValue(savedScore, 0);
	}

	/**
	 * Reads the table in row order: team, score and stage for rows 1, 2 and 3 from records 12 to
	 * 20.
	 */
	private void loadHallOfFame() {
		settings.selectRead(12);
		fameTeam1 = settings.readValue();
		settings.selectRead(13);
		fameScore1 = settings.readValue();
		settings.selectRead(14);
		fameStage1 = settings.readValue();
		settings.selectRead(15);
		fameTeam2 = settings.readValue();
		settings.selectRead(16);
		fameScore2 = settings.readValue();
		settings.selectRead(17);
		fameStage2 = settings.readValue();
		settings.selectRead(18);
		fameTeam3 = settings.readValue();
		settings.selectRead(19);
		fameScore3 = settings.readValue();
		settings.selectRead(20);
		fameStage3 = settings.readValue();
	}

	// Inserts the current result into the three-entry score table (records 12-20).
	private void addToHallOfFame() {
		// The new result goes into the first row whose stored score is below savedScore or is 0,
		// so ties keep the older entry. Rows below shift down and the old third row is lost. For
		// example, rows scoring 9, 5 and 0 with savedScore 6 become 9, 6 and 5.
		int slot13;
		settings.selectRead(13);
		// A row with score 0 counts as empty. Lower rows shift down from the cached fame
		// values, so those must match the records; callers reload them afterwards.
		if ((slot13 = settings.readValue()) < savedScore
				|| slot13 == 0) {
			settings.selectWrite(15);
			settings.writeValue(fameTeam1, 0);
			settings.selectWrite(16);
			settings.writeValue(fameScore1, 0);
			settings.selectWrite(17);
			settings.writeValue(fameStage1, 0);
			settings.selectWrite(18);
			settings.writeValue(fameTeam2, 0);
			settings.selectWrite(19);
			settings.writeValue(fameScore2, 0);
			settings.selectWrite(20);
			settings.writeValue(fameStage2, 0);
			settings.selectWrite(12);
			settings.writeValue(homeTeam, 0);
			settings.selectWrite(13);
			settings.writeValue(savedScore, 0);
			settings.selectWrite(14);
			settings.writeValue(stage, 0);
		} else {
			int slot16;
			settings.selectRead(16);
			if ((slot16 = settings.readValue()) < savedScore
					|| slot16 == 0) {
				settings.selectWrite(18);
				settings.writeValue(fameTeam2, 0);
				settings.selectWrite(19);
				settings.writeValue(fameScore2, 0);
				settings.selectWrite(20);
				settings.writeValue(fameStage2, 0);
				settings.selectWrite(15);
				settings.writeValue(homeTeam, 0);
				settings.selectWrite(16);
				settings.writeValue(savedScore, 0);
				settings.selectWrite(17);
				settings.writeValue(stage, 0);
			} else {
				int slot19;
				settings.selectRead(19);
				if ((slot19 = settings.readValue()) < savedScore
						|| slot19 == 0) {
					settings.selectWrite(18);
					settings.writeValue(homeTeam, 0);
					settings.selectWrite(19);
					settings.writeValue(savedScore, 0);
					settings.selectWrite(20);
					settings.writeValue(stage, 0);
				}
			}
		}
	}

	/**
	 * soundOn and homeTeam are narrowed to byte as they are read.
	 */
	private void loadSettings() {
		settings.selectRead(5);
		soundOn = (byte) settings.readValue();
		settings.selectRead(6);
		homeTeam = (byte) settings.readValue();
		settings.selectRead(7);
		difficulty = settings.readValue();
		settings.selectRead(8);
		stage = settings.readValue();
		settings.selectRead(9);
		effectsOn = settings.readValue();
		settings.selectRead(10);
		pitchArtOn = settings.readValue();
		settings.selectRead(11);
		savedScore = settings.readValue();
		// The opponent follows from the home team and stage as (homeTeam + 1 + stage) % 10, so
		// team 7 at stage 4 meets team 2.
		awayTeam = (byte) ((homeTeam + 1 + stage) % 10);
	}

	/**
	 * Returning while the game screen is current puts the class back in play mode; if play is on
	 * but the canvas is hidden, the in-game menu opens instead.
	 */
	public final void resumeGame() {
		if (mode != 0 && screenId == ww_Main.GAME_SCREEN) {
			mode = 0;
		}

		if (mode == 0 && !MidletHost.canvas.isShown()) {
			setScreen(1);
			menuCursor = 1;
		}
	}

	/**
	 * Moves the cursor for held keys, and returns true without moving when a fire, menu or B key
	 * is held. Up and down move menuCursor, wrapping between 1 and maxCursor; on team select, left
	 * and right change the team instead, while up and down scroll the name list from 1 to 12.
	 */
	private boolean moveCursor(int maxCursor) {
		if (actionA || fireHeld || menuKey || actionB) {
			return true;
		}

		if (keyUp && screenId == 5) {
			subMenuCursor--;
			if (subMenuCursor < 1) {
				subMenuCursor = 1;
			}
		} else if (keyDown && screenId == 5) {
			subMenuCursor++;
			if (subMenuCursor > 12) {
				subMenuCursor = 12;
			}
		}

		if (screenId != 5 && keyUp || screenId == 5 && keyLeft) {
			menuCursor--;
			// Disabled items are stepped over: the difficulty row in settings when opened from the
			// in-game menu, and continue when there is no saved stage. The skip comes before the
			// wrap, so on the main menu moving up from 3 lands on 1, and up from 1 wraps to 6.
			if (menuCursor == 1 && screenId == 10 && lastMenuScreen == 1) {
				menuCursor--;
			}

			if (menuCursor == 2 && screenId == 3 && currentLevel <= 0) {
				menuCursor--;
			}

			if (menuCursor < 1) {
				menuCursor = maxCursor;
			}

			subMenuCursor = 1;
		} else if (screenId != 5 && keyDown || screenId == 5 && keyRight) {
			menuCursor++;
			if (menuCursor == 1 && screenId == 10 && lastMenuScreen == 1) {
				menuCursor++;
			}

			if (menuCursor == 2 && screenId == 3 && currentLevel <= 0) {
				menuCursor++;
			}

			if (menuCursor > maxCursor) {
				if (screenId == 10) {
					if (lastMenuScreen == 1) {
						menuCursor = 2;
					} else {
						menuCursor = 1;
					}
				} else {
					menuCursor = 1;
				}
			}

			subMenuCursor = 1;
		}

		return false;
	}

	/**
	 * Acts on the key flags once per call. In play only the menu key matters, and it opens the
	 * in-game menu; otherwise each screen either waits for more than 20 frames and moves on, or
	 * confirms the menuCursor item through moveCursor.
	 */
	protected final void processInput() {
		if (mode == 0) {
			if (menuKey) {
				setScreen(1);
				menuCursor = 1;
			}
		} else {
			switch (screenId) {
			// Title: after 20 frames the second title pictures load and the main menu opens.
			case 0:
				if (stateTimer > 20) {
					try {
						splashImage = Image.createImage("/titlechar2.png");
						overlayImage = Image.createImage("/titlechar3.png");
					} catch (Exception ex) {
						overlayImage = null;
					}

					screenId = 3;
				}
				break;

			case 9:
				if (stateTimer > 20) {
					stateTimer = 0;
					screenId = 8;
					sound.playTrack(0);
				}
				break;

			// In-game menu: resume play, open settings with the difficulty row locked, or leave
			// for the main menu.
			case 1:
				if (moveCursor(3)) {
					switch (menuCursor) {
					case 1:
						sound.playTrack(0);
						screenId = ww_Main.GAME_SCREEN;
						if (!MidletHost.commandsHandled) {
							MidletHost.canvas
									.addCommand(ww_Main.MENU_COMMAND);
						}
						break;
					case 2:
						lastMenuScreen = 1;
						screenId = 10;
						menuCursor = 2;
						break;
					case 3:
						screenId = 3;
						menuCursor = 1;
						break;
					}
				}
				break;

			case 10:
				if (moveCursor(5)) {
					switch (menuCursor) {
					// Changing difficulty restarts progress, setting both stage and the continue
					// point to 0. Difficulty cycles 1, 2, 3, 1.
					case 1:
						stage = 0;
						currentLevel = 0;
						difficulty++;
						if (difficulty > 3) {
							difficulty = 1;
						}
						break;
					case 2:
						if (soundOn == 0) {
							soundOn = 1;
						} else {
							soundOn = 0;
							try {
								if (sound.player != null) {
									sound.player.stop();
								}
							} catch (MediaException ex) {
							}
						}
						break;
					case 3:
						if (effectsOn == 0) {
							effectsOn = 1;
						} else {
							effectsOn = 0;
						}
						break;
					case 4:
						if (pitchArtOn == 0) {
							pitchArtOn = 1;
						} else {
							pitchArtOn = 0;
						}
						break;
					case 5:
						saveSettings();
						sound.playTrack(2);
						screenId = lastMenuScreen;
						menuCursor = 1;
						break;
					}
				}
				break;

			// Main menu. New game sets team 0 and opens team select with stage and total cleared;
			// continue reloads settings and opens the pre-match screen at currentLevel; exit saves
			// settings first.
			case 3:
				if (moveCursor(6)) {
					switch (menuCursor) {
					case 1:
						sound.playTrack(0);
						homeTeam = (byte) (menuCursor - 1);
						screenId = 5;
						subMenuCursor = 1;
						System.gc();
						stage = 0;
						savedScore = 0;
						resetMatch();
						matchClock = 0;
						break;
					case 2:
						sound.playTrack(2);
						screenId = 4;
						loadSettings();
						stage = currentLevel;
						resetMatch();
						matchClock = 0;
						break;

					case 3:
						sound.playTrack(2);
						screenId = 6;
						break;

					case 4:
						sound.playTrack(2);
						screenId = 11;
						break;

					case 5:
						sound.playTrack(2);
						lastMenuScreen = 3;
						screenId = 10;
						menuCursor = 1;
						break;

					case 6:
						saveSettings();
						host.midlet.destroyApp(false);
					}
				}
				break;

			// Team select: the home team follows the cursor as it moves. Confirming chooses the
			// opponent from the stage, moves it on by one if it would be the same team, and opens
			// the pre-match screen.
			case 5:
				if (moveCursor(10)) {
					homeTeam = (byte) (menuCursor - 1);
					screenId = 4;
					sound.playTrack(2);
					awayTeam = (byte) ((homeTeam + 1 + stage) % 10);
					if (awayTeam == homeTeam) {
						awayTeam = (byte) ((homeTeam + 1) % 10);
					}
					resetMatch();
				} else {
					homeTeam = (byte) (menuCursor - 1);
				}
				break;

			// The pre-match and pre-load screens wait 20 frames, then start the loading transition
			// that drawScreen runs.
			case 4:
				if (stateTimer > 20 && transitionTimer == 0) {
					transitionTimer = 2;
				}
				break;

			case 8:
				if (stateTimer > 20 && transitionTimer == 0) {
					transitionTimer = 2;
					splashImage = null;
				}
				break;

			case 11:
				screenId = 3;
				break;

			case 2:
				screenId = 3;
				menuCursor = 1;
				break;

			case 6:
				screenId = 3;
				break;

			case 7:
				if (stateTimer > 20) {
					// period 1 here means the first period just ended, so the second starts
					// with the away side kicking off.
					if (period < 2) {
						messageShown = 0;
						stateTimer = 0;
						if (period == 0) {
							message = texts[198];
						} else if (period == 1) {
							message = texts[202];
						}
						startSide = awayTeam;
						loadLevelObjects();
						sound.playTrack(0);
						if (!MidletHost.commandsHandled) {
							MidletHost.canvas
									.addCommand(ww_Main.MENU_COMMAND);
						}

						screenId = ww_Main.GAME_SCREEN;
					} else if (homeScore <= awayScore) {
						savedScore = savedScore + homeScore;
						addToHallOfFame();
						loadHallOfFame();
						menuCursor = 1;
						screenId = 2;
					} else {
						stage++;
						awayTeam = (byte) ((homeTeam + 1 + stage) % 10);
						savedScore += homeScore;
						resetMatch();
						screenId = 4;
						saveSettings();
						currentLevel = stage;
						if (stage > 8) {
							addToHallOfFame();
							loadHallOfFame();
							currentLevel = 0;
							menuCursor = 1;
							screenId = 2;
						}
					}
				}
				break;
			}
		}
	}
}
