import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless host (one per test JVM; Surefire forks a
 * JVM per test class) and presses its keys on the host's event thread, as a handset does.
 */
final class Handset {
    /**
     * The soft keys and '*' use fixed raw codes; the direction and fire codes are asked of the
     * canvas because they vary by device.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    static GameMIDlet midlet;
    static GameCanvas canvas;
    static BlockBlastCanvas game;
    static int up, down, left, right, fire;

    static void start() {
        // One start per JVM; later calls reuse the running MIDlet.
        if (midlet != null) return;
        // A 240 x 320 screen; bench() draws into an image of the same size.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
        game = canvas.game;
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        left = canvas.getKeyCode(Canvas.LEFT);
        right = canvas.getKeyCode(Canvas.RIGHT);
        fire = canvas.getKeyCode(Canvas.FIRE);
        // showing the canvas at start hides it once, which pauses it
        waitFor(() -> canvas.isShown() && canvas.paused && game.screenState == 2);
    }

    /** Starts the MIDlet and answers the intro, which leads to the main menu [4]. */
    static void toMenu() {
        start();
        // A paused canvas waits for '*' before it resumes.
        if (canvas.paused) tap(STAR);
        // The left soft key answers yes; stops early if the menu is already up.
        if (game.screenState == 2) tapUntil(LEFT_SOFT, () -> game.board.done || game.screenState == 4);
        waitFor(() -> game.screenState != 2);
    }

    /** Runs r on the host's event thread, between two frames, and waits for it. */
    static void run(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // finally releases the caller even when r throws; the exception itself stays on the event
        // thread.
        midlet.display.callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // The 10 s bound turns a hung event thread into a failure instead of a hung test run.
            assertTrue("event thread stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int key) {
        run(() -> canvas.keyPressed(key));
        run(() -> canvas.keyReleased(key));
    }

    /** Taps key until the game shows what it should; screens ignore keys for their first frames. */
    static void tapUntil(int key, BooleanSupplier shown) {
        // Up to 20 taps 400 ms apart, about 8 s, before the final wait.
        for (int i = 0; i < 20; i++) {
            tap(key);
            if (poll(shown, 400)) return;
        }
        // The last tap gets the full 10 s, and a miss fails with waitFor's message.
        waitFor(shown);
    }

    /** Holds key down until the game shows what it should. */
    static void hold(int key, BooleanSupplier shown) {
        run(() -> canvas.keyPressed(key));
        try {
            waitFor(shown);
        } finally {
            // Released in finally, so a failed wait does not leave the key down for the next test
            // in this JVM.
            run(() -> canvas.keyReleased(key));
        }
    }

    /** Waits until the game shows what it should, then for the end of the frame that showed it. */
    static void waitFor(BooleanSupplier shown) {
        assertTrue("the game never showed the expected state", poll(shown, 10000));
        // A queued empty run ends only after the frame in progress, so that frame has finished
        // before the test reads further.
        run(() -> { });
    }

    static boolean poll(BooleanSupplier shown, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so a state already shown returns at once;
        // false comes only after the deadline.
        while (!shown.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Puts the game back on the main menu [4], as a test's starting point. */
    static void resetToMenu() {
        toMenu();
        // Done on the event thread, so no frame sees the game half switched to the menu.
        run(() -> {
            game.leaveScreen(game.screenState);
            game.paused = false;
            game.screenState = 4;
            game.setScreen(4);
            game.loadMenuImages();
        });
    }

    /** From the main menu: steps right to item (continue is skipped without a save) and opens it. */
    static void openMenuItem(int item, int screen) {
        // Steps until the selection changes rather than a fixed count, since the number of stops
        // depends on whether continue is shown.
        while (game.menuSelection != item) {
            int from = game.menuSelection;
            tapUntil(right, () -> game.menuSelection != from);
        }
        tapUntil(fire, () -> game.screenState == screen);
    }

    /** From the main menu: mode menu item (2 depth, 3 timed, 4 challenge), then the role. */
    static void chooseMode(int item) {
        tapUntil(fire, () -> game.screenState == 7);
        // The mode menu opens on item 1, so reaching item n takes n - 1 presses of down.
        for (int i = 2; i <= item; i++) {
            int next = i;
            tapUntil(down, () -> game.menuSelection == next);
        }
        // Screen is 9 + item: depth 11, timed 12, challenge 13.
        tapUntil(fire, () -> game.screenState == 9 + item);
    }

    /** Skips the countdown's real seconds by setting its own clock, and waits for play. */
    static void endCountdown() {
        waitFor(() -> game.screenState == 8);
        run(() -> {
            game.countdownTicks = 5;
            // lastTickTime 0 makes the next frame count a tick as due.
            game.lastTickTime = 0;
        });
        // Play has begun once gameState equals gameMode (1 challenge, 2 timed, 3 depth).
        waitFor(() -> game.gameState == game.gameMode);
    }

    /** From the main menu: a timed game [12] in play. */
    static void playTimed() {
        chooseMode(3);
        // Timed mode has a second selection step before the countdown.
        tapUntil(fire, () -> game.charSelectStep == 1);
        tapUntil(fire, () -> game.screenState != 12);
        endCountdown();
    }

    /** From the main menu: a challenge game [13] in play. */
    static void playChallenge() {
        chooseMode(4);
        tapUntil(fire, () -> game.screenState != 13);
        endCountdown();
    }

    /** A second game object beside the running one, driven frame by frame by the test itself. */
    static BlockBlastCanvas bench() {
        start();
        // A separate canvas on the same host, never shown; the caller drives its methods directly.
        BlockBlastCanvas b = new BlockBlastCanvas();
        b.host = canvas;
        b.initLayout();
        b.soundOn = 0;
        // An off-screen 240 x 320 image gives it something to draw into.
        b.graphics = Image.createImage(240, 320).getGraphics();
        b.gameMode = 1;
        b.loadGameImages();
        b.startEndlessGame();
        // 78 cells, 6 columns by 13 rows, emptied so each test places only its own blocks.
        for (int i = 0; i < 78; i++) b.cells[i].type = 0;
        // gameState 1 equals gameMode 1, so the bench starts in play.
        b.gameState = 1;
        b.timerActive = 1;
        return b;
    }
}
