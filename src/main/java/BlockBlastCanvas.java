/*
 * Runs every screen of a block-matching puzzle game, from the intro, story and menus through
 * tutorials and high scores to the play field, as one state machine drawn on a host canvas. paint
 * is called once per frame. It dispatches on screenState to that screen's combined draw-and-update
 * method, then ages the key table so a released key counts as tapped for exactly one frame.
 * Screens normally change by leaveScreen(old), assigning screenState, then setScreen(new); these
 * free and load images and reset the per-screen counters. During play a 6-column, 13-row cell
 * array rises, drops, matches and scores inside the drawing methods, so their order within a frame
 * matters.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no superclass link to the host. It reaches the canvas size, display, midlet and music player
 * through the host field, and all drawing goes through the graphics field that paint stores each
 * frame.
 */
public final class BlockBlastCanvas {
	/**
	 * Packed 0xRRGGBB colours passed to Graphics.setColor(int). 16777215 is 0xFFFFFF, so unfocused
	 * menu text and the background fills drawn with these are white. drawMenuItem switches to
	 * focusColor only for the selected item.
	 */
	int focusColor = 848372;
	int normalColor = 16777215;
	int backgroundColor = 16777215;
	/**
	 * Id of the screen paint dispatches on. The values used are 0 layout, 2 intro, 3 story, 4 main
	 * menu, 5 options, 6 help, 7 mode menu, 8 game, 10 reset confirm, 11 to 13 the three character
	 * selects, 14 high scores, 15 name entry, 16 tutorial, 17 result, 18 loading, 20 in-game help,
	 * 21 in-game tutorial, 66 about and 77 exit confirm.
	 */
	int screenState;
	/**
	 * Per-screen frame counter, zeroed by setScreen. Most screens use it as an input delay: they
	 * act on a key only once it passes 2, 3, 5 or 10, and zero it after each accepted press. The
	 * story screen instead uses it as its phase number 2 to 6, and drawStars reads it modulo 60
	 * for the twinkle.
	 */
	int stateTimer;
	/**
	 * Highlighted item of the current menu. Its range depends on the screen: 0 to 7 on the main
	 * menu, 0 to 3 on options, 1 to 5 on the mode menu and 0 to 1 on the reset confirm.
	 */
	int menuSelection;
	int helpPage;
	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;
	/**
	 * Blue channel for drawShadowText. It is stepped by 32 on each call and wrapped to 0 once
	 * above 255, giving eight shades that repeat.
	 */
	int lightness;
	/**
	 * 1 when music is on, 0 when off. The options and pause menus toggle it with ++ and wrap it
	 * back to 0 once it passes 1.
	 */
	int soundOn;
	/**
	 * While true, updateGame draws the pause menu instead of the board, and drawAndMatchBlocks
	 * covers every occupied cell with sprite 15.
	 */
	boolean paused = false;
	long frameStartTime;
	/**
	 * Indexed by key code 0 to 127. 1 means held, -1 released since the last frame, and 0 idle.
	 * Codes outside that range make setKeyDown and setKeyUp throw ArrayIndexOutOfBoundsException.
	 */
	private int[] keyStates;
	protected Graphics graphics;
	protected GameCanvas host;
	HelpScreen helpScreen;
	Random random;
	SaveManager menuController;
	Image backgroundImage;
	Image soundPromptImage;
	/**
	 * BG0 to BG6 for the story screen. Slots 0 to 3 are the panned pictures chosen by storyBg, 4
	 * and 5 alternate as a small animation, and 6 is drawn in the lower right corner.
	 */
	Image[] bgImages = new Image[7];
	/**
	 * b0 to b4 for the main menu. Slot 0 is the backdrop and 1 the title area. Slots 2 to 4 are
	 * sprite sheets whose frame is picked by the draw offset inside a clip.
	 */
	Image[] menuImages = new Image[5];
	Image starImage;
	Image menuSelectImage;
	/**
	 * Static, so the three score tables are shared by every instance and survive screen changes.
	 * drawScoreTable shows indices 0 to 4 with index 4 as rank 1, so index 0 holds the lowest
	 * score; isNewHighScore compares against that entry.
	 */
	static RecordTable depthScores = new RecordTable("depth", 5, 6);
	static RecordTable endlessScores = new RecordTable("endless", 5, 6);
	static RecordTable timeScores = new RecordTable("time", 5, 6);
	NameEntryForm nameEntryForm = null;
	/**
	 * Table the high-score screen shows: 0 depthScores, 1 endlessScores, 2 timeScores.
	 * setScreen(14) starts it at 0.
	 */
	int modeIndex = 1;
	/**
	 * Seconds since the countdown began, counted by countdownStart; play starts when it reaches 6.
	 */
	int countdownTicks;
	/**
	 * System time of the last one-second step. Every clock in the class advances only after more
	 * than 1000 ms have passed since this time.
	 */
	long lastTickTime;
	/**
	 * Game clock. drawTimerHud counts seconds and minutes up in states 1 and 3 and down in state
	 * 2, carrying at 60.
	 */
	int seconds;
	int minutes;
	int hours;
	int score;
	/**
	 * Cursor position in board pixels. fillBoard puts it at 2 * 24 + 1 = 49, 6 * 24 + 1 = 145, and
	 * updateCursor moves it a whole cellSize at a time, so dividing by cellSize yields its column
	 * and row.
	 */
	int cursorX;
	int cursorY;
	int spareN;
	/**
	 * Board-pixel y of the depth goal line. startDepthGame sets it to 250 + depthLevel * cellSize,
	 * and every row shift lowers it by one cellSize so it stays with the same blocks as they rise.
	 */
	int depthLineY;
	/**
	 * Indices of the two horizontally adjacent cells under the cursor, recomputed by updateCursor
	 * each frame. drawAndMatchBlocks draws those cells with the highlighted sprites 45 to 50.
	 */
	int cursorCellA;
	int cursorCellB;
	/**
	 * Scratch values for the swap and the merge in updateCursor.
	 */
	int swapColorA;
	int swapColorB;
	/**
	 * Loop variable of the match scan, kept as a field. The scan runs it from 4 to 6 only, so only
	 * merged colours ever match; base colours 1 to 3 have to be merged first.
	 */
	int matchColor;
	/**
	 * Score multiplier for cleared cells. Each match raises it by 1 to 4 depending on shape.
	 * drawAndMatchBlocks drops it back to 1 once more than 40 frames pass without a new match.
	 */
	int comboMultiplier = 1;
	int cursorBlink;
	/**
	 * Frames since the board last rose one pixel. Each frame it is compared against a threshold
	 * derived from riseSpeedLimit and speedLevel.
	 */
	int riseCounter;
	/**
	 * 100 normally. updateCursor sets it to 0, for fast rise, while down is held on the bottom row
	 * or while cells 48 to 53 are empty.
	 */
	int riseSpeedLimit = 100;
	/**
	 * Frames during which the board does not rise. Clearing cells, combos and bomb detonation add
	 * to it.
	 */
	int risePause = 0;
	/**
	 * Set once scrollOffset passes cellSize. updateGameTick then shifts every row up by one and
	 * clears it in the same call. The match scan and the clear animation are skipped while it is
	 * 1.
	 */
	int scrollFlag;
	/**
	 * Current speed, starting at 1 and capped at 20 by updateGameTick. Endless and timed play show
	 * it as the level, and higher values shorten the rise interval.
	 */
	int speedLevel = 0;
	/**
	 * Fixed layout from initBoardConstants. Cells are 24 pixels square, the board's top left is at
	 * (7, 8), and banners are placed around (78, 112).
	 */
	int boardCenterX;
	int boardCenterY;
	int boardLeft;
	int boardTop;
	/**
	 * Board-pixel y of the depth scale's first mark. It starts at 5 * cellSize = 120 and moves up
	 * with each row shift, like depthLineY.
	 */
	int depthScaleY;
	/**
	 * Set to 1 once the depth goal has been cleared. This switches the end banner from game over
	 * to the score display.
	 */
	int goalReached;
	/**
	 * Depth offset chosen on the depth select screen, 0 to 40 there, and shown to the player as
	 * depthLevel + 10.
	 */
	int depthLevel;
	int startLevel;
	/**
	 * Mode of the current game: startEndlessGame sets 1, startTimedGame 2 and startDepthGame 3. It
	 * picks the background and end banner in loadGameImages and is copied into gameState when the
	 * countdown ends.
	 */
	int gameMode;
	/**
	 * 0 during the countdown, then equal to gameMode while playing (1 and 3 count up, 2 counts
	 * down), and 5 once the game has ended.
	 */
	int gameState;
	/**
	 * 1 only while play is running. It gates updateGameTick, updateCursor and the depth line, so
	 * nothing rises or moves during the countdown or the end delay.
	 */
	int timerActive;
	int roundCount;
	int highlightFlag;
	int levelUpLevel;
	/**
	 * Frames left on the end banner after gameState becomes 5; reaching 0 leaves the game screen.
	 */
	int endDelay;
	/**
	 * Frames left to show the speed-up banner, set to 40 on each level gain.
	 */
	int speedUpTimer;
	/**
	 * Pixels the board has risen within the current row, 0 to cellSize. Every board sprite is
	 * drawn that much higher.
	 */
	int scrollOffset;
	int spareValue;
	int cellSize;
	int menuY;
	/**
	 * First cell index of the row holding depthLineY, worked out for the goal check only.
	 */
	int depthRowCell;
	/**
	 * Frames since the last match, used for the combo reset.
	 */
	int comboFrames;
	/**
	 * Value and board position for the bonus message. bonusValue is 90 to 180 depending on match
	 * shape, and 0 for a bomb defuse.
	 */
	int bonusValue;
	int bonusX;
	int bonusY;
	int spareX;
	int spareY;
	int blinkTick;
	/**
	 * Speed setting from the options screen, 0 to 2. Choosing it sets pointsPerLevel to 2000, 1200
	 * or 600.
	 */
	int difficulty;
	/**
	 * Score per speed level. updateGameTick raises speedLevel toward score / pointsPerLevel.
	 */
	int pointsPerLevel = 0;
	ImageSprite[] tutorialSprites;
	int tutorialTick = 0;
	/**
	 * Indices into tutorialSprites for the left and right demo block on the tutorial pages.
	 */
	int slotA = 0;
	int slotB = 1;
	ImageSprite[] menuSprites;
	ImageSprite[] gameSprites;
	/**
	 * 78 cells in row-major order, six per row: index = column + row * 6. That gives rows 0 to 12,
	 * with row 0 at the top and row 12 (cells 72 to 77) the incoming row, which is drawn dimmed.
	 */
	CellLayout[] cells;
	/**
	 * Mode picked on the mode menu: 0 depth, 1 timed, 2 challenge. It selects the high-score table
	 * for isNewHighScore and name entry, and the track in playModeMusic.
	 */
	int modeChoice;
	/**
	 * Floating message drawn by drawGameBoard for 30 frames after msgActive is set. It rises one
	 * pixel a frame and is shown together with wordImages[wordIndex].
	 */
	int msgX;
	int msgY;
	int msgTicks;
	int msgActive;
	String msgText;
	/**
	 * Four word images, indexed by wordIndex 0 to 3 according to the bonus size.
	 */
	Image[] wordImages;
	int wordIndex;
	/**
	 * Ring position in particles for debris and fire stars. It is incremented before use and
	 * wrapped at 20, so new particles overwrite the oldest.
	 */
	int particleIndex = 0;
	Particle[] particles;
	int tutorialPage = 0;
	/**
	 * Frames of extra board jitter after bombs are detonated.
	 */
	int shakeTimer = 0;
	private Image charImage;
	private Image selStarImage;
	private Image unselStarImage;
	private Image buttonBg;
	private Image buttonSel;
	/**
	 * Each entry is 12 times its index. The soft-key methods clip buttonSel to one seventh of its
	 * height and draw it shifted up by the chosen entry, so entry i shows the i-th row when the
	 * rows are 12 pixels tall.
	 */
	int[] buttonOffsets = {0, 12, 24, 36, 48, 60, 72};
	/**
	 * Frame counter 0 to 100, advanced in paint. Menus re-randomise their star positions whenever
	 * it is a multiple of 20.
	 */
	int animTick;
	/**
	 * Energy 0 to 100, shown as the power bar. Matches and bomb defuses add to it, and each skill
	 * use costs 30.
	 */
	int energy = 100;
	/**
	 * Highest cell type the star and pound skills act on. drawGameBoard sets it to 3 every frame,
	 * which limits the skills to the base colours.
	 */
	int colorCount = 3;
	/**
	 * Sum of cells matched since the last bonus message. It is turned into energy once and then
	 * reset.
	 */
	int matchPoints = 0;
	Image aboutImage;
	/**
	 * Intro screen object. updateIntro draws it, passes the sound answer to it and waits for its
	 * done flag.
	 */
	Board board;
	/**
	 * Fifteen story pages of two lines each. storyIndex chooses the page, and the typewriter
	 * reveals it.
	 */
	String[][] storyData = {{"\u5728\u7f8e\u4e3d\u5c71\u6797\u7684\u6df1\u5904\u6709",
			"\u4e00\u5ea7\u5e78\u798f\u7684\u7cbe\u7075\u56fd\u5ea6\u3002"},
			{"\u90a3\u6709\u5ef6\u7ef5\u4e0d\u65ad\u7684\u5c71\u8109\u3001",
			"\u4ee5\u53ca\u6e05\u6f88\u89c1\u5e95\u7684\u6eaa\u6d41\u3002"},
			{"\u5fae\u5fae\u7684\u6696\u98ce,\u62db\u5c55\u5730", "\u7b11\u7740\u5411\u68ee\u6797\u8d70\u6765,"},
			{"\u4f7f\u4e07\u7269\u663e\u51fa\u65e0\u9650\u751f\u673a.",
			"\u4e00\u7f15\u7f15\u91d1\u9ec4\u8272\u7684\u9633\u5149"},
			{"\u6e29\u6696\u7684\u7167\u8000\u6574\u4e2a\u68ee\u6797,",
			"\u8fd9\u5c31\u662f\u7cbe\u7075\u4eec\u7684\u5bb6\uff01"},
			{"\u7136\u800c\uff0c\u9ed1\u6697\u7684\u8001\u5deb",
			"\u4e00\u5fc3\u60f3\u4fb5\u5360\u8fd9\u7247\u56fd\u5ea6\uff0c"},
			{"\u4f7f\u8fd9\u91cc\u6240\u6709\u5584\u826f\u7684\u7cbe",
			"\u7075\u4eec\u5f52\u5230\u5979\u7684\u7edf\u6cbb\u3001"},
			{"\u670d\u4ece\u5979\u7684\u547d\u4ee4\uff0c", "\u8ba9\u539f\u672c\u5e78\u798f\u7684\u56fd\u5ea6\u8fc5"},
			{"\u901f\u53d8\u6210\u5deb\u5a46\u7edf\u6cbb\u4e0b\u7684", "\u9ed1\u6697\u4e4b\u56fd\u3002"},
			{"\u867d\u7136\u7cbe\u7075\u4eec\u52c7\u6562\u7684\u56e2",
			"\u7ed3\u8d77\u6765\u4e0e\u8001\u5deb\u6218\u6597\uff0c"},
			{"\u53ef\u6cd5\u529b\u9ad8\u5f3a\u7684\u8001\u5deb\u7ec8",
			"\u7a76\u5229\u7528\u5b83\u7684\u5deb\u672f\u628a\u4ed6"},
			{"\u4eec\u53d8\u6210\u4e86\u4e0d\u540c\u989c\u8272\u7684",
			"\u65b9\u5757\uff0c\u4f7f\u5f97\u5b83\u4eec\u6ca1\u6709"},
			{"\u529e\u6cd5\u4f5c\u51fa\u4efb\u4f55\u7684\u53cd\u6297\uff0c",
			"\u53ea\u80fd\u76ee\u7779\u60e8\u5267\u7684\u53d1\u751f\u3002"},
			{"\u6551\u6551\u4ed6\u4eec\u5427\uff01\u52c7\u6562\u7684",
			"\u6597\u58eb\u3002\u4e3a\u4e86\u5e78\u798f\u738b\u56fd"},
			{"\u91cd\u751f\u548c\u7cbe\u7075\u4eec\u7684\u89e3\u8131\uff0c",
			"\u6311\u6218\u5f00\u59cb\u4e86\u2026\u2026"}};
	/**
	 * Typewriter cursor shared by advanceTypewriter and drawTypewriterText. storyLine is the line
	 * being typed, storyChar how many of its characters show, and storyTick the frames since the
	 * last character appeared.
	 */
	static int storyLine;
	static int storyChar = 0;
	static int storyTick;
	public int storyIndex;
	/**
	 * Shared font statics. fontHeight sets the typewriter's line spacing and stays 0 until the
	 * constructor measures it.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontCharWidth = 0;
	public static int fontHeight = 0;
	/**
	 * Frames of the title reveal in story phase 6.
	 */
	int introTick = 0;
	/**
	 * True until key 121 or key 120 answers the sound question on the story screen.
	 */
	boolean askingSound = true;
	/**
	 * Horizontal pan of the story picture. It moves one pixel a frame between 0 and -(picture
	 * width - screen width) and back.
	 */
	int storyOffsetX = 0;
	/**
	 * Width animateTextBox's clip takes off each side of the story picture.
	 */
	int scrollShift = 0;
	/**
	 * Index 0 to 3 of the story picture. animateTextBox advances it at the narrowest point of the
	 * transition.
	 */
	int storyBg;
	/**
	 * storyDir is the pan direction. storyForward chooses whether the transition is closing or
	 * opening. storyEnd becomes true once the transition has reopened, which lets panning resume.
	 */
	boolean storyDir = true;
	boolean storyForward = true;
	boolean storyEnd = false;
	/**
	 * True once the last line of the current page has fully appeared; only then does fire or 5
	 * turn the page.
	 */
	static boolean storyAdvanced = false;
	/**
	 * Generator used only for the star positions. Board and particle randomness comes from random.
	 */
	Random rng = new Random();
	/**
	 * Five distinct star positions, with x in 0 to 223 and y in 0 to 303.
	 */
	int[] starXs;
	int[] starYs;
	/**
	 * 0 while asking whether to exit, 1 while showing the exit image.
	 */
	int exitStage;
	Image exitImage;
	/**
	 * Set when the tutorial is opened from the mode menu, so its back key returns there rather
	 * than to help.
	 */
	boolean tutorialFromModeMenu;
	/**
	 * Step within a character select screen: 0 picks the character, 1 shows the mode's settings
	 * before starting.
	 */
	int charSelectStep;
	/**
	 * Counts direction repeats. A move happens only when it is odd (modulo stepSize 2), which
	 * halves cursor speed. It wraps to 0 above 100.
	 */
	public static int globalTick = 0;
	int stepSize = 2;
	/**
	 * Character choice. True makes the skills clear the target cell; false cycles its colour. It
	 * also selects which half of the role icon shows on the play screen.
	 */
	boolean selectedFirst = true;
	/**
	 * Four loading-screen tips; drawWrappedText shows tipText[tipIndex % 4].
	 */
	String[] tipText = {"\u540c\u65f6\u6d88\u53bb\u6570\u7ec4\u65b9\u5757\u53ef\u4ee5\u83b7\u5f97\u7ec4\u5408\u5956\u52b1\uff01",
			"\u65b0\u989c\u8272\u65b9\u5757\u5408\u6210\u7684\u8bdd\uff0c\u751f\u6210\u4e24\u4e2a\u70b8\u5f39\uff01",
			"\u53ef\u4ee5\u5728\u4e00\u884c\u6446\u4e0a6 \u4e2a\u70b8\u5f39\uff0c\u7136\u540e\u901a\u8fc7\u5408\u6210\u5956\u52b1\u6765\u5f15\u7206\u5b83\u4eec!",
			"\u63095 \u952e\u6765\u5f15\u7206\u70b8\u5f39\u7684\u8bdd\uff0c\u5c06\u4f1a\u51cf\u53bb400\u5206!!"};
	/**
	 * Set from Math.abs of a random int divided by the tip count, so it can be large; only its
	 * remainder modulo tipText.length is used.
	 */
	int tipIndex;

	/**
	 * Sets up state in a fixed order. keyStates must exist before setScreen clears it, and cells
	 * and particles must exist before anything draws. setScreen(0) does nothing beyond the shared
	 * reset, so it needs no host yet, and the images are loaded afterwards. Any exception skips
	 * the remaining steps, including loadOptions and the font measurements, and only prints a
	 * marker.
	 */
	public BlockBlastCanvas() {
		try {
			lightness = 0;
			// Seeded from the clock, so each run deals different boards.
			random = new Random(System.currentTimeMillis());
			helpScreen = new HelpScreen();
			helpPage = 1;
			soundOn = 0;
			menuSelection = 0;
			stateTimer = 0;
			frameStartTime = 0L;
			keyStates = new int[128];
			backgroundImage = null;
			menuController = new SaveManager(this);
			menuController.resetMenu();
			initBoardConstants();
			difficulty = 0;
			// The same value the options menu assigns for difficulty 0.
			pointsPerLevel = 2000;
			initCells();
			initParticles();
			screenState = 0;
			setScreen(screenState);

			buttonBg = Image.createImage("/Button.png");
			buttonSel = Image.createImage("/Select.png");
			starImage = Image.createImage("/star.png");
			// Runs after the defaults above are assigned, so anything it sets replaces them.
			menuController.loadOptions();
			fontCharWidth = font.charWidth('\u9510');
			fontHeight = font.getHeight();
		} catch (Exception error) {
			System.out.println("111111111111111111111");
		}
	}

