/*
 * Plays each of the three modes from the main menu and ends the round by editing the board or
 * clock on the event thread. Depth mode (gameMode 3) is won by emptying the cells above the depth
 * line, timed mode (2) ends when its clock reaches 0:00, and challenge mode (1) ends when a column
 * reaches the top row. Game state 5 is the round's end; goalReached and the music track tell a win
 * from a loss.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModesTest {
    BlockBlastCanvas game;

    @Before
    public void onMainMenu() {
        Handset.resetToMenu();
        game = Handset.game;
    }

    @Test
    public void depthModeIsWonByClearingEveryBlockAboveTheDepthLine() {
        Handset.chooseMode(2);
        // Holding left clears selectedFirst to pick the role; after fire, right raises the depth
        // level and left brings it back to 0, which puts the depth line at y 250.
        Handset.hold(Handset.left, () -> !game.selectedFirst);
        Handset.tapUntil(Handset.fire, () -> game.charSelectStep == 1);
        Handset.hold(Handset.right, () -> game.depthLevel > 0);
        Handset.hold(Handset.left, () -> game.depthLevel == 0);
        Handset.tapUntil(Handset.fire, () -> game.screenState != 11);
        Handset.endCountdown();
        assertEquals(3, game.gameMode);
        assertEquals(250, game.depthLineY);
        Handset.run(() -> {
            // Cells 0 to 65 are the first eleven rows of six; emptying them clears every block
            // above the depth line.
            for (int i = 0; i < 66; i++) game.cells[i].type = 0;
        });
        Handset.waitFor(() -> game.gameState == 5);
        assertEquals(1, game.goalReached);
        // Track 6 plays on this win; the loss in challenge mode plays track 5.
        assertEquals(6, game.host.music.currentTrack);
        // a score below the table's lowest goes straight back to the menu
        Handset.waitFor(() -> game.screenState == 4);
    }

    @Test
    public void timedModeRunsAThreeMinuteClockDownToZero() {
        Handset.playTimed();
        assertEquals(2, game.gameMode);
        // Once the countdown ends, play starts at 2:59.
        assertEquals(2, game.minutes);
        assertEquals(59, game.seconds);
        Handset.run(() -> {
            game.minutes = 0;
            game.seconds = 1;
            game.lastTickTime = 0;
        });
        Handset.waitFor(() -> game.gameState == 5);
        assertEquals(0, game.minutes);
        assertEquals(0, game.seconds);
    }

    @Test
    public void challengeModeCountsUpUntilABlockReachesTheTopRow() {
        Handset.playChallenge();
        assertEquals(1, game.gameMode);
        // A zero last tick time makes the next second pass at once.
        Handset.run(() -> game.lastTickTime = 0);
        Handset.waitFor(() -> game.seconds == 1);
        Handset.run(() -> {
            // Cells 0, 6, 12, 18, 24 and 30 are column 0 of rows 0 to 5, so a block now stands in
            // the top row.
            for (int i = 0; i < 36; i += 6) game.cells[i].type = 1;
        });
        Handset.waitFor(() -> game.gameState == 5);
        assertEquals(0, game.goalReached);
        assertEquals(5, game.host.music.currentTrack);
    }
}
