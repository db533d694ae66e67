/*
 * Walks the pause menu of a challenge game opened with the left soft key: fire on item 0 saves,
 * item 1 shows help [20], item 2 the tutorial [21], item 3 toggles sound, the right soft key
 * resumes play, and item 4 asks to quit before the left soft key returns to the main menu [4].
 * Help and tutorial return to the countdown screen [8] with the right soft key.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseMenuTest {
    @Test
    public void pauseMenuSavesShowsHelpAndTutorialTogglesSoundResumesAndQuits() {
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        SaveManager menu = game.menuController;
        Handset.playChallenge();
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.paused);
        // Nothing is saved before the first fire, so hasSaveData turning true shows that item 0
        // wrote the save.
        assertFalse(menu.hasSaveData());
        Handset.tapUntil(Handset.fire, () -> menu.stage == 7);
        assertTrue(menu.hasSaveData());
        Handset.run(() -> menu.stage = 0); // skips the 3.5 s saving screen
        Handset.tapUntil(Handset.down, () -> menu.menuIndex == 1);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 20);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 8);
        Handset.tapUntil(Handset.down, () -> menu.menuIndex == 2);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 21);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 8);
        int sound = game.soundOn;
        Handset.tapUntil(Handset.down, () -> menu.menuIndex == 3);
        Handset.tapUntil(Handset.fire, () -> game.soundOn != sound);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> !game.paused);
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.paused);
        // After pausing again, up steps the selection to item 4, the quit entry.
        Handset.tapUntil(Handset.up, () -> menu.menuIndex == 4);
        Handset.tapUntil(Handset.fire, () -> menu.exitConfirm);
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.screenState == 4);
    }
}
