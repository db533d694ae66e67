/*
 * Launches the game on a simulated handset, presses star and then the left soft key, and checks
 * the resulting screen and sound state and that the three score tables start with identical
 * scores.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartTest {
    @Test
    public void startAsksForSoundThenShowsTheMenuWithDefaultScores() {
        Handset.start();
        BlockBlastCanvas game = Handset.game;
        Handset.tap(Handset.STAR);
        assertFalse(Handset.canvas.paused);
        assertEquals(2, game.screenState);
        // Keeps tapping until the board reports done, so the test need not know how many presses
        // it takes.
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.board.done);
        assertEquals(1, game.soundOn);
        Handset.waitFor(() -> game.screenState == 4);
        int[] defaults = {500, 600, 700, 800, 900};
        for (int i = 0; i < 5; i++) {
            assertEquals(defaults[i], BlockBlastCanvas.depthScores.getScore(i));
            assertEquals(defaults[i], BlockBlastCanvas.endlessScores.getScore(i));
            assertEquals(defaults[i], BlockBlastCanvas.timeScores.getScore(i));
        }
        assertEquals("\u6df1\u5ea61", BlockBlastCanvas.depthScores.getName(4));
    }
}
