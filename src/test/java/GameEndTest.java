/*
 * Ends timed rounds by setting their clock to its last second and checks the name form that a high
 * score opens. OK stores the name and score both in the in-memory table and in the store named
 * time. Cancel leaves the table as it was. Each test starts on the main menu through
 * Handset.resetToMenu.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GameEndTest {
    BlockBlastCanvas game;

    @Before
    public void onMainMenu() {
        Handset.resetToMenu();
        game = Handset.game;
    }

    /** Plays a timed round to its end with the given score; a high score opens the name form. */
    NameEntryForm endTimedRoundWith(int score) {
        Handset.playTimed();
        Handset.run(() -> {
            game.score = score;
            // Zero minutes, one second and a zero last tick time make the next timer check reach
            // 0:00 and end the round.
            game.minutes = 0;
            game.seconds = 1;
            game.lastTickTime = 0;
        });
        // The round first reaches screen 15; then the form replaces the canvas on the display.
        Handset.waitFor(() -> game.screenState == 15);
        Handset.waitFor(() -> Handset.midlet.display.getCurrent() == game.nameEntryForm);
        return game.nameEntryForm;
    }

    @Test
    public void aHighScoreIsNamedAndSavedInItsTable() {
        NameEntryForm form = endTimedRoundWith(5000);
        Handset.run(() -> {
            form.nameField.setString("ABC");
            form.commandAction(form.okCommand, form);
        });
        // the form hid the canvas, so it asks for * first
        Handset.tapUntil(Handset.STAR, () -> game.screenState == 4);
        assertEquals("ABC", BlockBlastCanvas.timeScores.getName(4));
        assertEquals(5000, BlockBlastCanvas.timeScores.getScore(4));
        // A new table read from the store shows the entry was written, not only kept in memory;
        // slot 4 holds the highest score because the table is kept lowest first.
        RecordTable stored = new RecordTable("time", 5, 6);
        assertEquals("ABC", stored.getName(4));
        assertEquals(5000, stored.getScore(4));
    }

    @Test
    public void cancelOnTheNameFormLeavesTheTableAsItWas() {
        RecordTable table = BlockBlastCanvas.timeScores;
        // A copy, since the table's own array is compared at the end.
        int[] before = table.scores.clone();
        // One point above the lowest entry is enough for the form to open.
        NameEntryForm form = endTimedRoundWith(table.getScore(0) + 1);
        Handset.run(() -> form.commandAction(form.cancelCommand, form));
        Handset.tapUntil(Handset.STAR, () -> game.screenState == 4);
        assertArrayEquals(before, table.scores);
    }
}
