/*
 * Steps the rules one frame at a time on a bench game, calling its update and draw methods
 * straight from the test thread. Each test starts from an empty board of 78 cells in rows of six,
 * 24 pixels each, with base colours in the bottom row and the cursor over cells 68 and 69 of row
 * 11. colour sets cell types, clear runs twelve frames of matching and returns the score made, and
 * cursorKey feeds one key as a tap or a hold.
 */
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of play, on a second game object that the test steps frame by frame. */
public class RulesTest {
    BlockBlastCanvas b;

    @Before
    public void emptyBoard() {
        b = Handset.bench();
        // the cursor on columns 2 and 3 of row 11, over a full bottom row of base colours
        b.cursorX = 2 * 24 + 1;
        b.cursorY = 11 * 24 + 1;
        // Types 1, 2 and 3 repeat across cells 72 to 77.
        for (int i = 72; i < 78; i++) b.cells[i].type = 1 + i % 3;
    }

    void colour(int value, int... cells) {
        for (int i : cells) b.cells[i].type = value;
    }

    /** Runs frames until the marked blocks have cleared; returns the score they made. */
    int clear() {
        int before = b.score;
        // The combo multiplier is set to 1 before each clear so every call starts from the same
        // base.
        b.comboMultiplier = 1;
        for (int frame = 0; frame < 12; frame++) b.drawAndMatchBlocks();
        return b.score - before;
    }

    void cursorKey(int key, boolean tap) {
        b.clearKeyStates();
        if (tap) b.setKeyUp(key);
        else b.setKeyDown(key);
        b.stateTimer = 4;
        b.updateCursor();
    }

    @Test
    public void layoutPutsEveryCellOnItsColumnAndRow() {
        b.fillBoard();
        for (int i = 0; i < 78; i++) {
            // Cell i sits at column i % 6 and row i / 6; cell 13, for example, is at x 24, y 48.
            assertEquals(i % 6 * 24, b.cells[i].offsetX);
            assertEquals(i / 6 * 24, b.cells[i].offsetY);
        }
    }

    @Test
    public void mergeTable() {
        // Each case is the left type, the right type, then the type both cells hold after key 120:
        // 1, 2 and 3 pair into 4, 5 and 6, two different merged types make 7, and equal types, a 7
        // or an empty cell leave both cells as they were.
        int[][] cases = {{1, 2, 4}, {2, 1, 4}, {2, 3, 5}, {3, 1, 6}, {1, 3, 6}, {4, 5, 7}, {5, 6, 7}, {6, 4, 7},
            {1, 1, 1}, {4, 4, 4}, {7, 2, 7}, {0, 3, 0}};
        for (int[] c : cases) {
            colour(c[0], 68);
            colour(c[1], 69);
            cursorKey(120, true);
            // When the expected result equals the left type no merge happens, so the right cell
            // keeps its own type.
            int want = c[2] == c[0] ? c[1] : c[2];
            assertEquals(c[0] + "+" + c[1], c[2], b.cells[68].type);
            assertEquals(c[0] + "+" + c[1], want, b.cells[69].type);
        }
    }

    @Test
    public void mergedColoursClearInRowsColumnsAndSquaresForThirtyTimesTheCombo() {
        colour(1, 66, 67, 68);
        assertEquals(0, clear()); // base colours never clear
        colour(4, 66, 67, 68);
        // Three merged blocks in a row or column score 3 × 30 × 2 = 180; the two-by-three block of
        // six below scores 6 × 30 × 5 = 900.
        assertEquals(3 * 30 * 2, clear());
        colour(5, 54, 60, 66);
        assertEquals(3 * 30 * 2, clear());
        // Cells 60, 61, 66 and 67 form a two-by-two square.
        colour(6, 60, 61, 66, 67);
        assertEquals(4 * 30 * 2, clear());
        colour(4, 54, 55, 60, 61, 66, 67);
        assertEquals(6 * 30 * 5, clear());
    }

