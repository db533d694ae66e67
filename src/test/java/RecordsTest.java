/*
 * Tests the record stores without the menus: a RecordTable kept lowest first, and a saved game and
 * options written by one bench game and read back by another. A new RecordTable with the same
 * store name shows what save wrote. The bench games share the emulator's stores, so the options
 * saved by the first are read by the second's constructor.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The record stores: score tables, the saved game and the options. */
public class RecordsTest {
    @Test
    public void scoreTableKeepsTheBestFiveLowestFirstAndSurvivesTheStore() {
        Handset.start();
        RecordTable table = new RecordTable("rulesTable", 5, 6);
        // A new table starts with five entries of -1 named init.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, table.scores);
        table.addEntry("c", 300);
        table.addEntry("a", 100);
        table.addEntry("b", 200);
        table.addEntry("d", -5); // not above the lowest: dropped
        // Entries are kept sorted lowest first and push the lowest out; -5 is not above the
        // lowest, -1, so it is dropped.
        assertArrayEquals(new int[] {-1, -1, 100, 200, 300}, table.scores);
        assertArrayEquals(new String[] {"init", "init", "a", "b", "c"}, table.names);
        // After five resetEntry calls the table holds only the new scores, lowest first.
        for (int score = 500; score <= 900; score += 100) table.resetEntry("r" + score, score);
        assertArrayEquals(new int[] {500, 600, 700, 800, 900}, table.scores);
        assertEquals("r900", table.getName(4));
        table.save();
        RecordTable stored = new RecordTable("rulesTable", 5, 6);
        assertArrayEquals(table.scores, stored.scores);
        assertArrayEquals(table.names, stored.names);
    }

    @Test
    public void aGameInProgressAndTheOptionsComeBackFromTheirStores() {
        BlockBlastCanvas b = Handset.bench();
        // A bench game starts with no saved game, so the save below is the only one.
        assertFalse(b.menuController.hasSaveData());
        b.score = 4321;
        b.endDelay = 17;
        b.goalReached = 1;
        b.gameMode = 3;
        b.seconds = 42;
        CellLayout cell = b.cells[40];
        cell.type = 6;
        cell.state = 5;
        cell.timer = 2;
        cell.frame = 1;
        b.particles[3].active = 1;
        b.particles[3].posX = 77;
        b.particles[3].kind = 38;
        b.difficulty = 2;
        b.pointsPerLevel = 600;
        // saveData and saveOptions return 0 here, as loadData does below.
        assertEquals(0, b.menuController.saveData());
        assertEquals(0, b.menuController.saveOptions());
        assertTrue(b.menuController.hasSaveData());
        b.score = 5555; // a second save replaces the first
        assertEquals(0, b.menuController.saveData());

        // A second bench game reads the stores written by the first.
        BlockBlastCanvas loaded = Handset.bench();
        assertEquals(2, loaded.difficulty); // the constructor reads the options
        assertEquals(600, loaded.pointsPerLevel);
        assertEquals(0, loaded.menuController.loadData());
        assertEquals(5555, loaded.score);
        assertEquals(17, loaded.endDelay);
        assertEquals(1, loaded.goalReached);
        assertEquals(3, loaded.gameMode);
        assertEquals(42, loaded.seconds);
        CellLayout back = loaded.cells[40];
        // Type, state, timer and frame of the cell all come back, as do the particle's fields.
        assertArrayEquals(new int[] {6, 5, 2, 1}, new int[] {back.type, back.state, back.timer, back.frame});
        assertEquals(1, loaded.particles[3].active);
        assertEquals(77, loaded.particles[3].posX);
        assertEquals(38, loaded.particles[3].kind);
    }
}