	/**
	 * Enters a screen. It resets the shared counters and the key table, then loads what that
	 * screen draws. Callers run leaveScreen on the old screen first, which frees the old images.
	 * Clearing the keys stops the press that caused the switch from also acting on the new screen.
	 * Image.createImage failures are caught per case and only printed, leaving the fields null.
	 */
	public final void setScreen(int screen) {
		stateTimer = 0;
		menuSelection = 0;
		clearKeyStates();

		switch (screen) {
			case 0: // start screen
				return;

			case 2: // intro
				try {
					backgroundImage = Image.createImage("/music.png");
					Image.createImage("/monternet.png");
					Image.createImage("/mbox.png");
					return;
				} catch (IOException ioException) {
					return;
				}

			case 3: // story
				if (soundOn == 1)
					host.music.playTrack(1);

				try {
					// Builds the names /BG0.png to /BG6.png, one per bgImages slot.
					for (int i = 0; i < bgImages.length; i++)
						bgImages[i] = Image.createImage((new StringBuffer()).append("/BG").append(i).append(".png").toString());

					soundPromptImage = Image.createImage("/music.png");
					backgroundImage = Image.createImage("/Menu176.png");
					Image.createImage("/Logo.png");
					return;
				} catch (IOException ioException) {
					System.out.println("222222222222222222");
					return;
				}

			// Loads /b0.png to /b4.png plus the highlight strip; menuSelection is set to 0 again
			// afterwards.
			case 4: // main menu
				try {
					for (int i = 0; i < menuImages.length; i++)
						menuImages[i] = Image.createImage((new StringBuffer()).append("/b").append(i).append(".png").toString());

					menuSelectImage = Image.createImage("/menu/menuselect.png");
				} catch (IOException ioException) {
					System.out.println("222222222222222222");
				}
				menuSelection = 0;
				return;

			case 5: // options
				return;

			case 6: // help
				helpPage = 0;
				return;

			case 7: // mode menu
				// The mode menu's items run 1 to 5, so selection starts at 1.
				menuSelection = 1;
				return;

			case 8: // game
				// Stops the menu music; the countdown or playModeMusic later starts the mode's
				// track.
				if (soundOn != 0)
					host.music.stop(99);
				stateTimer = 0;
				// Reads gameMode, so the mode must already be set when this screen is entered.
				loadGameImages();
				return;

			case 10: // reset confirm
				return;

			case 11: // depth mode character select
				// On entry depthLevel is kept only if it is 0 to 20; otherwise it starts at 0. The
				// slider on this screen ranges 0 to 40.
				if (depthLevel < 0 || depthLevel > 20)
					depthLevel = 0;

				try {
					charImage = Image.createImage("/game/roles.png");
					selStarImage = Image.createImage("/game/Stars.png");
					unselStarImage = Image.createImage("/game/Stars2.png");
					Image.createImage("/game/choose.png");

					// drawSkillTutorial needs the tutorial images on this screen. Their failure is
					// caught separately, so the character images still count as loaded.
					try {
						loadTutorialImages();
					} catch (Exception exception) {
						System.out.println("!!!!!!!");
					}
					return;
				} catch (IOException iOException) {
					iOException.printStackTrace();
					return;
				}

			case 12: // timed mode character select
				try {
					charImage = Image.createImage("/game/roles.png");
					selStarImage = Image.createImage("/game/Stars.png");
					unselStarImage = Image.createImage("/game/Stars2.png");
					Image.createImage("/game/choose.png");

					try {
						loadTutorialImages();
					} catch (Exception exception) {
						System.out.println("!!!!!!!");
					}
					return;
				} catch (IOException iOException) {
					iOException.printStackTrace();
					return;
				}

			case 13: // challenge mode character select
				try {
					charImage = Image.createImage("/game/roles.png");
					selStarImage = Image.createImage("/game/Stars.png");
					unselStarImage = Image.createImage("/game/Stars2.png");
					Image.createImage("/game/choose.png");

					try {
						loadTutorialImages();
					} catch (Exception exception) {
						System.out.println("!!!!!!!");
					}
					return;
				} catch (IOException iOException) {
					iOException.printStackTrace();
					return;
				}

			case 14: // high scores
				menuSelection = 0;
				modeIndex = 0;
				return;

			case 15: // name entry
				// Picks the table by modeChoice: 0 depth, 1 timed, 2 endless. The form receives
				// the score and the display so it can show itself.
				if (modeChoice == 0) {
					nameEntryForm = new NameEntryForm(depthScores, score, host.display, host);
					return;
				}
				if (modeChoice == 1) {
					nameEntryForm = new NameEntryForm(timeScores, score, host.display, host);
					return;
				}
				if (modeChoice == 2) {
					nameEntryForm = new NameEntryForm(endlessScores, score, host.display, host);
					return;
				}
				break;

			case 16: // tutorial from menu
				// The tutorial restarts at page 0 with the two demo blocks in their starting
				// order.
				tutorialPage = 0;
				slotA = 0;
				slotB = 1;
				tutorialTick = 0;
				try {
					loadTutorialImages();
				} catch (Exception exception) {
					System.out.println("!!!!!!!");
				}
				menuSelection = 0;
				return;

			case 17: // result screen
				// The result screen counts seconds from 0; drawResultScreen leaves once more than
				// 10 have passed.
				seconds = 0;
				stateTimer = 0;
				if (soundOn == 1) {
					host.music.stop(99);
					host.music.playTrack(6);
					return;
				}
				break;

			case 20: // in-game help
				helpPage = 0;
				return;

			case 21: // in-game tutorial
				tutorialPage = 0;
				slotA = 0;
				slotB = 1;
				tutorialTick = 0;
				try {
					loadTutorialImages();
				} catch (Exception exception) {
					System.out.println("!!!!!!!");
				}
				menuSelection = 0;
				break;

			case 66: // about
				return;

			default:
				break;
		}
	}

	/**
	 * Frame entry point. It stores the Graphics for every draw method, advances animTick, lets the
	 * music player react to the screen, then runs the current screen's method. Screen methods may
	 * change screenState mid-frame, and the new screen is drawn from the next call.
	 * releaseHeldKeys runs last, so every method sees a key release as a tap during exactly one
	 * frame.
	 */
	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		animTick++;
		if (animTick > 100) animTick = 0;
		resetFrameClock();