    @Test
    public void sixBombsInARowDefuseAndTwoBombsDetonate() {
        colour(7, 66, 67, 68, 69, 70, 71);
        b.energy = 10;
        // Six bombs across row 11 score 2000 plus 30 per block and fill energy to 100.
        assertEquals(2000 + 6 * 30, clear());
        assertEquals(100, b.energy);
        colour(7, 68, 69);
        colour(1, 66, 67, 70, 71);
        b.score = 300;
        // Holding key 8 over the two bombs detonates them and empties both cells.
        cursorKey(8, false);
        assertEquals(0, b.score); // -400, floored at 0
        assertEquals(0, b.cells[68].type + b.cells[69].type);
    }

    @Test
    public void skillsSpendThirtyEnergyOnBaseColoursOnly() {
        b.energy = 65;
        colour(2, 68);
        colour(4, 69);
        // Key 35 on a merged type leaves energy alone; key 42 on base type 2 sets state 5 for 30
        // energy; key 35 on base type 3 turns it into 1 for 30 energy, and with 5 left it does
        // nothing.
        cursorKey(35, true);
        assertEquals(65, b.energy); // a merged block is left alone
        cursorKey(42, true);
        assertEquals(5, b.cells[68].state);
        assertEquals(35, b.energy);
        b.selectedFirst = false;
        colour(3, 69);
        cursorKey(35, true);
        assertEquals(1, b.cells[69].type);
        assertEquals(5, b.energy);
        cursorKey(35, true);
        assertEquals(1, b.cells[69].type); // not enough energy
    }

    @Test
    public void boardRisesARowAtATimeFasterWithTheScoreAndTopsOut() {
        b.fillBoard();
        int[] bottom = new int[6];
        for (int i = 0; i < 6; i++) bottom[i] = b.cells[72 + i].type;
        int cursor = b.cursorY;
        // A full 24-pixel scroll with riseCounter at 100 makes one tick raise the board: the old
        // bottom row moves up to cells 66 to 71, a new row of base colours or bombs enters below,
        // and the cursor moves up 24 pixels.
        b.scrollOffset = 24;
        b.riseCounter = 100;
        b.updateGameTick();
        for (int i = 0; i < 6; i++) {
            assertEquals(bottom[i], b.cells[66 + i].type);
            int fresh = b.cells[72 + i].type;
            assertTrue(fresh >= 1 && fresh <= 3 || fresh == 7);
        }
        assertEquals(cursor - 24, b.cursorY);
        b.pointsPerLevel = 600;
        // At 600 points per level, a score of 1200 gives speed level 1200 / 600 = 2.
        b.score = 1200;
        b.updateGameTick();
        assertEquals(2, b.speedLevel);
        // Column 0 now holds blocks up to the top row, so the next tick ends the round with state
        // 5 and an end delay of 70.
        colour(1, 0, 6, 12, 18, 24, 30);
        b.updateGameTick();
        assertEquals(5, b.gameState);
        assertEquals(70, b.endDelay);
    }

    @Test
    public void resultScreenLaunchesASparkFromEachOfTheTwentySlots() {
        b.backgroundImage = Image.createImage(1, 1);
        // One draw of the result screen activates particles 0 to 19.
        b.drawResultScreen();
        for (int i = 0; i < 20; i++) assertEquals(1, b.particles[i].active);
    }

    @Test
    public void timedClockBorrowsAMinuteAndEndsTheRoundAtZero() {
        // In mode 2 and state 2 the HUD runs the clock, and a zero lastTickTime makes each draw
        // pass one second: 1:00 becomes 0:59, and 0:01 becomes 0:00 and ends the round with state
        // 5.
        b.gameMode = 2;
        b.gameState = 2;
        b.minutes = 1;
        b.seconds = 0;
        b.lastTickTime = 0;
        b.drawTimerHud();
        assertEquals(0, b.minutes);
        assertEquals(59, b.seconds);
        b.seconds = 1;
        b.lastTickTime = 0;
        b.drawTimerHud();
        assertEquals(5, b.gameState);
        assertEquals(0, b.minutes);
        assertEquals(0, b.seconds);
    }
}
