/*
 * Checks that a game saved from the pause menu comes back through continue on the main menu. A
 * challenge game is paused, given a known score, minute count and cell type, saved and quit; the
 * same fields are then zeroed before continue is chosen, so the values asserted afterwards can
 * only come from the saved record.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContinueTest {
    @Test
    public void continueRestoresTheSavedGame() {
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        SaveManager menu = game.menuController;
        Handset.playChallenge();
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.paused);
        Handset.run(() -> {
            game.score = 1234;
            game.minutes = 1;
            game.cells[60].type = 5;
        });
        // Fire on the first pause item saves and shows the saving screen, stage 7; setting stage
        // to 0 ends its wait at once.
        Handset.tapUntil(Handset.fire, () -> menu.stage == 7);
        Handset.run(() -> menu.stage = 0);
        Handset.tapUntil(Handset.up, () -> menu.menuIndex == 4);
        Handset.tapUntil(Handset.fire, () -> menu.exitConfirm);
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.screenState == 4);
        Handset.run(() -> {
            game.score = 0;
            game.minutes = 0;
            game.cells[60].type = 0;
        });
        // With a save present, one step right from new game lands on continue, item 1, which opens
        // the countdown screen [8].
        Handset.tapUntil(Handset.right, () -> game.menuSelection == 1);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 8);
        assertEquals(1234, game.score);
        assertEquals(1, game.minutes);
        assertEquals(5, game.cells[60].type);
        int clock = game.seconds;
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> !game.paused);
        // A changed seconds value shows that the loaded game's clock runs again after resume.
        Handset.waitFor(() -> game.seconds != clock);
    }
}