		if (soundOn == 1)
			host.music.checkTrackEnd(screenState);
		switch (screenState) {
			case 0: {
				try {
					// Screen 0 reads the host size on the first paint and moves on to screen 2.
					initLayout();
				} catch (Exception e) {
					System.out.println("333333333333333333333333");
				}
				break;
			}
			case 2: {
				try {
					updateIntro();
				} catch (Exception e) {
					System.out.println("44444444444444444444444");
				}
				break;
			}

			case 3: {
				paintStory();
				break;
			}

			case 4: {
				drawMainMenu();
				break;
			}

			case 5: {
				drawOptionsMenu();
				// Star screens re-randomise the star positions every 20 animTicks; the twinkle
				// phase comes from stateTimer.
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 6: {
				drawHelpScreen();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 7: {
				drawModeMenu();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 8: {
				try {
					// A RuntimeException from the game screen is printed and the frame still
					// finishes, including the key ageing below.
					updateGame();
				} catch (RuntimeException runtimeException) {
					runtimeException.printStackTrace();
				}
				break;
			}

			case 10: {
				drawResetConfirm();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 11: {
				updateDepthSelect();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 12: {
				updateTimedSelect();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 13: {
				updateEndlessSelect();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 14: {
				drawHighScore();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 15: {
				updateScoreEntry();
				break;
			}

			case 16: {
				drawTutorialSlide();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 17: {
				drawResultScreen();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 18: {
				drawLoadingScreen();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 20: {
				drawGameHelp();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 21: {
				drawGameTutorial();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 66: {
				drawAboutScreen();
				if ((animTick % 20) == 0) {
					randomizeStarX();
					randomizeStarY();
				}
				drawStars();
				break;
			}

			case 77: {
				drawExitConfirm();
				break;
			}

			default:
				break;
		}
		releaseHeldKeys();
	}

	/**
	 * Loads About.png lazily on the first frame and drops it on exit, so it is not held while
	 * other screens run. Key 120 returns to the main menu.
	 */
	private void drawAboutScreen() {
		stateTimer++;

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		if (aboutImage == null) {
			try {
				aboutImage = Image.createImage("/About.png");
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		graphics.drawImage(aboutImage, screenWidth / 2, screenHeight / 2 - aboutImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		drawSoftKeyBar();
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(242, 245, 12);
		if (isKeyTapped(120)) {
			aboutImage = null;
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		}
	}

	/**
	 * Frees what a screen loaded before another screen is entered. Screens 18, 20, 21 and 66 fall
	 * through with nothing done. Case 2 instead loads the menu images, because the menu and the
	 * screens after it draw the backgroundImage and menuSprites loaded there.
	 */
	public final void leaveScreen(int screen) {
		switch (screen) {
			case 0:
				return;

			case 2:
				stateTimer = 0;
				loadMenuImages();
				return;

			case 3: {
				soundPromptImage = null;
				backgroundImage = null;
				// Drops the whole array, not just its images.
				bgImages = null;
				storyOffsetX = 0;
				scrollShift = 0;
				return;
			}

			case 4: {
				menuSelection = 0;
				stateTimer = 0;
				return;
			}

			case 5: {
				menuSelection = 0;
				stateTimer = 0;
				return;
			}

			case 6: {
				return;
			}

			case 7: {
				menuSelection = 0;
				stateTimer = 0;
				return;
			}

			case 8: {
				// Nulls every game sprite; setScreen(8) loads them all again when the game screen
				// is entered.
				unloadGameImages();
				return;
			}

			case 10: {
				menuSelection = 0;
				stateTimer = 0;
				return;
			}

			case 11: {
				charImage = null;
				selStarImage = null;
				unselStarImage = null;
				unloadTutorialImages();
				return;
			}

			case 12: {
				charImage = null;
				selStarImage = null;
				unselStarImage = null;
				unloadTutorialImages();
				return;
			}

			case 13: {
				charImage = null;
				selStarImage = null;
				unselStarImage = null;
				unloadTutorialImages();
				return;
			}

			case 14: {
				menuSelection = 0;
				stateTimer = 0;
				return;
			}

			case 15: {
				nameEntryForm = null;
				return;
			}

			case 16: {
				menuSelection = 0;
				unloadTutorialImages();
				stateTimer = 0;
				break;
			}

			case 17: {
				return;
			}

			default:
				break;
		}
	}

	public final void initLayout() {
		screenHeight = host.getHeight();
		centerY = host.getHeight() >> 1;
		screenWidth = host.getWidth();
		centerX = host.getWidth() >> 1;
		// leaveScreen(0) does nothing, but keeps the usual transition order.
		leaveScreen(screenState);

		// The intro board is sized from the host canvas.
		board = new Board(host.getWidth(), host.getHeight());
		screenState = 2;
		setScreen(screenState);
	}

	public final void updateIntro() {
		// Fixed every frame; the intro does not count frames.
		stateTimer = 56;

		// Seeds the three score tables with defaults when the depth table reports -1 at index 1 or
		// its loaded flag is set.
		if (depthScores.getScore(1) == -1 || depthScores.loaded)
			initScoreTables();
		board.draw(graphics);
		// 5, fire or key 121 answers yes to sound, and key 120 answers no; either answer is passed
		// to the board through answer().
		if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
			soundOn = 1;
			board.chooseSoundOn();
			board.answer();
		} else if (isKeyTapped(120)) {
			soundOn = 0;
			board.answer();
		}

		// Once the board reports done, the paint thread sleeps for 2 s, so no frames update, then
		// goes straight to the main menu. With sound on, menu track 1 starts.
		if (board.done) {
			try {
				Thread.sleep(2000L);
			} catch (Exception exception) {
			}
			board.reset();
			if (soundOn == 1) {
				host.music.stop(99);
				host.music.playTrack(1);
			}
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		}
	}

	/**
	 * Advances the typewriter over the given page by one frame. A character is revealed every
	 * third call, and a finished line moves on to the next with storyChar reset. For example, a
	 * page with lines of 10 and 12 characters is fully shown after 3 * 22 = 66 calls. Once the
	 * last line is complete it only cycles storyTick 0 to 20 and sets storyAdvanced. Callers reset
	 * storyLine and storyChar to 0 before starting a new page.
	 */
	public static final void advanceTypewriter(String lines[]) {
		if (storyLine == lines.length - 1 && storyChar == lines[lines.length - 1].length()) {
			storyTick++;
			if (storyTick > 20)
				storyTick = 0;
			storyAdvanced = true;
			return;
		}
		storyAdvanced = false;
		storyTick++;
		if (storyTick >= 3) {
			storyChar++;
			storyTick = 0;
		}
		if (storyChar == lines[storyLine].length() && storyLine != lines.length - 1) {
			storyLine++;
			storyChar = 0;

			System.out.println("333");
		}
	}

	/**
	 * Draws finished lines in full and the current line up to storyChar. Each line is fontHeight +
	 * 3 pixels below the last, with a 3-pixel top margin: with fontHeight 12 and y 220, the lines
	 * land at 223 and 238.
	 */
	public static final void drawTypewriterText(Graphics graphics, int x, int y, String lines[]) {
		for (int i = 0; i < storyLine; i++)
			graphics.drawString(lines[i], x, y + i * (fontHeight + 3) + 3, 0);

		graphics.drawString(lines[storyLine].substring(0, storyChar), x, y + storyLine * (fontHeight + 3) + 3, 0);
	}

	/**
	 * Plays the page-turn transition by narrowing a centred clip and reopening it. Closing adds 4
	 * to scrollShift each frame; after 31 frames it is 124, past 120, so storyBg advances (capped
	 * at 3) and the direction flips. Opening subtracts 4 until scrollShift drops below -1, then
	 * sets storyEnd and parks scrollShift at 0, keeping the clip full width on later frames. The
	 * clip width is 240 - 2 * scrollShift, so the picture changes while almost nothing shows.
	 */
	public final void animateTextBox() {
		if (storyForward) {
			scrollShift += 4;
			if (scrollShift > 120) {
				storyBg++;
				if (storyBg > 3)
					storyBg = 3;
				storyForward = false;
			}
		} else {
			scrollShift -= 4;
			if (scrollShift < -1) {
				storyEnd = true;
				scrollShift = 0;
			} else {
				storyEnd = false;
			}
		}
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 240, 220);
		graphics.setClip(scrollShift, 0, 240 - scrollShift * 2, 220);
	}

	/**
	 * Story screen. It first asks about sound, then plays the pages as phases held in stateTimer:
	 * 2 for pages 0 to 4, 3 for 5 to 8, 4 for 9 to 12 and 5 for 13 and 14. Phases 3 to 5 open with
	 * a transition, and phase 6 is the title reveal. Key 120 skips straight to phase 6. Any
	 * exception ends the frame with a printed marker.
	 */
	public final void paintStory() {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(soundPromptImage, screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
		try {
			if (askingSound) {

				// Both branches draw the same prompt.
				if (soundOn == 1) {
					drawMenuItem(666, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", centerY);
				} else {
					drawMenuItem(666, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", centerY);
				}
				drawSoftKeyBarLeft();
				drawSoftKeyBarRight();
				stateTimer = 0;
				// Key 121 turns music on and starts track 1; key 120 turns it off. Either answer
				// sets phase 2, which starts the first page.
				if (isKeyTapped(121)) {
					soundOn = 1;
					host.music.stop(99);
					host.music.playTrack(1);
					askingSound = false;
					stateTimer = 2;
				}
				if (isKeyTapped(120)) {
					soundOn = 0;
					host.music.stop(99);
					askingSound = false;
					stateTimer = 2;
				}
			} else {

				// The page turns only after storyAdvanced reports it fully typed, and turning
				// resets the typewriter to the start of the page.
				if (storyAdvanced)
					if (isKeyTapped(Canvas.FIRE) || isKeyTapped(Canvas.KEY_NUM5)) {
						storyTick = 0;
						storyLine = 0;
						storyChar = 0;
						storyIndex++;
						if (storyIndex == 5) {
							stateTimer++;
							storyDir = true;
							storyForward = true;
						}
						if (storyIndex == 9) {
							stateTimer++;
							storyDir = true;
							storyForward = true;
							storyEnd = false;
						}
						if (storyIndex == 13) {
							stateTimer++;
							storyDir = true;
							storyForward = true;
							storyEnd = false;
						}
						// After the last page, the index is held at 14 and the phase moves on
						// toward 6.
						if (storyIndex > storyData.length - 1) {
							storyIndex = storyData.length - 1;
							stateTimer++;
						}
						if (stateTimer > 6)
							stateTimer = 6;
					}
				if (isKeyTapped(120))
					stateTimer = 6;

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				switch (stateTimer) {
					// Phase 2 pans the picture at once, with no transition.
					case 2:
						if (storyDir) {
							storyOffsetX--;
							if (storyOffsetX == -(bgImages[0].getWidth() - screenWidth))
								storyDir = false;
						} else {
							storyOffsetX++;
							if (storyOffsetX == 0)
								storyDir = true;
						}
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);
						// The two small frames alternate whenever storyOffsetX is or is not a
						// multiple of 4.
						if (storyOffsetX % 4 == 0) {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[4], 115, screenHeight - 20, 0);
						} else {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[5], 115, screenHeight - 20, 0);
						}
						graphics.setColor(255, 255, 255);
						graphics.setClip(screenWidth - 45, screenHeight - 20, 37, 19);
						graphics.drawImage(bgImages[6], screenWidth - 45, screenHeight - 20, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						advanceTypewriter(storyData[storyIndex]);
						drawTypewriterText(graphics, 5, 220, storyData[storyIndex]);
						break;

					case 3:
						// In the later phases the picture pans only after the transition has
						// reopened.
						if (storyEnd) {
							if (storyDir) {
								storyOffsetX--;
								if (storyOffsetX == -(bgImages[0].getWidth() - screenWidth))
									storyDir = false;
							} else {
								storyOffsetX++;
								if (storyOffsetX == 0)
									storyDir = true;
							}
						}
						// animateTextBox clears the screen and sets the narrowed clip before the
						// picture is drawn into it.
						animateTextBox();
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);

						if (storyOffsetX % 4 == 0) {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[4], 115, screenHeight - 20, 0);
						} else {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[5], 115, screenHeight - 20, 0);
						}
						graphics.setClip(screenWidth - 45, screenHeight - 20, 37, 19);
						graphics.drawImage(bgImages[6], screenWidth - 45, screenHeight - 20, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(255, 255, 255);
						advanceTypewriter(storyData[storyIndex]);
						drawTypewriterText(graphics, 5, 220, storyData[storyIndex]);
						break;

					case 4:
						if (storyEnd) {
							if (storyDir) {
								storyOffsetX--;
								if (storyOffsetX == -(bgImages[0].getWidth() - screenWidth))
									storyDir = false;
							} else {
								storyOffsetX++;
								if (storyOffsetX == 0)
									storyDir = true;
							}
						}
						animateTextBox();
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);

						if (storyOffsetX % 4 == 0) {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[4], 115, screenHeight - 20, 0);
						} else {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[5], 115, screenHeight - 20, 0);
						}
						graphics.setClip(screenWidth - 45, screenHeight - 20, 37, 19);
						graphics.drawImage(bgImages[6], screenWidth - 45, screenHeight - 20, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(255, 255, 255);
						advanceTypewriter(storyData[storyIndex]);
						drawTypewriterText(graphics, 5, 220, storyData[storyIndex]);
						break;

					case 5:
						if (storyEnd) {
							if (storyDir) {
								storyOffsetX--;
								if (storyOffsetX == -(bgImages[0].getWidth() - screenWidth))
									storyDir = false;
							} else {
								storyOffsetX++;
								if (storyOffsetX == 0)
									storyDir = true;
							}
						}
						animateTextBox();
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);
						graphics.drawImage(bgImages[storyBg], storyOffsetX, 40, 0);

						if (storyOffsetX % 4 == 0) {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[4], 115, screenHeight - 20, 0);
						} else {
							graphics.setClip(115, screenHeight - 20, 20, 20);
							graphics.drawImage(bgImages[5], 115, screenHeight - 20, 0);
						}
						graphics.setClip(screenWidth - 45, screenHeight - 20, 37, 19);
						graphics.drawImage(bgImages[6], screenWidth - 45, screenHeight - 20, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(255, 255, 255);
						advanceTypewriter(storyData[storyIndex]);
						drawTypewriterText(graphics, 5, 220, storyData[storyIndex]);
						break;

					case 6:
						introTick++;
						// The condition reduces to introTick > 20, since introTick cannot be 0
						// right after its increment. For ticks 1 to 20 the else branch draws the
						// title through a centred band: tick 1 gives a band 46 pixels high at
						// height/2 - 23, tick 20 one 426 pixels high.
						if (introTick >= 20 && introTick != 20 || introTick == 0) {
							if (introTick > 20) {
								graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							// the title image opens up from the middle of the screen
							graphics.setClip(0, host.height / 2 - 13 - 10 * introTick, screenWidth, 26 + 20 * introTick);
							graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(0, 0, host.width, host.height);
						}

						if (introTick > 20) {
							drawShadowText("\u8bf7\u6309\u4efb\u610f\u952e", 1);
							// A second increment, so from tick 21 the counter rises by 2 a frame
							// and the 600 timeout comes about 290 frames later. A tap of any key
							// (999) leaves sooner.
							introTick++;
							if (introTick > 600 || isKeyTapped(999)) {
								leaveScreen(screenState);
								screenState = 4;
								setScreen(screenState);
							}
						}
						break;

					default:
						break;
				}

			}
		} catch (Exception exception) {
			System.out.println("!!!!!!!!!");
		}
	}

	public final void showModeMenu() {
		leaveScreen(screenState);
		screenState = 7;
		setScreen(screenState);
	}

	/**
	 * Fills starXs with five distinct values 0 to 223. A candidate is kept only when it differs
	 * from all i values already chosen, as counted in count; a duplicate leaves the count short
	 * and the do-while draws again. Math.abs of nextInt() % 224 stays within 0 to 223, because the
	 * remainder keeps the dividend's sign and is smaller than 224 in size.
	 */
	public final void randomizeStarX() {
		starXs = new int[5];
		int count = 0;
		int candidate = 0;

		// pick five distinct positions
		for (int i = 0; i <= 4; i++) {
			do {
				count = 0;
				candidate = Math.abs(rng.nextInt() % 224);

				for (int j = 0; j < i; j++)
					if (candidate != starXs[j])
						count++;
			}
			while (count != i);
			starXs[i] = candidate;
		}
	}

	/**
	 * Same draw without duplicates as randomizeStarX, over 0 to 303.
	 */
	public final void randomizeStarY() {
		starYs = new int[5];
		int count = 0;
		int candidate = 0;

		for (int i = 0; i <= 4; i++) {
			do {
				count = 0;
				candidate = Math.abs(rng.nextInt() % 304);

				for (int j = 0; j < i; j++)
					if (candidate != starYs[j])
						count++;
			}
			while (count != i);
			starYs[i] = candidate;
		}
	}

	/**
	 * Twinkles the stars on a 60-frame cycle of stateTimer. Frames 0 to 14 and 30 to 44 show the
	 * second 16-pixel frame of star.png (drawn 16 to the left inside a 16 by 16 clip), frames 15
	 * to 29 show the first, and frames 45 to 59 show nothing. Screens that zero stateTimer on a
	 * key press restart the cycle. The clip is left on the last star.
	 */
	public final void drawStars() {
		if (stateTimer % 60 >= 0 && stateTimer % 60 < 15) {
			for (int i = 0; i < starXs.length; i++) {
				graphics.setClip(starXs[i], starYs[i], 16, 16);
				graphics.drawImage(starImage, starXs[i] - 16, starYs[i], 0);
			}

		} else if (stateTimer % 60 >= 15 && stateTimer % 60 < 30) {
			for (int j = 0; j < starXs.length; j++) {
				graphics.setClip(starXs[j], starYs[j], 16, 16);
				graphics.drawImage(starImage, starXs[j], starYs[j], 0);
			}

		} else if (stateTimer % 60 >= 30 && stateTimer % 60 < 45) {
			for (int k = 0; k < starXs.length; k++) {
				graphics.setClip(starXs[k], starYs[k], 16, 16);
				graphics.drawImage(starImage, starXs[k] - 16, starYs[k], 0);
			}
		}
	}

	/**
	 * Main menu with animated sprites and eight items chosen with left and right. stateTimer
	 * drives both the 20-frame animation and the input delay, so each accepted move restarts the
	 * animation. Item 1 is skipped in both directions when there is no saved game.
	 */
	public final void drawMainMenu() {
		menuY = centerY - 37;
		graphics.drawImage(menuImages[0], 0, 0, 0);
		// Four 5-frame phases, each picking a sheet frame by shifting the draw position. For
		// menuImages[3] the x values 6, -78, -162 and -246 are 84 apart, equal to the clip width,
		// so phase n shows frame n.
		if (stateTimer % 20 >= 0 && stateTimer % 20 < 5) {
			graphics.setClip(121, 112, 106, 86);
			graphics.drawImage(menuImages[4], 121, 112, 0);
			graphics.setClip(6, 10, 84, 79);
			graphics.drawImage(menuImages[3], 6, 10, 0);
			graphics.setClip(10, screenHeight - 40 - 10, 28, 29);
			// Both small sprites use the same image, nudged by one pixel per phase.
			graphics.drawImage(menuImages[2], 10, screenHeight - 40 - 10, 0);
			graphics.setClip(screenWidth - menuImages[2].getWidth() / 2 - 15, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], screenWidth - menuImages[2].getWidth() / 2 - 15 - 28, screenHeight - 40 - 10, 0);
		} else if (stateTimer % 20 >= 5 && stateTimer % 20 < 10) {
			graphics.setClip(121, 112, 106, 86);
			graphics.drawImage(menuImages[4], 121, -60, 0);
			graphics.setClip(6, 10, 84, 79);
			graphics.drawImage(menuImages[3], -78, 10, 0);
			graphics.setClip(9, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], 9, screenHeight - 40 - 10, 0);
			graphics.setClip(screenWidth - menuImages[2].getWidth() / 2 - 14, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], screenWidth - menuImages[2].getWidth() / 2 - 14 - 28, screenHeight - 40 - 10, 0);
		} else if (stateTimer % 20 >= 10 && stateTimer % 20 < 15) {
			graphics.setClip(6, 10, 84, 79);
			graphics.drawImage(menuImages[3], -162, 10, 0);
			graphics.setClip(8, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], 8, screenHeight - 40 - 10, 0);
			graphics.setClip(screenWidth - menuImages[2].getWidth() / 2 - 13, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], screenWidth - menuImages[2].getWidth() / 2 - 13 - 28, screenHeight - 40 - 10, 0);
			graphics.setClip(121, 112, 106, 78);
			graphics.drawImage(menuImages[4], 121, 18, 0);
		} else if (stateTimer % 20 >= 15 && stateTimer % 20 < 20) {
			graphics.setClip(121, 112, 106, 86);
			graphics.drawImage(menuImages[4], 121, -60, 0);
			graphics.setClip(6, 10, 84, 79);
			graphics.drawImage(menuImages[3], -246, 10, 0);
			graphics.setClip(9, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], 9, screenHeight - 40 - 10, 0);
			graphics.setClip(screenWidth - menuImages[2].getWidth() / 2 - 14, screenHeight - 40 - 10, 28, 29);
			graphics.drawImage(menuImages[2], screenWidth - menuImages[2].getWidth() / 2 - 14 - 28, screenHeight - 40 - 10, 0);
		}
		graphics.setClip(30, 30, 195, 69);
		graphics.drawImage(menuImages[1], 30, 30, 0);
		// Here the stars are re-randomised every 20 frames of stateTimer rather than animTick.
		if (stateTimer % 20 == 0) {
			randomizeStarX();
			randomizeStarY();
		}
		drawStars();
		// the highlight strip is one image, shifted up for each item
		switch (menuSelection) {
			// The strip moves by 28, the clip height. Item 3 draws it at 266 - 3 * 28 = 182, which
			// brings its fourth 28-pixel row into the clip.
			case 0:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 266, 0);
				break;
			case 1:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 238, 0);
				break;
			case 2:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 210, 0);
				break;
			case 3:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 182, 0);
				break;
			case 4:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 154, 0);
				break;
			case 5:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 126, 0);
				break;
			case 6:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 98, 0);
				break;
			case 7:
				graphics.setClip(52, 266, 127, 28);
				graphics.drawImage(menuSelectImage, 52, 70, 0);
				break;
			default:
				break;
		}
		// The clip is reset to a fixed 176 by 220.
		graphics.setClip(0, 0, 176, 220);
		menuY--;
		stateTimer++;
		// Moves wrap from 7 to 0 and back. Without save data item 1 is skipped: right from 0 lands
		// on 2, and left from 2 lands on 0.
		if (stateTimer > 2) {
			if (isKeyTapped(Canvas.RIGHT) || isKeyTapped(Canvas.KEY_NUM6)) {
				if (++menuSelection > 7) {
					menuSelection = 0;
				}
				if (menuSelection == 1 && !menuController.hasSaveData()) {
					menuSelection = 2;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.LEFT) || isKeyTapped(Canvas.KEY_NUM4)) {
				if (--menuSelection < 0) {
					menuSelection = 7;
				}
				if (menuSelection == 1 && !menuController.hasSaveData()) {
					menuSelection = 0;
				}
				stateTimer = 0;
			}
		}
		try {
			// Confirm needs stateTimer above 3, which comes four frames after the last move.
			if (stateTimer > 3 && (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121))) {
				stateTimer = 0;
				switch (menuSelection) {

					case 0:
						showModeMenu();
						break;

					case 1: // continue saved game
						if (soundOn == 1)
							host.music.stop(99);
						menuController.loadData();
						leaveScreen(screenState);
						screenState = 8;
						setScreen(screenState);
						// Sets the player's playSeconds to 999 before starting the mode track, as
						// the loading screen also does.
						host.music.playSeconds = 999;
						playModeMusic();
						break;

					case 2: // options
						leaveScreen(screenState);
						screenState = 5;
						setScreen(screenState);
						break;

					case 3: // high scores
						leaveScreen(screenState);
						screenState = 14;
						setScreen(screenState);
						break;

					case 4: // help
						leaveScreen(screenState);
						screenState = 6;
						setScreen(screenState);
						break;

					case 5: // about
						leaveScreen(screenState);
						screenState = 66;
						setScreen(screenState);
						break;

					case 6: {
						// Opens the page, stops the music, frees the current screen, particles and
						// cells, then asks the midlet to destroy itself.
						new WebLauncher(host.midlet).openPage();
						if (soundOn == 1)
							host.music.stop(99);
						leaveScreen(screenState);
						clearParticles();
						clearCells();
						host.midlet.destroyApp(false);
						break;
					}

					case 7: // exit
						leaveScreen(screenState);
						screenState = 77;
						setScreen(screenState);
						break;

					default:
						break;
				}
			}
		} catch (Exception exception2) {
			System.out.println("ddddddddddddddd");
		}
	}

	/**
	 * Two-stage exit. Stage 0 asks: key 121 loads /logo/exit.png and moves to stage 1, and key 120
	 * returns to the menu. In stage 1 both keys exit the app, key 121 after calling reopenPage.
	 */
	final void drawExitConfirm() {
		if (exitStage == 0) {
			stateTimer++;
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);

			drawSoftKeyBarBottom6();
			drawSoftKeyBar();
			if (isKeyTapped(121)) {
				exitStage = 1;
				try {
					exitImage = Image.createImage("/logo/exit.png");
					return;
				} catch (Exception exception2) {
					return;
				}
			}
			if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 4;
				setScreen(screenState);
				return;
			}
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(exitImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			drawSoftKeyBarBottom6();
			drawSoftKeyBar();
			if (isKeyTapped(121)) {
				new WebLauncher(host.midlet).reopenPage();
				leaveScreen(screenState);
				clearParticles();
				clearCells();
				host.midlet.destroyApp(false);
				return;
			}
			if (isKeyTapped(120)) {
				leaveScreen(screenState);
				clearParticles();
				clearCells();
				host.midlet.destroyApp(false);
			}
		}
	}

	/**
	 * Four rows 0 to 3, moved with up and down and wrapping. Row 0 cycles difficulty and its
	 * pointsPerLevel, row 1 toggles music, row 2 opens the reset confirm, and row 3 or key 120
	 * saves the options and returns. The two pointer sprites sit 20 pixels per row below menuY -
	 * 6.
	 */
	public final void drawOptionsMenu() {
		menuY = centerY - 17;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawSoftKeyBarBottom2();
		drawSoftKeyBar();
		menuSprites[1].draw(34, menuY - 6 + menuSelection * 20, graphics);
		menuSprites[1].draw(191, menuY - 6 + menuSelection * 20, graphics);

		menuY--;
		drawMenuItem(0, "\u6e38\u620f\u901f\u5ea6\uff1a", menuY - 20);
		if (difficulty == 0) {
			drawMenuItem(0, "\u5bb9\u6613", menuY);
		} else if (difficulty == 1) {
			drawMenuItem(0, "\u666e\u901a", menuY);
		} else {
			drawMenuItem(0, "\u56f0\u96be", menuY);
		}
		if (soundOn == 1) {
			drawMenuItem(1, "\u97f3\u4e50\u5f00", menuY + 20);
		} else {
			drawMenuItem(1, "\u97f3\u4e50\u5173", menuY + 20);
		}
		drawMenuItem(2, "\u91cd\u7f6e\u6570\u636e", menuY + 40);
		drawMenuItem(3, "\u8fd4\u56de", menuY + 60);
		if (++stateTimer > 2) {
			if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
				if (++menuSelection > 3) {
					menuSelection = 0;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
				if (--menuSelection < 0) {
					menuSelection = 3;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				stateTimer = 0;
				switch (menuSelection) {
					case 0:
						// Cycles 0, 1, 2, 0; higher settings lower the points per speed step:
						// 2000, 1200, 600.
						if (++difficulty > 2) {
							difficulty = 0;
						}
						if (difficulty == 0) {
							pointsPerLevel = 2000;
						} else if (difficulty == 1) {
							pointsPerLevel = 1200;
						}
						if (difficulty == 2) {
							pointsPerLevel = 600;
						}
						break;

					case 1:
						// Toggle. Turning music on stops and restarts menu track 1.
						if (++soundOn > 1) {
							soundOn = 0;
						}
						if (soundOn == 0) {
							host.music.stop(99);
						} else if (soundOn == 1) {
							host.music.stop(99);
							host.music.playTrack(1);
						}
						break;

					case 2:
						leaveScreen(screenState);
						screenState = 10;
						setScreen(screenState);
						break;

					case 3:
						menuController.saveOptions();
						leaveScreen(screenState);
						screenState = 4;
						setScreen(screenState);
						break;

					default:
						break;
				}
			} else if (isKeyTapped(120)) {
				menuController.saveOptions();
				leaveScreen(screenState);
				screenState = 4;
				setScreen(screenState);
			}
		}
	}

	/**
	 * Help pages 0 to 6, clamped at both ends. Fire or 5 leaves only after stateTimer passes 10,
	 * which it does because nothing here zeroes it. Key 120 leaves at once, and star opens the
	 * tutorial.
	 */
	public final void drawHelpScreen() {
		stateTimer++;
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		drawSoftKeyBar();

		helpScreen.drawHelpPage(graphics, helpPage);

		if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
			if (++helpPage > 6) {
				helpPage = 6;
			}
		} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
			if (--helpPage < 0) {
				helpPage = 0;
			}
		} else if ((isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE)) && stateTimer > 10) {
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		} else if (isKeyTapped(120)) {
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		} else if (isKeyTapped(Canvas.KEY_STAR)) {
			leaveScreen(screenState);
			screenState = 16;
			setScreen(screenState);
		}
	}

	/**
	 * In-game copy of help, reached from the pause menu. It loads Title.PNG on demand and clears
	 * backgroundImage on exit. Returning calls setScreen(8), which reloads every game sprite.
	 * paused is still set, so the pause menu shows again.
	 */
	public final void drawGameHelp() {
		stateTimer++;
		graphics.setColor(0, 0, 32);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/Title.PNG");
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		graphics.drawImage(backgroundImage, 0, 0, 0);
		drawSoftKeyBar();

		helpScreen.drawHelpPage(graphics, helpPage);

		if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
			if (++helpPage > 6) {
				helpPage = 6;
			}
		} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
			if (--helpPage < 0) {
				helpPage = 0;
			}
		} else if ((isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE)) && stateTimer > 10) {
			leaveScreen(screenState);
			helpPage = 0;
			screenState = 8;
			backgroundImage = null;
			setScreen(screenState);
		} else if (isKeyTapped(120)) {
			leaveScreen(screenState);
			screenState = 8;
			backgroundImage = null;
			setScreen(screenState);
		} else if (isKeyTapped(Canvas.KEY_STAR)) {
			leaveScreen(screenState);
			screenState = 21;
			backgroundImage = null;
			setScreen(screenState);
		}
	}

	/**
	 * Items 1 to 5 wrap, with an input delay of 5 frames. Choosing a mode opens its character
	 * select and records modeChoice 0, 1 or 2, which later picks the score table and music. paused
	 * is cleared here; the start methods leave it alone.
	 */
	public final void drawModeMenu() {
		menuY = centerY - 77;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawSoftKeyBarBottom2();
		drawSoftKeyBar();
		try {
			menuSprites[1].draw(34, menuY - 4 + menuSelection * 20, graphics);
			menuSprites[1].draw(screenWidth - 15 - 34, menuY - 4 + menuSelection * 20, graphics);
		} catch (Exception ex) {
			System.out.println("11111111111111111111111");
		}
		menuY--;
		drawMenuItem(1, "\u6559\u7a0b", menuY + 20);
		drawMenuItem(2, "\u6df1\u5ea6\u6a21\u5f0f", menuY + 40);
		drawMenuItem(3, "\u9650\u65f6\u6a21\u5f0f", menuY + 60);
		drawMenuItem(4, "\u6311\u6218\u6a21\u5f0f", menuY + 80);
		drawMenuItem(5, "\u8fd4\u56de", menuY + 100);

		stateTimer++;
		if (stateTimer > 5) {
			if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
				if (++menuSelection > 5) {
					menuSelection = 1;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
				if (--menuSelection < 1) {
					menuSelection = 5;
				}
				stateTimer = 0;
			} else if (stateTimer > 5) {
				if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
					stateTimer = 0;
					switch (menuSelection) {
						case 1: // tutorial
							leaveScreen(screenState);
							tutorialFromModeMenu = true;
							screenState = 16;
							setScreen(screenState);
							break;

						case 2: // depth mode
							leaveScreen(screenState);
							screenState = 11;
							setScreen(screenState);
							paused = false;
							modeChoice = 0;
							break;
						case 3: // timed mode
							leaveScreen(screenState);
							screenState = 12;
							setScreen(screenState);
							paused = false;
							modeChoice = 1;
							break;
						case 4: // challenge mode
							leaveScreen(screenState);
							screenState = 13;
							setScreen(screenState);
							paused = false;
							modeChoice = 2;
							break;
						case 5: // back to main menu
							leaveScreen(screenState);
							screenState = 4;
							setScreen(screenState);
							break;
						default:
							break;
					}

				} else if (isKeyTapped(120)) {
					leaveScreen(screenState);
					screenState = 4;
					setScreen(screenState);
				}
			}
		}
	}

	/**
	 * Game screen, once per frame. While paused, the pause menu draws itself and returns a choice:
	 * 1 help, 4 tutorial, 2 resume, 5 toggle music, 3 quit to the main menu. Help and tutorial
	 * draw one frame and then set screenState directly, without leaveScreen or setScreen.
	 * Unpaused, the board runs and key 121 pauses.
	 */
	public final void updateGame() {
		if (paused) {
			int choice = menuController.drawMenu(graphics);
			if (choice == 1) {
				drawGameHelp();
				screenState = 20;
			}
			if (choice == 4) {
				drawGameTutorial();
				screenState = 21;
			}
			if (choice == 2) {
				// paused is true in this branch, so toggling it resumes the game.
				paused = !paused;
			}
			if (choice == 5) {
				if (++soundOn > 1) {
					soundOn = 0;
				}
				if (soundOn == 0) {
					host.music.stop(99);
				} else if (soundOn == 1) {
					host.music.stop(99);
					host.music.playTrack(4);
				}
			}
			// Leaving the game screen unloads its sprites; the menu images are then reloaded
			// because the menu draws them. paused stays true until the mode menu clears it.
			if (choice == 3) {
				leaveScreen(screenState);
				screenState = 4;
				setScreen(screenState);
				loadMenuImages();
				if (soundOn == 1) {
					host.music.stop(99);
					host.music.playTrack(1);
				}
			}
		} else {
			drawGameBoard();
			if (isKeyTapped(121)) {
				paused = !paused;
				if (paused) {
					menuController.resetMenu();
				}
			}
		}
	}

	/**
	 * Result screen showing the score, a fixed 00'00 and the level (depthLevel + 10 in depth mode,
	 * speedLevel otherwise), each centred on x 148 by subtracting half its width. A fountain of 20
	 * particles runs: inactive ones respawn at once and ones below the screen are deactivated.
	 * After more than 10 seconds it moves to name entry.
	 */
	public final void drawResultScreen() {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		menuY = 30;
		gameSprites[0].draw(0, 0, graphics);
		// score
		String text = (new StringBuffer()).append("").append(score).toString();
		int x = 148 - (font1.stringWidth(text) >> 1);
		graphics.setColor(backgroundColor);
		graphics.drawString(text, x, 37, Graphics.TOP | Graphics.LEFT);

		// time
		graphics.setColor(backgroundColor);
		x = 148 - (font1.stringWidth("00'00") >> 1);
		graphics.drawString("00'00", x, 96, Graphics.TOP | Graphics.LEFT);
		if (gameMode == 3) {
			text = (new StringBuffer()).append("").append(depthLevel + 10).toString();
			x = 148 - (font1.stringWidth(text) >> 1);
			graphics.drawString(text, x, 165, Graphics.TOP | Graphics.LEFT);
		} else {
			text = (new StringBuffer()).append("").append(speedLevel).toString();
			x = 148 - (font1.stringWidth(text) >> 1);
			graphics.drawString(text, x, 165, Graphics.TOP | Graphics.LEFT);
		}

		gameSprites[20].draw(125, 108, graphics);
		drawParticles();
		drawHighlightText("\u606d\u559c!", 45);
		drawHighlightText("\u60a8\u8d62\u5f97A", 60);

		graphics.drawImage(backgroundImage, 24, 82, Graphics.TOP | Graphics.LEFT);
		gameSprites[1].draw(0, 198, graphics);
		for (int i = 0; i < 20; i++) {
			if (particles[i].active == 0) {
				spawnParticle(i);
			}
			if (particles[i].posY > screenHeight) {
				particles[i].active = 0;
			}
		}
		if (System.currentTimeMillis() - lastTickTime > 1000L) {
			seconds++;
			lastTickTime = System.currentTimeMillis();
		}
		if (seconds > 10) {
			leaveScreen(screenState);
			unloadGameImages();
			screenState = 15;
			setScreen(screenState);
		}
	}

	/**
	 * Starts a fountain particle at x 58 on the bottom edge with velX -3 to 4 and velY -20 to -14.
	 * With drawParticles' gravity of 2 a frame it rises for 7 to 10 frames. Its sprite is 32, 33
	 * or 31 for randomBelow(3) = 0, 1 or 2.
	 */
	public final void spawnParticle(int index) {
		particles[index].active = 1;
		particles[index].posX = 58;
		particles[index].posY = screenHeight;
		particles[index].velX = -3 + randomBelow(8);
		particles[index].velY = -20 + randomBelow(7);
		int kind = randomBelow(3);
		if (kind == 0) {
			particles[index].kind = 32;
			return;
		}
		if (kind == 1) {
			particles[index].kind = 33;
			return;
		}
		particles[index].kind = 31;
	}

	/**
	 * Two choices, keep or clear the scores. Either choice, like key 120, returns to options, but
	 * only choice 1 calls resetScoreTables.
	 */
	public final void drawResetConfirm() {
		menuY = centerY - 27;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		drawMenuItem(666, "\u91cd\u7f6e\u6570\u636e! ", menuY);
		drawMenuItem(666, "\u60a8\u786e\u5b9a\u5417?", menuY + 17);
		drawSoftKeyBarBottom2();
		drawSoftKeyBar();
		menuSprites[1].draw(34, menuY + 47 + menuSelection * 17, graphics);
		menuSprites[1].draw(127, menuY + 47 + menuSelection * 17, graphics);
		drawMenuItem(0, "\u4fdd\u7559\u5206\u6570", menuY + 51);
		drawMenuItem(1, "\u5206\u6570\u6e05\u96f6", menuY + 68);
		if (++stateTimer > 2) {
			if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
				if (++menuSelection > 1) {
					menuSelection = 0;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
				if (--menuSelection < 0) {
					menuSelection = 1;
				}
				stateTimer = 0;
			} else if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				stateTimer = 0;
				switch (menuSelection) {
					case 0:
						leaveScreen(screenState);
						screenState = 5;
						setScreen(screenState);
						break;

					case 1:
						resetScoreTables();
						leaveScreen(screenState);
						screenState = 5;
						setScreen(screenState);
						break;

					default:
						break;
				}
			} else if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 5;
				setScreen(screenState);
			}
		}
	}

	/**
	 * Shows one score table at a time. Down, right or key 121 go to the next of three tables and
	 * up or left to the previous one, wrapping. Fire or 5 leaves after 10 frames without a change;
	 * key 120 leaves at once.
	 */
	public final void drawHighScore() {
		menuY = centerY - 77;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawMenuItem(0, "\u9ad8\u5206", 5);
		if (modeIndex == 0) {
			drawMenuItem(0, "\u6df1\u5ea6\u6a21\u5f0f", 55);
		} else if (modeIndex == 1) {
			drawMenuItem(0, "\u6311\u6218\u6a21\u5f0f", 55);
		} else {
			drawMenuItem(0, "\u9650\u65f6\u6a21\u5f0f", 55);
		}

		drawScoreTable();
		drawSoftKeyBar();
		drawSoftKeyBarCenter();
		stateTimer++;
		if (isKeyTapped(Canvas.DOWN) || isKeyTapped(Canvas.KEY_NUM8)) {
			if (++modeIndex > 2) {
				modeIndex = 0;
			}
			stateTimer = 0;
		} else if (isKeyTapped(Canvas.UP) || isKeyTapped(Canvas.KEY_NUM2)) {
			if (--modeIndex < 0) {
				modeIndex = 2;
			}
			stateTimer = 0;
		} else if ((isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE)) && stateTimer > 10) {
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		} else if (isKeyTapped(120)) {
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
		} else if (isKeyTapped(121) || isKeyTapped(Canvas.RIGHT)) {
			if (++modeIndex > 2) {
				modeIndex = 0;
			}
			stateTimer = 0;
		} else if (isKeyTapped(Canvas.LEFT)) {
			if (--modeIndex < 0) {
				modeIndex = 2;
			}
			stateTimer = 0;
		}
	}

	/**
	 * Draws five rows from the bottom up. Index i sits at y = 165 - 23 * i with rank 5 - i, so
	 * index 4 is rank 1 at y 73 and index 0 is rank 5 at 165. Names start at x 87, and scores are
	 * right-aligned to x 211.
	 */
	public final void drawScoreTable() {
		String name = null;
		String scoreText = null;
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);

		for (int i = 0; i < 5; i++) {
			String rank = String.valueOf(5 - i);
			if (modeIndex == 0) {
				name = depthScores.getName(i);
				scoreText = String.valueOf(depthScores.getScore(i));
			} else if (modeIndex == 1) {
				name = endlessScores.getName(i);
				scoreText = String.valueOf(endlessScores.getScore(i));
			} else {
				name = timeScores.getName(i);
				scoreText = String.valueOf(timeScores.getScore(i));
			}

			drawOutlinedText((new StringBuffer()).append(rank).append(".").toString(), 30, 165 - i * 23);
			drawOutlinedText(name, 87, 165 - i * 23);
			drawOutlinedText(scoreText, 211 - font1.stringWidth(scoreText), 165 - i * 23);
		}
	}

	/**
	 * Outlines text by drawing it four times, offset one pixel left, right, up and down, in dark
	 * blue, then once in white on top.
	 */
	public final void drawOutlinedText(String text, int x, int y) {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		graphics.setColor(36, 73, 170);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Select.png holds one caption per row; buttonOffsets picks the row
	public final void drawSoftKeyBar() {
		// Draws buttonBg in the bottom right corner with caption row 3 of buttonSel centred in it,
		// 2 pixels below its top. With a 240-wide screen, buttonBg 60 wide and buttonSel 50 wide,
		// buttonSel sits at x 180 + 5 = 185. The clip is reset to the full screen afterwards.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		font1.stringWidth("\u8fd4\u56de");
		int top = 2;
		int offset = buttonOffsets[3];
		graphics.drawImage(buttonBg, screenWidth - buttonBg.getWidth(), screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((screenWidth - buttonBg.getWidth()) + (buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (screenWidth - buttonBg.getWidth()) + (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarCenter() {
		// Same layout as drawSoftKeyBar, but in the bottom left corner and showing row 4.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int top = 2;
		int offset = buttonOffsets[4];
		graphics.drawImage(buttonBg, 0, screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarLeft() {
		// Bottom left corner, row 0.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int top = 2;
		int offset = buttonOffsets[0];
		graphics.drawImage(buttonBg, 0, screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarRight() {
		// Bottom right corner, row 1.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		font1.stringWidth("\u5173\u95ed");
		int top = 2;
		int offset = buttonOffsets[1];
		graphics.drawImage(buttonBg, screenWidth - buttonBg.getWidth(), screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((screenWidth - buttonBg.getWidth()) + (buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (screenWidth - buttonBg.getWidth()) + (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarBottom6() {
		// Bottom left corner, row 6.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int top = 2;
		int offset = buttonOffsets[6];
		graphics.drawImage(buttonBg, 0, screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarBottom2() {
		// Bottom left corner, row 2.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int top = 2;
		int offset = buttonOffsets[2];
		graphics.drawImage(buttonBg, 0, screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawSoftKeyBarBottom5() {
		// Bottom left corner, row 5.
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int top = 2;
		int offset = buttonOffsets[5];
		graphics.drawImage(buttonBg, 0, screenHeight - buttonBg.getHeight(), 0);
		graphics.setClip((buttonBg.getWidth() - buttonSel.getWidth()) / 2, (screenHeight - buttonBg.getHeight()) + top, buttonSel.getWidth(), buttonSel.getHeight() / buttonOffsets.length);
		graphics.drawImage(buttonSel, (buttonBg.getWidth() - buttonSel.getWidth()) / 2, ((screenHeight - buttonBg.getHeight()) + top) - offset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws text centred on centerX, with its top font height + 24 pixels above the bottom edge.
	 * The colour is (255, 255, lightness), which changes on every call. shadow 1 adds four black
	 * copies offset diagonally.
	 */
	public final void drawShadowText(String text, int shadow) {
		lightness += 32;
		if (lightness > 255) {
			lightness = 0;
		}
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
		graphics.setFont(font1);
		int x = centerX - (font1.stringWidth(text) >> 1);
		int y = screenHeight - (font1.getHeight() + 24);
		if (shadow == 1) {
			graphics.setColor(0, 0, 0);
			graphics.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(255, 255, lightness);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Outlined message text in medium bold. The "-400" test compares references. It matches
	 * because the only "-400" assigned to msgText is the same literal, and equal string literals
	 * are one interned object. That message gets a black outline and red fill; others get blue and
	 * white.
	 */
	public final void drawBoldText(String text, int x, int y) {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(font1);
		if (text == "-400") {
			graphics.setColor(0, 0, 0);
		} else {
			graphics.setColor(36, 73, 170);
		}

		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		if (text == "-400") {
			graphics.setColor(255, 0, 0);
		} else {
			graphics.setColor(255, 255, 255);
		}
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws one centred menu line. The item equal to menuSelection uses focusColor, others use
	 * normalColor, and item 99 uses the background colour. 555 only recomputes the same centred x.
	 */
	public final void drawMenuItem(int item, String text, int y) {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int x = centerX - (font1.stringWidth(text) >> 1);
		// 666 draws the item as selected, since item becomes menuSelection and the focus colour
		// always wins. It is used for plain text lines.
		if (item == 666) {
			x = centerX - (font1.stringWidth(text) >> 1);
			graphics.setColor(normalColor);
			item = menuSelection;
		}
		if (item == 555) {
			x = centerX - (font1.stringWidth(text) >> 1);
		}
		if (menuSelection == item) {
			graphics.setColor(focusColor);
		} else {
			graphics.setColor(normalColor);
		}
		if (item == 99) {
			graphics.setColor(backgroundColor);
		}
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * frameStartTime moves only after more than 2000 ms have passed, so it marks the start of the
	 * current two-second window.
	 */
	public final void resetFrameClock() {
		if (System.currentTimeMillis() - frameStartTime > 2000L) {
			frameStartTime = System.currentTimeMillis();
		}
	}

	public final int randomBelow(int bound) {
		// Takes the low 8 bits of a random int (0 to 255), scales by bound and divides by 256. The
		// result is 0 to bound-1, e.g. bound = 3 with 255 gives 765 >> 8 = 2. This works for bound
		// up to about 8 million before the product overflows.
		return bound * (random.nextInt() & 255) >> 8;
	}

	// keyStates: 1 = held, -1 = released this frame
	final int releaseHeldKeys() {
		// Ages released keys to idle at the end of each frame, so a release counts as a tap for
		// one frame only. Held keys stay at 1 until their release arrives. It always returns 1.
		for (int i = 0; i < 128; i++)
			if (keyStates[i] == -1) {
				keyStates[i] = 0;
			}

		return 1;
	}

	public final void clearKeyStates() {
		// Clears the whole table when a screen is entered.
		for (int i = 0; i < 128; i++)
			keyStates[i] = 0;
	}

	public final void setKeyDown(int key) {
		// The key code must be 0 to 127.
		keyStates[key] = 1;
	}

	public final void setKeyUp(int key) {
		// Marks the key -1, so isKeyTapped reports it until the frame ends.
		keyStates[key] = -1;
	}

	public final boolean isKeyHeld(int key) {
		// 999 means any key: true if any code 0 to 127 is held.
		if (key == 999) {
			for (int j = 0; j < 128; j++)
				if (isKeyHeld(j)) {
					return true;
				}

			return false;
		}
		if (keyStates[key] == 1) {
			return true;
		}
		return false;
	}

	public final boolean isKeyTapped(int key) {
		// A tap is reported on release, not on press. 999 checks every code.
		if (key == 999) {
			for (int j = 0; j < 128; j++)
				if (isKeyTapped(j)) {
					return true;
				}

			return false;
		}
		if (keyStates[key] == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Draws one play frame in a fixed order: background, frame, rise and row shift, blocks with
	 * falling and matching, depth line and scale, cursor and its actions, score and level,
	 * banners, particles, message, energy bar, star icons, clock and role icon. Game logic lives
	 * inside these steps, so moving one changes what the others see in the same frame.
	 * drawTimerHud can end the game and change screens.
	 */
	public final void drawGameBoard() {
		String text = null;
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		gameSprites[51].draw(0, 0, graphics);
		gameSprites[0].draw(0, 0, graphics);
		if (timerActive == 1) {
			updateGameTick();
		}
		drawAndMatchBlocks();
		// The depth line and scale are drawn only in depth mode and while endDelay is positive.
		if (gameMode == 3 && endDelay > 0) {
			drawDepthLine();
			if (highlightFlag == 1) {
				graphics.setColor(0, 255, 255);
			} else {
				graphics.setColor(255, 255, 255);
			}
			// depth scale along the left edge
			for (int mark = 0; mark < 50; mark++) {
				// One mark every 5 rows, labelled 0, 5, 10 and so on. With depthScaleY 120 and
				// scrollOffset 0, mark 1 lands at 120 + 120 + 10 = 250. Once a mark falls below
				// the screen, the loop stops by setting mark to 999.
				int y = depthScaleY - scrollOffset + mark * 5 * cellSize + 10;
				graphics.setColor(255, 255, 255);
				if (y < screenHeight && y > 0) {
					graphics.drawString(Integer.toString(mark * 5), 2, y, Graphics.TOP | Graphics.LEFT);
				}
				if (y > screenHeight) {
					mark = 999;
				}
			}
		}
		if (timerActive == 1) {
			updateCursor();
		}
		text = (new StringBuffer()).append("").append(score).toString();
		if (score >= 15000 && score < 45000) {
			colorCount = 3;
		} else if (score < 15000) {
			colorCount = 3;
		} else {
			colorCount = 3;
		}
		// The score is centred on x 196.
		int x = 196 - (font1.stringWidth(text) >> 1);
		graphics.setColor(36, 0, 0);
		graphics.drawString(text, x, 84, Graphics.TOP | Graphics.LEFT);
		if (gameMode == 3) {
			text = (new StringBuffer()).append("").append(depthLevel + 10).toString();
			x = 196 - (font1.stringWidth(text) >> 1);
			graphics.drawString(text, x, 262, Graphics.TOP | Graphics.LEFT);
			// Level.png is clipped to 33 by 16. Drawn at y 222 it shows its first 16 rows, which
			// depth mode uses; drawn at 238 it shows the next 16.
			graphics.setClip(178, 222, 33, 16);
			gameSprites[54].draw(178, 222, graphics);
			graphics.setClip(0, 0, host.width, host.height);
		} else {
			text = (new StringBuffer()).append("").append(speedLevel).toString();
			x = 196 - (font1.stringWidth(text) >> 1);
			graphics.drawString(text, x, 262, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(178, 222, 33, 16);
			gameSprites[54].draw(178, 238, graphics);
			graphics.setClip(0, 0, host.width, host.height);
		}
		if (speedUpTimer > 0) {
			speedUpTimer--;
			if (levelUpLevel > 1) {
				drawHighlightText("\u52a0\u901f!", 70);
				drawHighlightText("\u7ea7\u522b", 85);
				drawHighlightText((new StringBuffer()).append("").append(speedLevel).toString(), 100);
			}
		}
		// The stop sprite shows while the rise is paused.
		if (risePause > 0) {
			gameSprites[20].draw(187, 191, graphics);
		}
		drawParticles();
		// The message ends after 30 frames, and msgText is emptied then, so the bomb-defuse text
		// no longer blocks the next bonus message.
		if (msgActive == 1) {
			msgTicks++;
			msgY--;
			if (msgTicks > 30) {
				msgActive = 0;
				msgText = "";
			}
			drawBoldText(msgText, msgX, msgY);
			graphics.drawImage(wordImages[wordIndex], host.width / 3, host.height / 2, Graphics.TOP | Graphics.HCENTER);
		}
		gameSprites[1].draw(0, host.height - 30, graphics);
		// The energy bar's clip width is energy * 145 / 100: 100 gives 145 pixels and 30 gives 43.
		graphics.setClip(6, host.height - 30 + 6, (energy * 145) / 100, 6);
		gameSprites[52].draw(6, host.height - 30 + 6, graphics);
		graphics.setClip(0, 0, host.width, host.height);
		// Star icons from right to left: with width 240, x is 191, 206 and 221 for stars 0 to 2.
		for (int star = 0; star < colorCount; star++) {
			gameSprites[53].draw(host.width - 4 - (15 * (3 - star)), 18, graphics);
		}
		drawTimerHud();
		// The clip is 24 wide at x 161. Drawing at 161 shows the first 24 pixels of roleIcon.png
		// and drawing at 137 shows the next 24, one part per character.
		if (selectedFirst) {
			graphics.setClip(161, 8, 24, 24);
			gameSprites[55].draw(161, 8, graphics);
			graphics.setClip(0, 0, host.width, host.height);
			return;
		}
		graphics.setClip(161, 8, 24, 24);
		gameSprites[55].draw(137, 8, graphics);
		graphics.setClip(0, 0, host.width, host.height);
	}

	/**
	 * One frame of play logic, in order: rise-pause decay, speed level, rise, row shift, depth
	 * goal and top-out. The shift follows the rise so a completed row moves in the same frame, and
	 * the end checks see the board after the shift.
	 */
	public final void updateGameTick() {
		// While risePause is positive the board does not rise. It loses two per frame while
		// above zero and is clamped to 0 to 320.
		risePause--;
		if (risePause < 1) {
			risePause = 0;
		}
		if (risePause > 320) {
			risePause = 320;
		}
		if (risePause > 0) {
			risePause--;
		}
		// speed up
		if ((gameMode == 1 || gameMode == 2) && score / pointsPerLevel > startLevel && speedLevel < (score / pointsPerLevel)) {
			// speedLevel climbs one per frame until it reaches score / pointsPerLevel, capped at
			// 20, and each step restarts the 40-frame banner. With 2000 points per level, a score
			// of 6500 gives 3, so speed 1 becomes 3 over two frames. The quotient must also exceed
			// startLevel, which is 1.
			if (speedLevel < 20) {
				speedLevel++;
			}
			speedUpTimer = 40;
		}
		if (gameMode == 3 && score / pointsPerLevel > startLevel && speedLevel < (score / pointsPerLevel)) {
			if (speedLevel < 20) {
				speedLevel++;
			}
			speedUpTimer = 40;
		}
		// The board rises only when no match is being cleared, because clearing cells add to
		// risePause every frame.
		if (risePause == 0) {
			// board rises
			riseCounter++;
			// Frames per one-pixel rise are (riseSpeedLimit - speedLevel * 5) / 5. With a limit of
			// 100 this is 19 at speed 1 and 0 at speed 20. A limit of 0 gives a negative
			// threshold, so the board rises every frame.
			if (riseCounter > (riseSpeedLimit - speedLevel * 5) / 5) {
				riseCounter = 0;
				scrollOffset++;
				if (scrollOffset > cellSize) {
					scrollFlag = 1;
				}
			}
		}
		if (scrollFlag == 1) {
			// shift rows up and add a new bottom row
			for (int j = 0; j < 72; j++) {
				// Copies rows 1 to 12 up one row. Row 0's content is overwritten, and any blocks
				// moved into row 0 trigger the top-out check below in the same call.
				cells[j].type = cells[j + 6].type;
			}

			// The new bottom row gets random base colours 1 to 3.
			for (int k = 72; k < 78; k++) {
				if (speedLevel < 21) {
					cells[k].type = 1 + randomBelow(3);
				} else {
					cells[k].type = 1 + randomBelow(4);
				}
				if (cells[k].type == 4) {
					if (randomBelow(20) < 18) {
						cells[k].type = 1 + randomBelow(3);
					} else {
						cells[k].type = 7;
					}
				}
			}
			scrollOffset = 0;
			// Setting riseCounter above the limit makes the next rise check pass at once. The
			// threshold only lowers from riseSpeedLimit.
			riseCounter = riseSpeedLimit + 1;
			scrollFlag = 0;
			// The cursor, depth line and scale move up a cell with the blocks, so they keep their
			// place on the board.
			cursorY -= cellSize;
			depthLineY -= cellSize;
			depthScaleY -= cellSize;
		}

		// depth goal reached when everything around the depth line is empty
		if (gameMode == 3 && depthLineY < screenHeight - 32) {
			depthRowCell = depthLineY / cellSize * 6;
			// The goal needs the depth-line row and the row above it to be empty. depthRowCell is the
			// first cell of the row holding depthLineY, e.g. depthLineY 250 gives 250 / 24 * 6 = 60. The
			// "- 6" checks reach back one row, so depthRowCell must be at least 6.
			if (cells[depthRowCell].type == 0 && cells[depthRowCell + 1].type == 0 && cells[depthRowCell + 2].type == 0 && cells[depthRowCell + 3].type == 0 && cells[depthRowCell + 4].type == 0 && cells[depthRowCell + 5].type == 0
					&& cells[depthRowCell - 1].type == 0 && cells[depthRowCell - 2].type == 0 && cells[depthRowCell - 3].type == 0 && cells[depthRowCell - 4].type == 0 && cells[depthRowCell - 5].type == 0 && cells[depthRowCell - 6].type == 0 && timerActive == 1) {
				// Turns every block into debris, marks the goal as reached and ends the game with
				// an 80-frame banner.
				clearBoardBlocks();
				goalReached = 1;
				gameState = 5;
				timerActive = 0;
				endDelay = 80;
				if (soundOn == 1) {
					host.music.stop(99);
					host.music.playTrack(6);
				}
			}
		}
		// topout
		if ((cells[0].type + cells[1].type + cells[2].type + cells[3].type + cells[4].type + cells[5].type) > 0) {
			// Any block in row 0 ends the game with a 70-frame game-over banner. The timerActive
			// check stops endDelay from being re-armed on later frames.
			if (timerActive == 1) {
				gameState = 5;
				timerActive = 0;
				endDelay = 70;
			}
			if (soundOn == 1) {
				host.music.stop(99);
				host.music.playTrack(5);
			}
		}
	}

	/**
	 * Demo of the chosen character's skills under the select screen, looping every 101 frames. The
	 * clip at x 27 is 51 wide, and roles.png is drawn at -31 or 20, 51 apart, so each character
	 * shows its own 51-pixel frame. The break demo shows a block, sparks it at tick 26 using
	 * particle 0 and plays smoke, first on the left and then on the right. The recolour demo steps
	 * the block through three sprites in 17-frame phases.
	 */
	final void drawSkillTutorial() {
		if (selectedFirst) {
			drawMenuItem(666, "\u6218\u58eb\u6280\u80fd", 190);
			drawMenuItem(666, "\u6309*\u51fb\u788e\u5de6\u4fa7\u76ee\u6807", 210);
			drawMenuItem(666, "\u6309#\u51fb\u788e\u53f3\u4fa7\u76ee\u6807", 230);
			graphics.setClip(27, 255, 51, 38);
			tutorialSprites[9].draw(-31, 255, graphics);
			graphics.setClip(0, 0, host.width, host.height);
			if (tutorialTick < 50) {
				if (tutorialTick < 25) {
					tutorialSprites[0].draw(75, 263, graphics);
					graphics.drawString("\u6309*\u952e", 125, 263, 0);
				} else if (tutorialTick == 26) {
					spawnSpark(0, 75, 263);
				} else {
					drawSmokeBurst();
				}
			} else if (tutorialTick < 75) {
				tutorialSprites[0].draw(99, 263, graphics);
				graphics.drawString("\u6309#\u952e", 125, 263, 0);
			} else if (tutorialTick == 75) {
				spawnSpark(0, 99, 263);
			} else {
				drawSmokeBurst();
			}
			tutorialSprites[2].draw(72, 260, graphics);
			if (++tutorialTick > 100) {
				tutorialTick = 0;
				return;
			}
		} else {
			drawMenuItem(666, "\u6cd5\u5e08\u6280\u80fd", 190);
			drawMenuItem(666, "\u6309*\u53d8\u6362\u5de6\u4fa7\u76ee\u6807", 210);
			drawMenuItem(666, "\u6309#\u53d8\u6362\u53f3\u4fa7\u76ee\u6807", 230);
			graphics.setClip(27, 255, 51, 38);
			tutorialSprites[9].draw(20, 255, graphics);
			graphics.setClip(0, 0, host.width, host.height);
			if (tutorialTick < 50) {
				if (tutorialTick < 17) {
					tutorialSprites[0].draw(75, 263, graphics);
					graphics.drawString("\u6309*\u952e", 125, 263, 0);
				} else if (tutorialTick < 34) {
					tutorialSprites[1].draw(75, 263, graphics);
					graphics.drawString("\u6309*\u952e", 125, 263, 0);
				} else {
					tutorialSprites[4].draw(75, 263, graphics);
				}
			} else if (tutorialTick < 67) {
				tutorialSprites[0].draw(99, 263, graphics);
				graphics.drawString("\u6309#\u952e", 125, 263, 0);
			} else if (tutorialTick < 84) {
				tutorialSprites[1].draw(99, 263, graphics);
				graphics.drawString("\u6309#\u952e", 125, 263, 0);
			} else {
				tutorialSprites[4].draw(99, 263, graphics);
			}
			if (++tutorialTick > 100) {
				tutorialTick = 0;
			}
			tutorialSprites[2].draw(72, 260, graphics);
		}
	}

	/**
	 * Two steps. Step 0 picks the character with left or right held and confirms with fire, 5 or
	 * key 121. Step 1 sets depthLevel with a slider that moves one per frame while a direction is
	 * held, clamped to 0 to 40. The knob's x is centerX - 43 + 2 * depthLevel, giving 80 pixels of
	 * travel. Confirm starts a depth game and goes to the loading screen; key 120 returns to the
	 * mode menu from either step.
	 */
	public final void updateDepthSelect() {
		menuY = centerY - 100;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		drawSoftKeyBarBottom6();
		drawSoftKeyBar();
		if (charSelectStep == 0) {
			drawMenuItem(666, "\u8bf7\u9009\u62e9\u89d2\u8272", menuY);
			graphics.drawImage(charImage, host.width / 2, menuY + 15, Graphics.TOP | Graphics.HCENTER);

			graphics.drawImage(unselStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(unselStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);

			if (selectedFirst) {
				graphics.drawImage(selStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawImage(selStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			}

			drawSkillTutorial();

			if (isKeyHeld(Canvas.LEFT) || isKeyHeld(Canvas.KEY_NUM4)) {
				selectedFirst = false;
			} else if (isKeyHeld(Canvas.RIGHT) || isKeyHeld(Canvas.KEY_NUM6)) {
				selectedFirst = true;
			} else if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				charSelectStep++;
			} else if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 7;
				setScreen(screenState);
				charSelectStep = 0;
			}
		} else if (charSelectStep == 1) {
			menuY = centerY - 40;

			drawMenuItem(666, "\u6d88\u9664\u6240\u6307\u5b9a", menuY - 20);
			drawMenuItem(666, "\u6df1\u5ea6\u7ebf\u5f80\u4e0a", menuY);
			drawMenuItem(666, "\u7684\u6240\u6709\u65b9\u5757!", menuY + 20);
			drawMenuItem(666, "\u6307\u5b9a\u6df1\u5ea6:", menuY + 50);
			drawMenuItem(666, Integer.toString(depthLevel + 10), menuY + 65);

			menuSprites[0].draw(centerX - 49, menuY + 85, graphics);
			menuSprites[2].draw(centerX - 43 + (depthLevel * 2), menuY + 83, graphics);

			if (isKeyHeld(Canvas.LEFT) || isKeyHeld(Canvas.KEY_NUM4)) {
				if (--depthLevel < 0) {
					depthLevel = 0;
				}
			} else if (isKeyHeld(Canvas.RIGHT) || isKeyHeld(Canvas.KEY_NUM6)) {
				if (++depthLevel > 40) {
					depthLevel = 40;
				}
			} else if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				if (soundOn == 1) {
					host.music.stop(99);
				}
				// The game is set up before this screen is left, and the loading screen later
				// frees the menu images.
				startDepthGame();
				leaveScreen(screenState);
				screenState = 18;
				// Any large value works, since only tipIndex % tipText.length is used.
				tipIndex = Math.abs((new Random()).nextInt() / tipText.length);
				setScreen(screenState);
				charSelectStep = 0;
			} else if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 7;
				setScreen(screenState);
				charSelectStep = 0;
			}
		}
	}

	/**
	 * Resets state for a depth game. speedLevel is set before fillBoard because fillBoard uses it
	 * to decide how many rows to fill. depthLineY = 250 + depthLevel * 24 puts the goal at 250
	 * board pixels for depth 0 and 490 for depth 10, and the scale starts at 120.
	 */
	public final void startDepthGame() {
		startLevel = 1;
		speedLevel = startLevel;
		score = 0;
		roundCount = 0;
		goalReached = 0;
		resetTimers();
		fillBoard();
		resetParticles();
		msgActive = 0;
		risePause = 0;
		gameState = 0;
		gameMode = 3;
		depthLineY = 250 + depthLevel * cellSize;
		depthScaleY = 5 * cellSize;
	}

	/**
	 * Fixed board geometry in pixels; cells are 24 square.
	 */
	public final void initBoardConstants() {
		cellSize = 24;
		boardLeft = 7;
		boardTop = 8;
		boardCenterX = 78;
		boardCenterY = 112;
	}

	/**
	 * Loads the 56 sprite slots the game screen reads by fixed index: 3 to 8 are the blocks of
	 * types 1 to 6, 45 to 50 the same under the cursor, 9 to 11 and 34 to 36 dimmed versions, 12
	 * to 15 clearing overlays, 16 with 37 the bomb and its fuse, 17 and 18 the cursor, 21 to 24
	 * the countdown, 25 and 2 the end banners, 28 to 30 the clear animation, 31 to 33 and 38 to 44
	 * particles. Slots 51 and 2 depend on gameMode, which must be 1 to 3 here.
	 */
	public final void loadGameImages() {
		gameSprites = new ImageSprite[56];
		gameSprites[0] = new ImageSprite("/game/UI176.png");
		gameSprites[1] = new ImageSprite("/game/333.png");
		gameSprites[52] = new ImageSprite("/game/Power01.png");
		gameSprites[53] = new ImageSprite("/game/Star.png");
		gameSprites[55] = new ImageSprite("/game/roleIcon.png");
		if (gameMode == 1) {
			gameSprites[51] = new ImageSprite("/game/Back01.png");
			gameSprites[2] = new ImageSprite("/game/high_score.png");
		} else if (gameMode == 2) {
			gameSprites[51] = new ImageSprite("/game/Back02.png");
			gameSprites[2] = new ImageSprite("/game/time_clear.png");
		}
		if (gameMode == 3) {
			gameSprites[51] = new ImageSprite("/game/Back03.png");
			gameSprites[2] = new ImageSprite("/game/depth_clear.png");
		}
		gameSprites[54] = new ImageSprite("/game/Level.png");
		gameSprites[3] = new ImageSprite("/game/Rblock9.png");
		gameSprites[4] = new ImageSprite("/game/Yblock9.png");
		gameSprites[5] = new ImageSprite("/game/Bblock9.png");
		gameSprites[6] = new ImageSprite("/game/Oblock7.png");
		gameSprites[7] = new ImageSprite("/game/Gblock7.png");
		gameSprites[8] = new ImageSprite("/game/Pblock7.png");
		gameSprites[45] = new ImageSprite("/game/Rblock99.png");
		gameSprites[46] = new ImageSprite("/game/Yblock99.png");
		gameSprites[47] = new ImageSprite("/game/Bblock99.png");
		gameSprites[48] = new ImageSprite("/game/Oblock77.png");
		gameSprites[49] = new ImageSprite("/game/Gblock77.png");
		gameSprites[50] = new ImageSprite("/game/Pblock77.png");

		gameSprites[9] = new ImageSprite("/game/Rblock9b.png");
		gameSprites[10] = new ImageSprite("/game/Yblock9b.png");
		gameSprites[11] = new ImageSprite("/game/Bblock9b.png");
		gameSprites[12] = new ImageSprite("/game/Oblock8.png");
		gameSprites[13] = new ImageSprite("/game/Gblock8.png");
		gameSprites[14] = new ImageSprite("/game/Pblock8.png");
		gameSprites[15] = new ImageSprite("/game/Wblock.png");
		gameSprites[16] = new ImageSprite("/game/Kblock.png");
		gameSprites[17] = new ImageSprite("/game/cursor6.png");
		gameSprites[18] = new ImageSprite("/game/cursor6b.png");
		gameSprites[19] = new ImageSprite("/game/clock2.png");
		gameSprites[20] = new ImageSprite("/game/stop.png");
		gameSprites[21] = new ImageSprite("/game/1.png");
		gameSprites[22] = new ImageSprite("/game/2.png");
		gameSprites[23] = new ImageSprite("/game/3.png");
		gameSprites[24] = new ImageSprite("/game/go.png");
		gameSprites[25] = new ImageSprite("/game/gameover.png");
		gameSprites[26] = new ImageSprite("/menu/yesno0.png");
		gameSprites[27] = new ImageSprite("/menu/yesno2.png");
		gameSprites[28] = new ImageSprite("/game/poof1b.png");
		gameSprites[29] = new ImageSprite("/game/poof2b.png");
		gameSprites[30] = new ImageSprite("/game/poof3b.png");
		gameSprites[31] = new ImageSprite("/game/OrangeStar.PNG");
		gameSprites[32] = new ImageSprite("/game/PurpleStar.PNG");
		gameSprites[33] = new ImageSprite("/game/GreenStar.PNG");
		gameSprites[34] = new ImageSprite("/game/DarkOrange.PNG");
		gameSprites[35] = new ImageSprite("/game/DarkPurple.PNG");
		gameSprites[36] = new ImageSprite("/game/DarkGreen.PNG");
		gameSprites[37] = new ImageSprite("/game/fuse.PNG");
		gameSprites[38] = new ImageSprite("/game/FireStar1.PNG");
		gameSprites[39] = new ImageSprite("/game/FireStar2.PNG");
		gameSprites[40] = new ImageSprite("/game/FireStar3.PNG");
		gameSprites[41] = new ImageSprite("/game/FireStar4.PNG");
		gameSprites[42] = new ImageSprite("/game/Smoke1.PNG");
		gameSprites[43] = new ImageSprite("/game/Smoke2.PNG");
		gameSprites[44] = new ImageSprite("/game/Smoke3.PNG");

		// Four word images, word0 to word3.
		wordImages = new Image[4];
		for (int i = 0; i < wordImages.length; i++) {
			try {
				wordImages[i] = Image.createImage((new StringBuffer()).append("/game/word").append(i).append(".png").toString());
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}
	}

	/**
	 * Keeps both arrays and only nulls their entries.
	 */
	public final void unloadGameImages() {
		for (int i = 0; i < 56; i++) {
			gameSprites[i] = null;
		}
		for (int i = 0; i < wordImages.length; i++) {
			wordImages[i] = null;
		}
	}

	/**
	 * Loads Title.PNG as backgroundImage plus five menu sprites: slot 1 is the selection pointer,
	 * and slots 0 and 2 are the depth slider's bar and knob. If the title image is missing,
	 * backgroundImage is left as it was.
	 */
	public final void loadMenuImages() {
		try {
			backgroundImage = Image.createImage("/Title.PNG");
		} catch (IOException ioexception) {
		}
		menuSprites = new ImageSprite[5];
		menuSprites[0] = new ImageSprite("/menu/menu_butt0.png");
		menuSprites[1] = new ImageSprite("/menu/menu_butt1.png");
		menuSprites[2] = new ImageSprite("/menu/sliderbutt.png");
		menuSprites[3] = new ImageSprite("/menu/Menufont2.png");
		menuSprites[4] = new ImageSprite("/menu/Menufont.png");
	}

	public final void unloadMenuImages() {
		for (int i = 0; i < 5; i++) {
			menuSprites[i] = null;
		}
		backgroundImage = null;
	}

	public final void initCells() {
		// 78 cells: 13 rows of 6.
		cells = new CellLayout[78];
		for (int i = 0; i < 78; i++) {
			cells[i] = new CellLayout();
		}
	}

	public final void clearCells() {
		for (int i = 0; i < 78; i++) {
			cells[i] = null;
		}
	}

	public final void initParticles() {
		particles = new Particle[20];
		for (int i = 0; i < 20; i++) {
			particles[i] = new Particle();
		}
	}

	public final void clearParticles() {
		for (int i = 0; i < 20; i++) {
			particles[i] = null;
		}
	}

	public final void resetParticles() {
		for (int i = 0; i < 20; i++) {
			particles[i].active = 0;
		}
		particleIndex = 0;
	}

	/**
	 * Lays out every cell by its index, then fills cells 35 + speedLevel to 77 with random base
	 * colours. At speed 1 that is cells 36 to 77, rows 6 to 12. The cursor starts at column 2, row
	 * 6 (cell 38).
	 */
	public final void fillBoard() {
		for (int i = 0; i < 78; i++) {
			cells[i].layoutCell(i);
		}
		for (int i = 35 + speedLevel; i < 78; i++) {
			cells[i].type = 1 + randomBelow(3);
		}

		cursorX = 2 * cellSize + 1;
		cursorY = 6 * cellSize + 1;
		endDelay = 20;
	}

	/**
	 * Per frame, draws every cell, lets blocks fall, scans for matches, and animates and removes
	 * cleared cells. boardLeft is jittered for shakes and restored at the end, so the cursor drawn
	 * afterwards does not shake. Matches form only among merged colours 4 to 6, plus six bombs in
	 * a row. Each removed cell adds 30 times the current comboMultiplier to the score.
	 */
	public final void drawAndMatchBlocks() {
		int savedLeft = boardLeft;
		// Blocks in row 1 (cells 6 to 11) make the board jitter by -1 to 1 pixel each frame until
		// the game ends.
		if (cells[6].type + cells[7].type + cells[8].type + cells[9].type + cells[10].type + cells[11].type > 0 && gameState != 5) {
			boardLeft += -1 + randomBelow(3);
		}

		// block shaking
		if (shakeTimer > 0) {
			shakeTimer--;
			if (gameState != 5) {
				// After a detonation the board jitters by -2 to 3 pixels.
				boardLeft += -2 + randomBelow(6);
			}
		}
		// draw blocks
		for (int i = 0; i < 78; i++) {
			// Rows 0 to 11 use full sprites. Row 12, and every row once the game has ended, fall
			// to the else chain of dimmed sprites.
			if (i <= 71 && gameState != 5) {
				if (cells[i].type == 1) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[3].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[45].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 2) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[4].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[46].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 3) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[5].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[47].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 4) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[6].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[48].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 5) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[7].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[49].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 6) {
					if (i != cursorCellA && i != cursorCellB) {
						gameSprites[8].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					} else {
						gameSprites[50].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					}
				} else if (cells[i].type == 7) {
					gameSprites[16].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
					gameSprites[37].draw(boardLeft + cells[i].offsetX + 8, (boardTop + cells[i].offsetY) - scrollOffset - 3, graphics);
				}
			} else if (cells[i].type == 1) {
				gameSprites[9].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			} else if (cells[i].type == 2) {
				gameSprites[10].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			} else if (cells[i].type == 3) {
				gameSprites[11].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			} else if (cells[i].type == 7) {
				gameSprites[16].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				gameSprites[37].draw(boardLeft + cells[i].offsetX + 8, (boardTop + cells[i].offsetY) - scrollOffset - 3, graphics);
			} else if (cells[i].type == 4) {
				gameSprites[34].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			} else if (cells[i].type == 5) {
				gameSprites[36].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			} else if (cells[i].type == 6) {
				gameSprites[35].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			}
			if (gameState == 0) {
				// before the countdown ends all blocks are drawn dimmed
				if (cells[i].type == 1) {
					gameSprites[9].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 2) {
					gameSprites[10].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 3) {
					gameSprites[11].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				}
			}
			if (paused && cells[i].type > 0) {
				gameSprites[15].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			}
		}

		// The scan runs from the top down. A block moved into i + 6 is examined again at iteration
		// i + 6, so it drops through every empty cell below it in one pass. The fall needs the
		// target cell's state to be 0. vacated marks the cell just emptied, for the horizontal-3
		// check.
		for (int i = 0; i < 72; i++) {
			// block falls into the empty cell below
			if (cells[i + 6].type == 0 && cells[i + 6].state == 0) {
				cells[i + 6].type = cells[i].type;
				cells[i + 6].state = 0;
				cells[i + 6].vacated = 0;

				cells[i].state = 0;
				cells[i].type = 0;
				cells[i].vacated = 1;
			} else {
				cells[i].vacated = 0;
			}
			// bomb defuse: six bombs in one row
			if (cells[i].type == 7 && cells[i + 1].type == 7 && cells[i + 2].type == 7 && cells[i + 3].type == 7 && cells[i + 4].type == 7 && cells[i + 5].type == 7 && cells[i].offsetY == cells[i + 5].offsetY && cells[i].state != 5 && scrollFlag == 0) {
				// offsetY is the drawn y, so comparing the first and last cell rejects index runs
				// that wrap into the next row. A defuse marks all six for clearing, scores 2000,
				// fills energy and shows the bomb message, which holds off the usual bonus message
				// until it expires.
				cells[i].state = 5;
				cells[i + 1].state = 5;
				cells[i + 2].state = 5;
				cells[i + 3].state = 5;
				cells[i + 4].state = 5;
				cells[i + 5].state = 5;
				bonusValue = 0;
				bonusX = cells[i + 2].offsetX + (cellSize >> 2);
				bonusY = cells[i].offsetY;
				score += 2000;

				msgActive = 1;
				msgTicks = 0;
				msgX = 10;
				msgY = (boardTop + cursorY) - 2 - scrollOffset - 16;
				msgText = "BOMB DEFUSE BONUS!";
				energy += 100;
				if (energy > 100) {
					energy = 100;
				}
			}
			// Within each direction, shapes are tested largest first, and every test needs its
			// first cell not already marked (state 5). So a run claimed by a bigger shape does not
			// also score as a smaller one: a row of five marks cell i, and the 4 and 3 tests then
			// skip. Bonus per shape: 3 cells 90, 4 cells and 2x2 120, 5 cells 150, 6 cells and 2x3
			// 180; the multiplier rises by 1 to 4.
			for (matchColor = 4; matchColor < 7; matchColor++) {
				if (scrollFlag == 0) {
					// 2x3 block
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 6].type == matchColor && cells[i + 7].type == matchColor && cells[i + 12].type == matchColor && cells[i + 13].type == matchColor && cells[i].offsetY == cells[i + 1].offsetY && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 6].state = 5;
						cells[i + 7].state = 5;
						cells[i + 12].state = 5;
						cells[i + 13].state = 5;
						comboMultiplier += 4;
						comboFrames = 0;
						matchPoints += 6;
						bonusValue = 180;
						bonusX = cells[i].offsetX + (cellSize >> 2);
						bonusY = cells[i].offsetY;
					}
					// 2x2 block
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 6].type == matchColor && cells[i + 7].type == matchColor && cells[i].offsetY == cells[i + 1].offsetY && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 6].state = 5;
						cells[i + 7].state = 5;
						matchPoints += 4;
						comboMultiplier++;
						comboFrames = 0;
						bonusValue = 120;
						bonusX = cells[i].offsetX + (cellSize >> 2);
						bonusY = cells[i].offsetY;
					}
					// horizontal 6
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 2].type == matchColor && cells[i + 3].type == matchColor && cells[i + 4].type == matchColor && cells[i + 5].type == matchColor && cells[i].offsetY == cells[i + 5].offsetY && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 2].state = 5;
						cells[i + 3].state = 5;
						cells[i + 4].state = 5;
						cells[i + 5].state = 5;
						comboMultiplier += 4;
						comboFrames = 0;
						matchPoints += 6;
						bonusValue = 180;
						bonusX = cells[i + 2].offsetX + (cellSize >> 2);
						bonusY = cells[i].offsetY;
					}
					// horizontal 5
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 2].type == matchColor && cells[i + 3].type == matchColor && cells[i + 4].type == matchColor && cells[i].offsetY == cells[i + 4].offsetY && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 2].state = 5;
						cells[i + 3].state = 5;
						cells[i + 4].state = 5;
						comboMultiplier += 3;
						comboFrames = 0;
						matchPoints += 5;
						bonusValue = 150;
						bonusX = cells[i + 2].offsetX - (cellSize >> 1);
						bonusY = cells[i].offsetY;
					}
					// horizontal 4
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 2].type == matchColor && cells[i + 3].type == matchColor && cells[i].offsetY == cells[i + 3].offsetY && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 2].state = 5;
						cells[i + 3].state = 5;
						comboMultiplier += 2;
						comboFrames = 0;
						matchPoints += 4;
						bonusValue = 120;
						bonusX = cells[i + 1].offsetX + (cellSize >> 2);
						bonusY = cells[i].offsetY;
					}
					// horizontal 3
					if (cells[i].type == matchColor && cells[i + 1].type == matchColor && cells[i + 2].type == matchColor && cells[i].offsetY == cells[i + 2].offsetY && cells[i].vacated == 0 && cells[i + 1].vacated == 0 && cells[i + 2].vacated == 0 && cells[i].state != 5) {
						// Only the 3-cell row check also needs vacated clear on all three cells,
						// so a cell emptied by a fall in this pass cannot complete it.
						cells[i].state = 5;
						cells[i + 1].state = 5;
						cells[i + 2].state = 5;
						comboMultiplier++;
						comboFrames = 0;
						matchPoints += 3;
						bonusValue = 90;
						bonusX = cells[i + 1].offsetX;
						bonusY = cells[i].offsetY;
					}
					// vertical 6
					if (cells[i].type == matchColor && cells[i + 6].type == matchColor && cells[i + 12].type == matchColor && cells[i + 18].type == matchColor && cells[i + 24].type == matchColor && cells[i + 30].type == matchColor && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 6].state = 5;
						cells[i + 12].state = 5;
						cells[i + 18].state = 5;
						cells[i + 24].state = 5;
						cells[i + 30].state = 5;
						comboMultiplier += 4;
						comboFrames = 0;
						matchPoints += 6;
						bonusValue = 180;
						bonusX = cells[i].offsetX;
						bonusY = cells[i].offsetY;
					}
					// vertical 5
					if (cells[i].type == matchColor && cells[i + 6].type == matchColor && cells[i + 12].type == matchColor && cells[i + 18].type == matchColor && cells[i + 24].type == matchColor && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 6].state = 5;
						cells[i + 12].state = 5;
						cells[i + 18].state = 5;
						cells[i + 24].state = 5;
						comboMultiplier += 3;
						comboFrames = 0;
						matchPoints += 5;
						bonusValue = 150;
						bonusX = cells[i].offsetX;
						bonusY = cells[i].offsetY;
					}
					// vertical 4
					if (cells[i].type == matchColor && cells[i + 6].type == matchColor && cells[i + 12].type == matchColor && cells[i + 18].type == matchColor && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 6].state = 5;
						cells[i + 12].state = 5;
						cells[i + 18].state = 5;
						comboMultiplier += 2;
						comboFrames = 0;
						matchPoints += 4;
						bonusValue = 120;
						bonusX = cells[i].offsetX;
						bonusY = cells[i].offsetY;
					}
					// vertical 3
					if (cells[i].type == matchColor && cells[i + 6].type == matchColor && cells[i + 12].type == matchColor && cells[i].state != 5) {
						cells[i].state = 5;
						cells[i + 6].state = 5;
						cells[i + 12].state = 5;
						comboMultiplier++;
						comboFrames = 0;
						matchPoints += 3;
						bonusValue = 90;
						bonusX = cells[i].offsetX;
						bonusY = cells[i].offsetY;
					}
				}
			}

			// block is part of a match and is being cleared
			if (cells[i].state == 5 && scrollFlag == 0) {
				// Each clearing cell pauses the rise for the frame and resets riseCounter. The
				// clear animation steps one frame every third call, so a cell is removed after 9
				// frames. For example, a 3-cell match with multiplier 2 scores 3 * 60 = 180.
				riseCounter = 0;
				risePause++;
				if (cells[i].type == 4) {
					gameSprites[12].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 5) {
					gameSprites[13].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 6) {
					gameSprites[14].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 7) {
					gameSprites[15].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				}
				if (cells[i].timer < 2) {
					cells[i].timer++;
				} else {
					cells[i].timer = 0;
					cells[i].frame++;
				}
				// Shows bonusValue x comboMultiplier unless the bomb message is up. wordIndex is
				// their product divided by 360, capped at 3: 90 x 2 gives 0 and 180 x 5 gives 2.
				// The energy gain is (matchPoints - 2)^2 / matchPoints in integer maths: 3 gives
				// 0, 4 gives 1 and 6 gives 2. matchPoints is zeroed right after, so the gain
				// applies once per batch of matches.
				if (msgText != "BOMB DEFUSE BONUS!") {
					msgActive = 1;
					msgTicks = 0;
					msgX = bonusX + boardLeft - 5;
					msgY = (boardTop + cursorY) - 2 - scrollOffset - 16;
					msgText = (new StringBuffer()).append(bonusValue).append(" x ").append(comboMultiplier).toString();
					wordIndex = (bonusValue * comboMultiplier) / 360;

					if (wordIndex > 3) {
						wordIndex = 3;
					}
					if (matchPoints > 0) {
						energy += ((matchPoints - 2) * (matchPoints - 2)) / matchPoints;
						if (energy > 100) {
							energy = 100;
						}
					}
					matchPoints = 0;
				}
				if (cells[i].frame >= 3) {
					spawnBlockDebris(i);
					cells[i].state = 0;
					cells[i].type = 0;
					cells[i].frame = 0;
					score += 30 * comboMultiplier;
					// A combo while row 6 (cells 36 to 41) holds blocks adds (1 + speedLevel) *
					// comboMultiplier to the rise pause for each removed cell, for example 9 at
					// speed 2 with multiplier 3.
					if ((cells[36].type + cells[37].type + cells[38].type + cells[39].type + cells[40].type + cells[41].type) > 0 && comboMultiplier > 1) {
						risePause += (1 + speedLevel) * comboMultiplier;
					}
				}
				// Sprites 28 to 30 are the three poof frames, chosen by frame. After removal frame
				// is 0 again, so the first frame is drawn once more.
				gameSprites[28 + cells[i].frame].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
			}
			// State 6 is a clear that plays the same animation offset by a quarter cell. It adds
			// no score and resets the multiplier to 1 when done.
			if (cells[i].state == 6 && scrollFlag == 0) {
				riseCounter = 0;
				if (cells[i].type == 4) {
					gameSprites[12].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 5) {
					gameSprites[13].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				} else if (cells[i].type == 6) {
					gameSprites[14].draw(boardLeft + cells[i].offsetX, (boardTop + cells[i].offsetY) - scrollOffset, graphics);
				}
				if (cells[i].timer < 2) {
					cells[i].timer++;
				} else {
					cells[i].timer = 0;
					cells[i].frame++;
				}
				if (cells[i].frame >= 3) {
					cells[i].state = 0;
					cells[i].type = 0;
					cells[i].frame = 0;
					comboMultiplier = 1;
				}
				gameSprites[28 + cells[i].frame].draw(boardLeft + cellSize / 4 + cells[i].offsetX, (boardTop + cellSize / 4 + cells[i].offsetY) - scrollOffset, graphics);
			}
		}

		// Forty frames without a match drop the multiplier to 1. comboFrames is parked at 41 so it
		// stops growing.
		if (++comboFrames > 40) {
			comboMultiplier = 1;
			comboFrames = 41;
		}

		boardLeft = savedLeft;
	}

	/**
	 * Player input for one frame: cursor moves, swap or bomb detonation, merge, skills, then
	 * clamping and drawing the cursor. stateTimer is the repeat delay: moves need it above 2,
	 * swaps above 3, and every move or swap zeroes it.
	 */
	public final void updateCursor() {
		// Since each move zeroes stateTimer, a held direction is checked every third frame, and
		// globalTick % stepSize == 1 lets only every second check move. A held key therefore moves
		// the cursor about one cell every six frames.
		if (++stateTimer > 2) {
			if (isKeyHeld(Canvas.UP) || isKeyHeld(Canvas.KEY_NUM2)) {
				stateTimer = 0;
				globalTick++;
				if (cursorY > cellSize && globalTick % stepSize == 1) {
					cursorY -= cellSize;
				}
			} else if (isKeyHeld(Canvas.DOWN) || isKeyHeld(Canvas.KEY_NUM8)) {
				stateTimer = 0;
				globalTick++;
				// Down stops at row 11: cursorY reaches 265 and is clamped to 264 below. Holding
				// down there makes cursorY == 264 true, which clears the rise pause and sets
				// riseSpeedLimit to 0 for fast rise. Holding neither up nor down restores 100.
				if (cursorY < cellSize * 11 && scrollFlag == 0 && globalTick % stepSize == 1) {
					cursorY += cellSize;
				}
				if (cursorY == cellSize * 11 && scrollFlag == 0 && globalTick % stepSize == 1) {
					risePause = 0;
					riseSpeedLimit = 0;
				}
			} else {
				riseSpeedLimit = 100;
			}

			if (isKeyHeld(Canvas.LEFT) || isKeyHeld(Canvas.KEY_NUM4)) {
				stateTimer = 0;
				globalTick++;
				// Left stops at column 0, because cursorX 1 is not above boardLeft 7. Right stops
				// at column 4, because 97 is not below 96, which leaves room for cell B.
				if (cursorX > boardLeft && globalTick % stepSize == 1) {
					cursorX -= cellSize;
				}
			} else if (isKeyHeld(Canvas.RIGHT) || isKeyHeld(Canvas.KEY_NUM6)) {
				stateTimer = 0;
				globalTick++;
				if (cursorX < cellSize * 4 && globalTick % stepSize == 1) {
					cursorX += cellSize;
				}
			}
			if (globalTick > 100) {
				globalTick = 0;
			}
		}
		// Below level 20, while row 8 (cells 48 to 53) is empty, the board rises at full speed
		// whenever it is not paused.
		if (speedLevel < 20 && (cells[48].type + cells[49].type + cells[50].type + cells[51].type + cells[52].type + cells[53].type) == 0) {
			riseSpeedLimit = 0;
		}
		// The cursor covers two horizontal cells. The index is column + row * 6, e.g. cursorX 49,
		// cursorY 145 gives 2 + 6 * 6 = 38, and B is 39. cursorX is kept between column 0 and column
		// 4, so B never wraps to the next row.
		cursorCellA = (cursorX / cellSize) + (cursorY / cellSize) * 6;
		cursorCellB = cursorCellA + 1;
		// The swap fires on a held key, repeating after the delay, and never while either cell is
		// clearing (state 5 or above).
		if (stateTimer > 3 && ((isKeyHeld(Canvas.FIRE) || isKeyHeld(Canvas.KEY_NUM5)) && cells[cursorCellA].state < 5 && cells[cursorCellB].state < 5)) {
			stateTimer = 0;
			if (cells[cursorCellA].type == 7 && cells[cursorCellB].type == 7) {
				// detonating two bombs costs points
				shakeTimer = 50;
				// Costs 400 points, floored at 0. It pauses the rise for 100 frames, shakes the
				// board for 50, and throws three fire stars from each cell before emptying both.
				score -= 400;
				if (score < 0) {
					score = 0;
				}
				msgActive = 1;
				msgTicks = 0;
				msgX = cursorX + 8;
				msgY = (boardTop + cursorY) - 2 - scrollOffset - 16;
				msgText = "-400";
				risePause = 100;
				popBlock(cursorCellA);
				popBlock(cursorCellB);
				popBlock(cursorCellA);
				popBlock(cursorCellB);
				popBlock(cursorCellA);
				popBlock(cursorCellB);
				cells[cursorCellA].type = 0;
				cells[cursorCellA].state = 0;
				cells[cursorCellB].type = 0;
				cells[cursorCellB].state = 0;
			} else {
				// Ordinary swap of the two cell values. Cells mid-clear (state 5) are never
				// swapped.
				swapColorA = cells[cursorCellA].type;
				cells[cursorCellA].type = cells[cursorCellB].type;
				cells[cursorCellB].type = swapColorA;
			}
		}
		// merge the two blocks under the cursor
		if (isKeyTapped(120) && stateTimer > 3) {
			// Merging uses key 120. Two different base colours make a pair of the merged colour: 1
			// and 2 give 4, 2 and 3 give 5, 3 and 1 give 6. Two different merged colours make two
			// bombs (7). The tests run in order and each rewrites both values, so a pair just
			// turned into 4, 4 matches none of the later tests. Equal colours, empty cells and a
			// base colour beside a merged one stay unchanged.
			stateTimer = 0;
			swapColorA = cells[cursorCellA].type;
			swapColorB = cells[cursorCellB].type;
			if (swapColorA == 1 && swapColorB == 2 || swapColorB == 1 && swapColorA == 2) {
				swapColorA = 4;
				swapColorB = 4;
			}
			if (swapColorA == 2 && swapColorB == 3 || swapColorB == 2 && swapColorA == 3) {
				swapColorA = 5;
				swapColorB = 5;
			}
			if (swapColorA == 3 && swapColorB == 1 || swapColorB == 3 && swapColorA == 1) {
				swapColorA = 6;
				swapColorB = 6;
			}

			if (swapColorA == 4 && swapColorB == 5 || swapColorB == 4 && swapColorA == 5) {
				swapColorA = 7;
				swapColorB = 7;
			}
			if (swapColorA == 5 && swapColorB == 6 || swapColorB == 5 && swapColorA == 6) {
				swapColorA = 7;
				swapColorB = 7;
			}
			if (swapColorA == 6 && swapColorB == 4 || swapColorB == 6 && swapColorA == 4) {
				swapColorA = 7;
				swapColorB = 7;
			}
			cells[cursorCellA].type = swapColorA;
			cells[cursorCellB].type = swapColorB;
		}

		// * and # skills
		if (isKeyTapped(Canvas.KEY_STAR)) {
			// Star acts on cell A and pound on cell B. Each costs 30 energy and works only when
			// the cell holds a type 1 to colorCount; energy is not spent when the target does not
			// qualify. With selectedFirst the cell is marked for clearing and scores like a match;
			// otherwise its colour cycles 1, 2, 3, 1.
			if (energy >= 30) {
				if (selectedFirst) {
					// break the block
					if (cells[cursorCellA].type != 0 && cells[cursorCellA].type <= colorCount) {
						cells[cursorCellA].state = 5;
						energy -= 30;
					}
				} else if (cells[cursorCellA].type != 0 && cells[cursorCellA].type <= colorCount) {
					// change the block colour
					if (cells[cursorCellA].type == 3) {
						cells[cursorCellA].type = 1;
					} else {
						cells[cursorCellA].type++;
					}
					energy -= 30;
				}
			}
		} else if (isKeyTapped(Canvas.KEY_POUND) && energy >= 30) {
			if (selectedFirst) {
				if (cells[cursorCellB].type != 0 && cells[cursorCellB].type <= colorCount) {
					cells[cursorCellB].state = 5;
					energy -= 30;
				}
			} else if (cells[cursorCellB].type != 0 && cells[cursorCellB].type <= colorCount) {
				if (cells[cursorCellB].type == 3) {
					cells[cursorCellB].type = 1;
				} else {
					cells[cursorCellB].type++;
				}
				energy -= 30;
			}
		}

		// Clamps cursorY to 0 to 264, which is rows 0 to 11.
		if (cursorY < 1) {
			cursorY = 0;
		}
		if (cursorY > cellSize * 11 - 1) {
			cursorY = cellSize * 11;
		}
		// 21-frame blink: ticks 11 to 20 draw sprite 17 at a 2-pixel offset, and ticks 0 to 10
		// draw sprite 18 at 3 pixels. At cursorY 0 the cursor is drawn without scrollOffset.
		if (++cursorBlink > 20) {
			cursorBlink = 0;
		}
		// draw cursor
		if (cursorBlink > 10) {
			if (cursorY > 0) {
				gameSprites[17].draw(boardLeft + cursorX - 2, (boardTop + cursorY) - 2 - scrollOffset, graphics);
				return;
			}
			gameSprites[17].draw(boardLeft + cursorX - 2, boardTop + cursorY - 2, graphics);
			return;
		}
		if (cursorY > 0) {
			gameSprites[18].draw(boardLeft + cursorX - 3, (boardTop + cursorY) - 3 - scrollOffset, graphics);
			return;
		}
		gameSprites[18].draw(boardLeft + cursorX - 3, boardTop + cursorY - 3, graphics);
	}

	/**
	 * Runs the clock according to gameState and handles the end of a game. State 0 shows the
	 * mode's starting time and runs the countdown; 1 and 3 count up, 2 counts down, and 5 counts
	 * endDelay down and then leaves the game screen. timerActive is rewritten here every frame, so
	 * it follows gameState.
	 */
	public final void drawTimerHud() {
		String text = null;
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		if (gameState == 0) {
			timerActive = 0;
			countdownStart();
			if (gameMode == 1) {
				text = "00'00";
				graphics.setColor(36, 0, 0);
				int x = 196 - (font1.stringWidth(text) >> 1);
				graphics.drawString(text, x, 166, Graphics.TOP | Graphics.LEFT);
			} else if (gameMode == 2) {
				text = "03'00";
				graphics.setColor(36, 0, 0);
				int x = 196 - (font1.stringWidth(text) >> 1);
				graphics.drawString(text, x, 166, Graphics.TOP | Graphics.LEFT);
			} else if (gameMode == 3) {
				text = "00'00";
				graphics.setColor(36, 0, 0);
				int x = 196 - (font1.stringWidth(text) >> 1);
				graphics.drawString(text, x, 166, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (gameState == 1) {
			timerActive = 1;
			// Counting up carries 60 seconds into a minute and 60 minutes into hours, which the
			// clock text does not show.
			if (System.currentTimeMillis() - lastTickTime > 1000L) {
				seconds++;
				lastTickTime = System.currentTimeMillis();
			}
			if (seconds > 59) {
				minutes++;
				seconds = 0;
			}
			if (minutes > 59) {
				hours++;
				minutes = 0;
			}
			drawClockText();
		}
		if (gameState == 2) {
			timerActive = 1;
			// Counting down ends the game at 00'00. The end test runs before the borrow. At 1
			// minute 0 seconds, the next tick makes seconds -1, which borrows to 0'59; the game
			// ends only at 0 minutes 0 seconds, with an 80-frame banner.
			if (System.currentTimeMillis() - lastTickTime > 1000L) {
				seconds--;
				lastTickTime = System.currentTimeMillis();
			}
			if (seconds < 1 && minutes < 1) {
				clearBoardBlocks();
				seconds = 0;
				minutes = 0;
				gameState = 5;
				endDelay = 80;
				if (soundOn == 1) {
					host.music.stop(99);
					host.music.playTrack(6);
				}
			}
			if (seconds < 0) {
				minutes--;
				seconds = 59;
			}
			if (minutes < 0) {
				minutes = 0;
			}
			drawClockText();
		}
		if (gameState == 3) {
			timerActive = 1;
			if (System.currentTimeMillis() - lastTickTime > 1000L) {
				seconds++;
				lastTickTime = System.currentTimeMillis();
			}
			if (seconds > 59) {
				minutes++;
				seconds = 0;
			}
			if (minutes > 59) {
				hours++;
				minutes = 0;
			}
			drawClockText();
		}
		if (gameState == 5) {
			timerActive = 0;
			endDelay--;
			if (endDelay < 0) {
				endDelay = 0;
			}
			// On a new high score it calls setScreen(15) without leaveScreen, so the game sprites
			// stay loaded. Otherwise it unloads them, reloads the menu images and returns to the
			// menu.
			if (endDelay == 0) {
				if (soundOn != 0) {
					host.music.stop(99);
				}
				if (isNewHighScore()) {
					screenState = 15;
					setScreen(screenState);
				} else {
					leaveScreen(screenState);
					screenState = 4;
					setScreen(screenState);
					loadMenuImages();
					if (soundOn == 1) {
						host.music.playTrack(1);
					}
				}
			}
			// end of round banner
			if (modeChoice == 1 && minutes <= 0 && seconds <= 0) {
				// In timed play with the clock at zero, the mode banner shows. Otherwise the
				// game-over banner shows, or, with the depth goal reached, the mode banner and the
				// score.
				if (endDelay > 0) {
					gameSprites[2].draw(boardCenterX - 37, boardCenterY - 28, graphics);
				}
			} else {
				if (goalReached == 0 && endDelay > 0) {
					gameSprites[25].draw(boardCenterX - 34, boardCenterY - 28, graphics);
				}
				if (goalReached == 1) {
					if (endDelay > 0) {
						gameSprites[2].draw(boardCenterX - 37, boardCenterY - 28, graphics);
					}
					drawHighlightText("\u60a8\u7684", boardCenterY - 70);
					drawHighlightText("\u5206\u6570", boardCenterY - 58 + 2);
					drawHighlightText((new StringBuffer()).append("").append(score).toString(), boardCenterY - 46 + 4);
				}
			}
			drawClockText();
		}
	}

	/**
	 * Outlined text centred on x 65.
	 */
	public final void drawHighlightText(String text, int y) {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		int x = 65 - (font1.stringWidth(text) >> 1);
		graphics.setColor(36, 73, 170);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Advances once a second. Ticks 1, 2 and 3 show sprites 23, 22 and 21, ticks 4 and 5 show
	 * sprite 24, and at 6 gameState becomes gameMode, the timers reset and the mode music starts,
	 * so the countdown lasts about six seconds. Track 7 starts on the first tick.
	 */
	public final void countdownStart() {
		if (System.currentTimeMillis() - lastTickTime > 1000L) {
			countdownTicks++;
			lastTickTime = System.currentTimeMillis();
			if (countdownTicks == 1 && soundOn != 0) {
				host.music.stop(99);
				host.music.playTrack(7);
			}
		}
		if (countdownTicks == 1) {
			gameSprites[23].draw(boardCenterX - 8, boardCenterY - 10, graphics);
		} else if (countdownTicks == 2) {
			gameSprites[22].draw(boardCenterX - 7, boardCenterY - 10, graphics);
		} else if (countdownTicks == 3) {
			gameSprites[21].draw(boardCenterX - 7, boardCenterY - 10, graphics);
		} else if (countdownTicks > 3) {
			gameSprites[24].draw(boardCenterX - 20, boardCenterY - 13, graphics);
		}
		if (countdownTicks >= 6) {
			gameState = gameMode;
			resetTimers();
			playModeMusic();
		}

		if (++blinkTick > 24) {
			blinkTick = 0;
		}
	}

	/**
	 * Zeroes the clock and countdown and restarts the one-second step. It reads gameState, so when
	 * countdownStart calls it after gameState has become 2, the timed game gets 2:59 to count
	 * down.
	 */
	public final void resetTimers() {
		lastTickTime = System.currentTimeMillis();
		countdownTicks = 0;
		seconds = 0;
		minutes = 0;
		hours = 0;
		if (gameState == 2) {
			minutes = 2;
			seconds = 59;
		}
	}

	/**
	 * Formats minutes'seconds with zero padding, centred on x 196: 2 minutes 5 seconds gives
	 * "02'05". Hours are not shown.
	 */
	public final void drawClockText() {
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		String secondsText;
		if (seconds < 10) {
			secondsText = (new StringBuffer()).append("0").append(seconds).toString();
		} else {
			secondsText = (new StringBuffer()).append("").append(seconds).toString();
		}
		String minutesText;
		if (minutes < 10) {
			minutesText = (new StringBuffer()).append("0").append(minutes).toString();
		} else {
			minutesText = (new StringBuffer()).append("").append(minutes).toString();
		}
		String text = (new StringBuffer()).append(minutesText).append("'").append(secondsText).toString();
		int x = 196 - (font1.stringWidth(text) >> 1);
		graphics.setColor(36, 0, 0);
		graphics.drawString(text, x, 166, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Covers the screen with black lines every 2 pixels in both directions.
	 */
	public final void drawGrid() {
		graphics.setColor(0, 0, 0);
		for (int i = 0; i <= screenWidth; i += 2) {
			graphics.drawLine(i, 0, i, screenHeight);
		}

		for (int j = 0; j <= screenHeight; j += 2) {
			graphics.drawLine(0, j, screenWidth, j);
		}
	}

	// flashing depth line with an arrow on its right end
	public final void drawDepthLine() {
		// Drawn only during play. The line sits at depthLineY - scrollOffset + 24 on screen. Its
		// shade is a random grey from 128 to 255 each frame, so it flickers, and an outlined arrow
		// marks its right end.
		if (timerActive != 1) {
			return;
		}
		Font font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font1);
		String arrow = "<";
		int x = boardLeft + 6 * cellSize - (font1.stringWidth(arrow) + 1);
		int y = depthLineY - scrollOffset + 24;
		int shade = 128 + randomBelow(128);
		graphics.setColor(shade, shade, shade);
		graphics.fillRect(boardLeft, y - 2, 6 * cellSize, 3);
		y += 2;
		graphics.setColor(0, 0, 0);
		graphics.drawString(arrow, x + 8, y - 8, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(arrow, x + 10, y - 8, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(arrow, x + 9, y - 9, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(arrow, x + 9, y - 7, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(shade, shade, 255);
		graphics.drawString(arrow, x + 9, y - 8, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Writes five default entries, 900 down to 500, into each table and saves each one.
	 */
	public final void initScoreTables() {
		System.out.println("init dada");
		depthScores.addEntry("\u6df1\u5ea61", 900);
		depthScores.addEntry("\u6df1\u5ea62", 800);
		depthScores.addEntry("\u6df1\u5ea63", 700);
		depthScores.addEntry("\u6df1\u5ea64", 600);
		depthScores.addEntry("\u6df1\u5ea65", 500);
		depthScores.save();
		endlessScores.addEntry("\u6311\u62181", 900);
		endlessScores.addEntry("\u6311\u62182", 800);
		endlessScores.addEntry("\u6311\u62183", 700);
		endlessScores.addEntry("\u6311\u62184", 600);
		endlessScores.addEntry("\u6311\u62185", 500);
		endlessScores.save();
		timeScores.addEntry("\u9650\u65f61", 900);
		timeScores.addEntry("\u9650\u65f62", 800);
		timeScores.addEntry("\u9650\u65f63", 700);
		timeScores.addEntry("\u9650\u65f64", 600);
		timeScores.addEntry("\u9650\u65f65", 500);
		timeScores.save();
	}

	/**
	 * Like the depth select, but step 1 shows the current speed setting instead of a slider, and
	 * its confirm waits until stateTimer passes 5.
	 */
	public final void updateTimedSelect() {
		menuY = centerY - 100;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawSoftKeyBarBottom6();
		drawSoftKeyBar();
		if (charSelectStep == 0) {
			drawMenuItem(666, "\u8bf7\u9009\u62e9\u89d2\u8272", menuY);
			graphics.drawImage(charImage, host.width / 2, menuY + 15, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(unselStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(unselStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			if (selectedFirst) {
				graphics.drawImage(selStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawImage(selStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
			}
			drawSkillTutorial();
			if (isKeyHeld(Canvas.LEFT) || isKeyHeld(Canvas.KEY_NUM4)) {
				selectedFirst = false;
			} else if (isKeyHeld(Canvas.RIGHT) || isKeyHeld(Canvas.KEY_NUM6)) {
				selectedFirst = true;
			} else if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				charSelectStep++;
			} else if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 7;
				setScreen(screenState);
				charSelectStep = 0;
			}
		} else if (charSelectStep == 1) {
			menuY = centerY - 40;
			drawMenuItem(666, "3\u5206\u949f\uff01", menuY);
			drawMenuItem(666, "\u4e89\u53d6\u6700\u9ad8\u5206\u6570!", menuY + 20);
			drawMenuItem(666, "\u65b9\u5757\u901f\u5ea6\uff1a", menuY + 40);
			if (difficulty == 0) {
				drawMenuItem(666, "\u5bb9\u6613", menuY + 60);
			} else if (difficulty == 1) {
				drawMenuItem(666, "\u666e\u901a", menuY + 60);
			} else {
				drawMenuItem(666, "\u56f0\u96be", menuY + 60);
			}
			if (++stateTimer > 5) {
				if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
					host.music.stop(99);
					startTimedGame();
					leaveScreen(screenState);
					screenState = 18;
					tipIndex = Math.abs((new Random()).nextInt() / tipText.length);
					setScreen(screenState);
					charSelectStep = 0;
					return;
				}
				if (isKeyTapped(120)) {
					leaveScreen(screenState);
					screenState = 7;
					setScreen(screenState);
					charSelectStep = 0;
				}
			}
		}
	}

	/**
	 * Sets up a timed game. The minutes 2, seconds 60 set here are replaced when the countdown
	 * ends, because resetTimers then sees gameState 2 and sets 2:59.
	 */
	public final void startTimedGame() {
		startLevel = 1;
		speedLevel = startLevel;
		score = 0;
		roundCount = 0;
		goalReached = 0;
		resetTimers();
		fillBoard();
		resetParticles();
		msgActive = 0;
		risePause = 0;
		gameState = 0;
		gameMode = 2;
		minutes = 2;
		seconds = 60;
	}

	/**
	 * Single-step select. Left and right are taps, not holds, and all input waits until stateTimer
	 * passes 5. Confirm starts the game and goes to the loading screen.
	 */
	public final void updateEndlessSelect() {
		menuY = centerY - 100;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawSoftKeyBarBottom6();
		drawSoftKeyBar();
		drawMenuItem(666, "\u8bf7\u9009\u62e9\u89d2\u8272", menuY);
		graphics.drawImage(charImage, host.width / 2, menuY + 15, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(unselStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(unselStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);
		if (selectedFirst) {
			graphics.drawImage(selStarImage, 147, menuY + 65, Graphics.TOP | Graphics.HCENTER);
		} else {
			graphics.drawImage(selStarImage, 92, menuY + 65, Graphics.TOP | Graphics.HCENTER);
		}
		drawSkillTutorial();
		if (++stateTimer > 5) {
			if (isKeyTapped(Canvas.KEY_NUM4) || isKeyTapped(Canvas.LEFT)) {
				selectedFirst = false;
			}
			if (isKeyTapped(Canvas.KEY_NUM6) || isKeyTapped(Canvas.RIGHT)) {
				selectedFirst = true;
			}
			if (isKeyTapped(Canvas.KEY_NUM5) || isKeyTapped(Canvas.FIRE) || isKeyTapped(121)) {
				host.music.stop(99);
				startEndlessGame();
				leaveScreen(screenState);
				screenState = 18;
				tipIndex = Math.abs((new Random()).nextInt() / tipText.length);
				setScreen(screenState);
				return;
			}
			if (isKeyTapped(120)) {
				leaveScreen(screenState);
				screenState = 7;
				setScreen(screenState);
			}
		}
	}

	public final void startEndlessGame() {
		startLevel = 1;
		speedLevel = startLevel;
		score = 0;
		roundCount = 0;
		goalReached = 0;
		resetTimers();
		fillBoard();
		resetParticles();
		msgActive = 0;
		risePause = 0;
		gameState = 0;
		gameMode = 1;
		minutes = 0;
		seconds = 0;
	}

	/**
	 * Compares the score with index 0 of the mode's table, its lowest entry; a tie does not count.
	 * modeChoice 0, 1 and 2 map to the depth, time and endless tables, the same mapping
	 * setScreen(15) uses.
	 */
	final boolean isNewHighScore() {
		int lowest = 0;

		if (modeChoice == 0) {
			lowest = depthScores.getScore(0);
		} else if (modeChoice == 1) {
			lowest = timeScores.getScore(0);
		} else if (modeChoice == 2) {
			lowest = endlessScores.getScore(0);
		}

		if (score > lowest) {
			return true;
		}

		return false;
	}

	/**
	 * Waits for the name form to finish, then returns to the menu with freshly loaded menu images.
	 */
	public final void updateScoreEntry() {
		if (nameEntryForm.isDone()) {
			leaveScreen(screenState);
			screenState = 4;
			setScreen(screenState);
			loadMenuImages();
			if (soundOn == 1) {
				host.music.playTrack(1);
			}
		}
	}

	/**
	 * Mode tracks by modeChoice: 2 for depth, 3 for timed, 4 for challenge.
	 */
	public final void playModeMusic() {
		if (soundOn == 1) {
			if (modeChoice == 0) {
				host.music.playTrack(2);
				return;
			}
			if (modeChoice == 1) {
				host.music.playTrack(3);
				return;
			}
			if (modeChoice == 2) {
				host.music.playTrack(4);
			}
		}
	}

	/**
	 * Launches one debris particle from a cell's on-screen position with velX -2 to 3 and velY -15
	 * to -12. Type 6 uses sprite 32, type 5 sprite 33, and every other type sprite 31.
	 */
	public final void spawnBlockDebris(int index) {
		if (++particleIndex >= 20) {
			particleIndex = 0;
		}
		particles[particleIndex].active = 1;
		particles[particleIndex].posX = boardLeft + cells[index].offsetX;
		particles[particleIndex].posY = boardTop + cells[index].offsetY - scrollOffset;
		particles[particleIndex].velX = -2 + randomBelow(6);
		particles[particleIndex].velY = -15 + randomBelow(4);
		if (cells[index].type == 6) {
			particles[particleIndex].kind = 32;
			return;
		}
		if (cells[index].type == 5) {
			particles[particleIndex].kind = 33;
			return;
		}
		particles[particleIndex].kind = 31;
	}

	/**
	 * Like debris, but launches a fire star (kind 38) with velX -3 to 3 and velY -14 to -11. Its
	 * three trail points start on the spawn point.
	 */
	public final void popBlock(int index) {
		if (++particleIndex >= 20) {
			particleIndex = 0;
		}
		particles[particleIndex].active = 1;
		particles[particleIndex].posX = boardLeft + cells[index].offsetX;
		particles[particleIndex].posY = boardTop + cells[index].offsetY - scrollOffset;
		particles[particleIndex].velX = -3 + randomBelow(7);
		particles[particleIndex].velY = -14 + randomBelow(4);
		particles[particleIndex].trailX0 = particles[particleIndex].posX;
		particles[particleIndex].trailX1 = particles[particleIndex].posX;
		particles[particleIndex].trailX2 = particles[particleIndex].posX;
		particles[particleIndex].trailY0 = particles[particleIndex].posY;
		particles[particleIndex].trailY1 = particles[particleIndex].posY;
		particles[particleIndex].trailY2 = particles[particleIndex].posY;
		particles[particleIndex].kind = 38;
	}

	/**
	 * Activates the given particle slot at a point with a small upward velocity. The tutorial's
	 * drawSmokeBurst moves slots 0 to 2 and draws tutorialSprites[8] whatever kind is set.
	 */
	public final void spawnSpark(int index, int x, int y) {
		particles[index].active = 1;
		particles[index].posX = x;
		particles[index].posY = y;
		particles[index].velX = -2 + randomBelow(6);
		particles[index].velY = -9 + randomBelow(4);
		particles[index].kind = 8;
	}

	/**
	 * Moves and draws slots 0 to 2 regardless of their active flag, adding gravity of 1 a frame
	 * until velY reaches 12.
	 */
	public final void drawSmokeBurst() {
		for (int i = 0; i < 3; i++) {
			if (particles[i].velY < 12) {
				particles[i].velY++;
			}
			particles[i].posX += particles[i].velX;
			particles[i].posY += particles[i].velY;
			tutorialSprites[8].draw(particles[i].posX, particles[i].posY, graphics);
		}
	}

	/**
	 * Moves each active particle by its velocity, adding gravity of 2 a frame until velY is 18 or
	 * more, then draws gameSprites[kind]. A fire star picks one of sprites 38 to 41 at random each
	 * frame and leaves a smoke trail through its last three positions, the oldest drawn with
	 * sprite 42. Particles stay active off screen until their slot is reused.
	 */
	public final void drawParticles() {
		for (int i = 0; i < 20; i++) {
			if (particles[i].active == 1) {
				int kind = particles[i].kind;
				if (kind == 38) {
					// fire star with a three-step smoke trail
					kind += randomBelow(4);
					particles[i].trailX0 = particles[i].trailX1;
					particles[i].trailY0 = particles[i].trailY1;
					particles[i].trailX1 = particles[i].trailX2;
					particles[i].trailY1 = particles[i].trailY2;
					particles[i].trailX2 = particles[i].posX;
					particles[i].trailY2 = particles[i].posY;
					gameSprites[42].draw(particles[i].trailX0, particles[i].trailY0, graphics);
					gameSprites[43].draw(particles[i].trailX1, particles[i].trailY1, graphics);
					gameSprites[44].draw(particles[i].trailX2, particles[i].trailY2, graphics);
				}
				if (particles[i].velY < 18) {
					particles[i].velY += 2;
				}
				particles[i].posX += particles[i].velX;
				particles[i].posY += particles[i].velY;
				gameSprites[kind].draw(particles[i].posX, particles[i].posY, graphics);
			}
		}
	}

	/**
	 * Turns every occupied cell into debris and empties it; with a 20-slot ring only the last 20
	 * pieces stay visible. scrollFlag is cleared so a pending row shift does not bring in a new
	 * row after the board is emptied.
	 */
	public final void clearBoardBlocks() {
		scrollFlag = 0;
		for (int i = 0; i < 78; i++) {
			if (cells[i].type > 0) {
				spawnBlockDebris(i);
				cells[i].type = 0;
				cells[i].state = 0;
			}
		}
	}

	/**
	 * Restores five default entries per table, 500 up to 900, and saves each table.
	 */
	public final void resetScoreTables() {
		System.out.println("rest data");
		depthScores.resetEntry("\u6df1\u5ea65", 500);
		depthScores.resetEntry("\u6df1\u5ea64", 600);
		depthScores.resetEntry("\u6df1\u5ea63", 700);
		depthScores.resetEntry("\u6df1\u5ea62", 800);
		depthScores.resetEntry("\u6df1\u5ea61", 900);
		depthScores.save();
		endlessScores.resetEntry("\u6311\u62185", 500);
		endlessScores.resetEntry("\u6311\u62184", 600);
		endlessScores.resetEntry("\u6311\u62183", 700);
		endlessScores.resetEntry("\u6311\u62182", 800);
		endlessScores.resetEntry("\u6311\u62181", 900);
		endlessScores.save();
		timeScores.resetEntry("\u65f6\u95f45", 500);
		timeScores.resetEntry("\u65f6\u95f44", 600);
		timeScores.resetEntry("\u65f6\u95f43", 700);
		timeScores.resetEntry("\u65f6\u95f42", 800);
		timeScores.resetEntry("\u65f6\u95f41", 900);
		timeScores.save();
	}

	/**
	 * Twelve tutorial pages, 0 to 11. Key 121 turns the page and wraps to 0 after page 11; key 120
	 * leaves. Both wait until stateTimer passes 10 on each page. The animations run off
	 * tutorialTick and the two demo slots.
	 */
	public final void drawTutorialSlide() {
		stateTimer++;
		menuY = centerY - 62;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawSoftKeyBarBottom5();
		drawSoftKeyBar();
		switch (tutorialPage) {
			case 0:
				drawMenuItem(666, "\u6b22\u8fce\u6765\u5230\u8272\u5f69", menuY);
				drawMenuItem(666, "\u65b9\u5757\u4e16\u754c\uff01\u6211", menuY + 20);
				drawMenuItem(666, "\u4eec\u5c06\u544a\u8bc9\u4f60\u600e", menuY + 40);
				drawMenuItem(666, "\u4e48\u73a9\u8fd9\u4e2a\u6e38\u620f\uff01", menuY + 60);
				drawMenuItem(666, "\u8bf7\u6309\u5de6\u8f6f\u952e\u5f00", menuY + 80);
				drawMenuItem(666, "\u59cb\u7b2c\u4e00\u8bfe\uff01", menuY + 100);
				break;
			case 1:
				drawMenuItem(666, "\u4ea4\u6362\uff1a", menuY);
				drawMenuItem(666, "\u63095\u952e\u6216\u4e2d\u95f4\u952e", menuY + 40);
				drawMenuItem(666, "\u4e24\u8005\u4ea4\u6362\uff01", menuY + 60);
				// Every 31 frames both slots flip between 0 and 1, so the two demo blocks swap
				// places.
				if (++tutorialTick > 30) {
					tutorialTick = 0;
					if (++slotA > 1) {
						slotA = 0;
					}
					if (++slotB > 1) {
						slotB = 0;
					}
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 2:
				drawMenuItem(666, "\u79fb\u52a8\uff1a", menuY);
				drawMenuItem(666, "\u63095\u952e\u6216\u4e2d\u95f4\u952e", menuY + 40);
				drawMenuItem(666, "\u9009\u4e2d\u9b54\u65b9\u5757\u7136", menuY + 60);
				drawMenuItem(666, "\u540e\u80fd\u79fb\u52a8!", menuY + 80);
				if (++tutorialTick > 30) {
					tutorialTick = 0;
					if (++slotA > 1) {
						slotA = 0;
					}
					if (++slotB > 1) {
						slotB = 0;
					}
				}
				// Only the slot currently equal to 1 is drawn, so a single block appears to hop
				// between the two positions.
				if (slotA == 1) {
					tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				}
				if (slotB == 1) {
					tutorialSprites[slotB].draw(centerX, 260, graphics);
				}
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 3:
				drawMenuItem(666, "\u5408\u6210", menuY);
				drawMenuItem(666, "\u5408\u6210\uff1a\u6309\u201c\u5408\u6210\u201d\u952e", menuY + 40);
				drawMenuItem(666, "\u628a\u4e24\u4e2a\u4e0d\u540c\u7684\u65b9\u5757", menuY + 60);
				drawMenuItem(666, "\u53d8\u6210\u65b0\u7684\u65b9\u5757", menuY + 80);
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 4:
				drawMenuItem(666, "\u5408\u6210\uff1a\u7ea2+\u9ec4 ", menuY);
				drawMenuItem(666, "\u7ea2\u5757\u548c\u9ec4\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u6854\u8272\u5757", menuY + 60);
				// Ticks 1 to 29 show the two source blocks and ticks 30 to 60 the merged pair,
				// then the loop restarts.
				if (++tutorialTick < 30) {
					slotA = 0;
					slotB = 1;
				} else {
					slotA = 3;
					slotB = 3;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 5:
				drawMenuItem(666, "\u5408\u6210\uff1a\u84dd+\u9ec4", menuY);
				drawMenuItem(666, "\u84dd\u5757\u548c\u9ec4\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u7eff\u8272\u5757", menuY + 60);
				if (++tutorialTick < 30) {
					slotA = 4;
					slotB = 1;
				} else {
					slotA = 5;
					slotB = 5;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 6:
				drawMenuItem(666, "\u5408\u6210\uff1a\u7ea2+\u84dd", menuY);
				drawMenuItem(666, "\u7ea2\u5757\u548c\u84dd\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u7d2b\u8272\u5757", menuY + 60);
				if (++tutorialTick < 30) {
					slotA = 4;
					slotB = 6;
				} else {
					slotA = 7;
					slotB = 7;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 7:
				drawMenuItem(666, "\u6d88\u9664", menuY);
				drawMenuItem(666, "3\u4e2a\u62163\u4e2a\u4ee5\u4e0a", menuY + 40);
				drawMenuItem(666, "\u76f8\u540c\u7684\u5757\u8fde\u5728", menuY + 60);
				drawMenuItem(666, "\u4e00\u8d77\u5c31\u4f1a\u6d88\u9664\uff01", menuY + 80);
				if (++tutorialTick < 30) {
					tutorialSprites[7].draw(centerX - 48, 260, graphics);
					tutorialSprites[7].draw(centerX, 260, graphics);
					tutorialSprites[7].draw(centerX + 24, 260, graphics);
				} else if (tutorialTick < 60) {
					tutorialSprites[7].draw(centerX - 48, 260, graphics);
					tutorialSprites[7].draw(centerX, 260, graphics);
					tutorialSprites[7].draw(centerX + 24, 260, graphics);
				} else if (tutorialTick == 60) {
					// At tick 60 three sparks start in particle slots 0 to 2, and drawSmokeBurst
					// moves them until tick 120.
					spawnSpark(0, centerX - 24, 260);
					spawnSpark(1, centerX, 260);
					spawnSpark(2, centerX + 24, 260);
				} else {
					drawSmokeBurst();
				}
				if (tutorialTick > 120) {
					tutorialTick = 0;
				}
				tutorialSprites[2].draw(centerX - 51, 257, graphics);
				break;
			case 8:
				drawMenuItem(666, "\u9009\u62e9\u89d2\u8272", menuY - 40);
				drawMenuItem(666, "\u9009\u62e9\u4e0d\u540c\u7684\u89d2\u8272", menuY);
				drawMenuItem(666, "\u53ef\u4ee5\u83b7\u5f97\u4e0d\u540c\u7684", menuY + 20);
				drawMenuItem(666, "\u6280\u80fd\uff0c\u6280\u80fd\u5c06\u6d88", menuY + 40);
				drawMenuItem(666, "\u8017\u6cd5\u529b", menuY + 60);
				// tutorialTick % 20 / 10 is 0 or 1, so the 51-pixel clip moves between x 69 and x
				// 120 every 10 ticks, showing each half of roles.png in turn.
				graphics.setClip(69 + 51 * (tutorialTick % 20 / 10), menuY + 85 + 100 - 40, 51, 38);
				tutorialSprites[9].draw(69, menuY + 85 + 100 - 40, graphics);
				graphics.setClip(0, 0, host.width, host.height);
				if (++tutorialTick > 40) {
					tutorialTick = 0;
				}
				break;
			case 9:
				drawMenuItem(666, "\u6218\u58eb\u6280\u80fd", menuY - 40);
				drawMenuItem(666, "\u6309*\u51fb\u788e\u5de6\u4fa7\u76ee\u6807", menuY);
				drawMenuItem(666, "\u6309#\u51fb\u788e\u53f3\u4fa7\u76ee\u6807", menuY + 20);
				drawMenuItem(666, "\u51fb\u788e\u65b9\u5757\u7684\u79cd\u7c7b", menuY + 40);
				drawMenuItem(666, "\u53d6\u51b3\u4e8e\u6280\u80fd\u7b49\u7ea7", menuY + 60);
				graphics.setClip(59, menuY + 85 + 100, 11, 38);
				tutorialSprites[9].draw(1, menuY + 85 + 100 - 40, graphics);
				graphics.setClip(0, 0, host.width, host.height);
				if (tutorialTick < 50) {
					if (tutorialTick < 25) {
						tutorialSprites[0].draw(107, menuY + 85 + 8 + 100 - 40, graphics);
						graphics.drawString("\u6309*\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
					} else if (tutorialTick == 25) {
						spawnSpark(0, 107, menuY + 85 + 8 + 100 - 40);
					} else {
						drawSmokeBurst();
					}
				} else if (tutorialTick < 75) {
					tutorialSprites[0].draw(131, menuY + 85 + 8 + 100 - 40, graphics);
					graphics.drawString("\u6309#\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
				} else if (tutorialTick == 75) {
					spawnSpark(0, 131, menuY + 85 + 8 + 100 - 40);
				} else {
					drawSmokeBurst();
				}
				tutorialSprites[2].draw(104, menuY + 85 + 5 + 100 - 40, graphics);
				if (++tutorialTick > 100) {
					tutorialTick = 0;
				}
				break;
			case 10:
				drawMenuItem(666, "\u6cd5\u5e08\u6280\u80fd", menuY - 40);
				drawMenuItem(666, "\u6309*\u53d8\u6362\u5de6\u4fa7\u76ee\u6807", menuY);
				drawMenuItem(666, "\u6309#\u53d8\u6362\u53f3\u4fa7\u76ee\u6807", menuY + 20);
				drawMenuItem(666, "\u53d8\u6362\u65b9\u5757\u7684\u79cd\u7c7b", menuY + 40);
				drawMenuItem(666, "\u53d6\u51b3\u4e8e\u6280\u80fd\u7b49\u7ea7", menuY + 60);
				graphics.setClip(27, menuY + 85 + 100 - 40, 51, 38);
				tutorialSprites[9].draw(20, menuY + 85 + 100 - 40, graphics);
				graphics.setClip(0, 0, host.width, host.height);
				if (tutorialTick < 50) {
					if (tutorialTick < 17) {
						tutorialSprites[0].draw(107, menuY + 85 + 8 + 100 - 40, graphics);
						graphics.drawString("\u6309*\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
					} else if (tutorialTick < 34) {
						tutorialSprites[1].draw(107, menuY + 85 + 8 + 100 - 40, graphics);
						graphics.drawString("\u6309*\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
					} else {
						tutorialSprites[4].draw(107, menuY + 85 + 8 + 100 - 40, graphics);
					}
				} else if (tutorialTick < 67) {
					tutorialSprites[0].draw(131, menuY + 85 + 8 + 100 - 40, graphics);
					graphics.drawString("\u6309#\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
				} else if (tutorialTick < 84) {
					tutorialSprites[1].draw(131, menuY + 85 + 8 + 100 - 40, graphics);
					graphics.drawString("\u6309#\u952e", 107, menuY + 85 + 8 + 30 + 100 - 40, 0);
				} else {
					tutorialSprites[4].draw(131, menuY + 85 + 8 + 100 - 40, graphics);
				}
				tutorialSprites[2].draw(104, menuY + 85 + 5 + 100 - 40, graphics);
				if (++tutorialTick > 100) {
					tutorialTick = 0;
				}
				break;
			case 11:
				drawMenuItem(666, "\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", menuY + 120);
				break;
			default:
				break;
		}
		if (stateTimer > 10) {
			if (isKeyTapped(121)) {
				tutorialTick = 0;
				if (++tutorialPage > 11) {
					tutorialPage = 0;
					slotA = 0;
					slotB = 1;
					tutorialTick = 0;
				}
				stateTimer = 0;
				return;
			}
			if (isKeyTapped(120)) {
				// Opened from the mode menu, back returns there and not to help.
				if (tutorialFromModeMenu) {
					leaveScreen(screenState);
					screenState = 7;
					tutorialFromModeMenu = false;
					setScreen(screenState);
					return;
				}
				leaveScreen(screenState);
				screenState = 6;
				setScreen(screenState);
			}
		}
	}

	/**
	 * In-game version with nine pages, 0 to 8, reached from the pause menu. It loads Title.PNG on
	 * demand. Leaving clears backgroundImage and returns to the game screen, which reloads the
	 * game sprites.
	 */
	public final void drawGameTutorial() {
		stateTimer++;
		menuY = centerY - 64;
		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/Title.PNG");
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		graphics.drawImage(backgroundImage, 0, 0, 0);
		drawSoftKeyBarBottom5();
		drawSoftKeyBar();
		switch (tutorialPage) {
			case 0:
				drawMenuItem(666, "\u6b22\u8fce\u6765\u5230\u8272\u5f69", menuY);
				drawMenuItem(666, "\u65b9\u5757\u4e16\u754c\uff01\u6211", menuY + 20);
				drawMenuItem(666, "\u4eec\u5c06\u544a\u8bc9\u4f60\u600e", menuY + 40);
				drawMenuItem(666, "\u4e48\u73a9\u8fd9\u4e2a\u6e38\u620f\uff01", menuY + 60);
				drawMenuItem(666, "\u8bf7\u6309\u5de6\u8f6f\u952e\u5f00", menuY + 80);
				drawMenuItem(666, "\u59cb\u7b2c\u4e00\u8bfe\uff01", menuY + 100);
				break;
			case 1:
				drawMenuItem(666, "\u4ea4\u6362\uff1a", menuY);
				drawMenuItem(666, "\u63095\u952e\u6216\u4e2d\u95f4\u952e", menuY + 40);
				drawMenuItem(666, "\u4e24\u8005\u4ea4\u6362\uff01", menuY + 60);
				if (++tutorialTick > 30) {
					tutorialTick = 0;
					if (++slotA > 1) {
						slotA = 0;
					}
					if (++slotB > 1) {
						slotB = 0;
					}
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 2:
				drawMenuItem(666, "\u79fb\u52a8\uff1a", menuY);
				drawMenuItem(666, "\u63095\u952e\u6216\u4e2d\u95f4\u952e", menuY + 40);
				drawMenuItem(666, "\u9009\u4e2d\u9b54\u65b9\u5757\u7136", menuY + 60);
				drawMenuItem(666, "\u540e\u80fd\u79fb\u52a8!", menuY + 80);
				if (++tutorialTick > 30) {
					tutorialTick = 0;
					if (++slotA > 1) {
						slotA = 0;
					}
					if (++slotB > 1) {
						slotB = 0;
					}
				}
				if (slotA == 1) {
					tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				}
				if (slotB == 1) {
					tutorialSprites[slotB].draw(centerX, 260, graphics);
				}
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 3:
				drawMenuItem(666, "\u5408\u6210", menuY);
				drawMenuItem(666, "\u5408\u6210\uff1a\u6309\u201c\u5408\u6210\u201d\u952e", menuY + 40);
				drawMenuItem(666, "\u628a\u4e24\u4e2a\u4e0d\u540c\u7684\u65b9\u5757", menuY + 60);
				drawMenuItem(666, "\u53d8\u6210\u65b0\u7684\u65b9\u5757", menuY + 80);
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 4:
				drawMenuItem(666, "\u5408\u6210\uff1a\u7ea2+\u9ec4 ", menuY);
				drawMenuItem(666, "\u7ea2\u5757\u548c\u9ec4\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u6854\u8272\u5757", menuY + 60);
				if (++tutorialTick < 30) {
					slotA = 0;
					slotB = 1;
				} else {
					slotA = 3;
					slotB = 3;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 5:
				drawMenuItem(666, "\u5408\u6210\uff1a\u84dd+\u9ec4", menuY);
				drawMenuItem(666, "\u84dd\u5757\u548c\u9ec4\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u7eff\u8272\u5757", menuY + 60);
				if (++tutorialTick < 30) {
					slotA = 4;
					slotB = 1;
				} else {
					slotA = 5;
					slotB = 5;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 6:
				drawMenuItem(666, "\u5408\u6210\uff1a\u7ea2+\u84dd", menuY);
				drawMenuItem(666, "\u7ea2\u5757\u548c\u84dd\u5757\u5408", menuY + 40);
				drawMenuItem(666, "\u6210\u4e24\u4e2a\u7d2b\u8272\u5757", menuY + 60);
				if (++tutorialTick < 30) {
					slotA = 4;
					slotB = 6;
				} else {
					slotA = 7;
					slotB = 7;
				}
				if (tutorialTick > 60) {
					tutorialTick = 0;
				}
				tutorialSprites[slotA].draw(centerX - 24, 260, graphics);
				tutorialSprites[slotB].draw(centerX, 260, graphics);
				tutorialSprites[2].draw(centerX - 27, 257, graphics);
				break;
			case 7:
				drawMenuItem(666, "\u6d88\u9664", menuY);
				drawMenuItem(666, "3\u4e2a\u62163\u4e2a\u4ee5\u4e0a", menuY + 40);
				drawMenuItem(666, "\u76f8\u540c\u7684\u5757\u8fde\u5728", menuY + 60);
				drawMenuItem(666, "\u4e00\u8d77\u5c31\u4f1a\u6d88\u9664\uff01", menuY + 80);
				if (++tutorialTick < 30) {
					tutorialSprites[7].draw(centerX - 48, 160, graphics);
					tutorialSprites[7].draw(centerX, 260, graphics);
					tutorialSprites[7].draw(centerX + 24, 260, graphics);
				} else if (tutorialTick < 60) {
					tutorialSprites[7].draw(centerX - 24, 260, graphics);
					tutorialSprites[7].draw(centerX, 160, graphics);
					tutorialSprites[7].draw(centerX + 24, 260, graphics);
				} else if (tutorialTick == 60) {
					spawnSpark(0, centerX - 24, 260);
					spawnSpark(1, centerX, 260);
					spawnSpark(2, centerX + 24, 260);
				} else {
					drawSmokeBurst();
				}
				if (tutorialTick > 120) {
					tutorialTick = 0;
				}
				tutorialSprites[2].draw(centerX - 51, 257, graphics);
				break;
			case 8:
				drawMenuItem(666, "\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01", menuY + 120);
				break;
			default:
				break;
		}
		if (stateTimer > 10) {
			if (isKeyTapped(121)) {
				tutorialTick = 0;
				if (++tutorialPage > 8) {
					tutorialPage = 0;
					slotA = 0;
					slotB = 1;
					tutorialTick = 0;
				}
				stateTimer = 0;
				return;
			}
			if (isKeyTapped(120)) {
				leaveScreen(screenState);
				tutorialPage = 0;
				backgroundImage = null;
				screenState = 8;
				setScreen(screenState);
			}
		}
	}

	/**
	 * Ten demo sprites read by fixed index: 0, 1, 4 and 6 are base blocks, 3, 5 and 7 merged
	 * blocks, 2 the cursor frame, 8 the smoke star and 9 the character sheet.
	 */
	public final void loadTutorialImages() {
		tutorialSprites = new ImageSprite[10];
		tutorialSprites[0] = new ImageSprite("/game/Rblock9.png");
		tutorialSprites[1] = new ImageSprite("/game/Yblock9.png");
		tutorialSprites[2] = new ImageSprite("/game/cursor6b.png");
		tutorialSprites[3] = new ImageSprite("/game/Oblock7.png");
		tutorialSprites[4] = new ImageSprite("/game/Bblock9.png");
		tutorialSprites[5] = new ImageSprite("/game/Gblock7.png");
		tutorialSprites[6] = new ImageSprite("/game/Rblock9.png");
		tutorialSprites[7] = new ImageSprite("/game/Pblock7.png");
		tutorialSprites[8] = new ImageSprite("/game/PurpleStar.PNG");
		tutorialSprites[9] = new ImageSprite("/game/roles.png");
	}

	public final void unloadTutorialImages() {
		for (int i = 0; i < 10; i++) {
			tutorialSprites[i] = null;
		}
	}

	/**
	 * Breaks the current tip into 176-pixel lines at a fixed 16 pixels per character and draws
	 * them 22 pixels apart, starting at menuY + 67. A 20-character tip gives (19 * 16) / 176 = 1,
	 * so two lines: characters 0 to 10 on the first and 11 to 19 on the second.
	 */
	public final void drawWrappedText() {
		String wrappedText = tipText[tipIndex % tipText.length];
		// about 16 pixels per character on a 176 pixel wide line
		int lines = (wrappedText.length() - 1) * 16 / 176;
		int line = 0;

		String[] linesArray = new String[lines + 1];
		for (int i = 0; i < linesArray.length; i++) {
			linesArray[i] = "";
		}
		System.out.println(lines);
		try {
			for (int charIndex = 0; charIndex < wrappedText.length(); charIndex++) {
				// A character goes on the current line while its x fits. At the first character
				// past the edge, the line index advances and that character starts the next line.
				if (charIndex * 16 < 176 * (line + 1)) {
					linesArray[line] = (new StringBuffer()).append(linesArray[line]).append(wrappedText.charAt(charIndex)).toString();
					System.out.println(line);
					System.out.println(linesArray[line]);
				} else {
					line++;
					charIndex--;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			for (int i = 0; i < linesArray.length; i++) {
				drawMenuItem(666, linesArray[i], menuY + 67 + 22 * i);
			}
		} catch (Exception exception) {
			System.out.println("!!!!!!!!!!");
		}
	}

	/**
	 * Shows the loading text and a tip for three frames, then frees the menu images and enters the
	 * game screen. That loads the game sprites for the gameMode set by the start method and starts
	 * the mode's music.
	 */
	public final void drawLoadingScreen() {
		menuY = centerY - 22;
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawMenuItem(666, "\u8f7d\u5165\u4e2d...", menuY + 25);
		drawMenuItem(666, "\u8bf7\u7a0d\u5019", menuY + 45);
		drawWrappedText();
		stateTimer++;
		if (stateTimer > 2) {
			if (soundOn == 1) {
				host.music.stop(99);
			}
			unloadMenuImages();
			leaveScreen(screenState);
			screenState = 8;
			setScreen(screenState);
			host.music.playSeconds = 999;
			playModeMusic();
		}
	}
}
