/*
 * Drives the main menu and its screens with key taps from a fresh main menu [4]: stepping and
 * wrapping, options, reset data, high scores, help, the tutorial and about. Screen numbers and
 * menu indexes are read from BlockBlastCanvas fields after each tap. The options test also builds
 * a second BlockBlastCanvas to check that its constructor reads the options store back.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MenuTest {
    BlockBlastCanvas game;

    @Before
    public void onMainMenu() {
        Handset.resetToMenu();
        game = Handset.game;
    }

    @Test
    public void mainMenuStepsBothWaysAndSkipsContinueWithoutASave() {
        // With no save, continue (item 1) is skipped: right from 0 goes to 2, left from 2 goes
        // back to 0, and left from 0 wraps to the last item, 7.
        assertFalse(game.menuController.hasSaveData());
        Handset.tapUntil(Handset.right, () -> game.menuSelection != 0);
        assertEquals(2, game.menuSelection);
        Handset.tapUntil(Handset.left, () -> game.menuSelection != 2);
        assertEquals(0, game.menuSelection);
        Handset.tapUntil(Handset.left, () -> game.menuSelection == 7);
    }

    @Test
    public void modeMenuWrapsAndGoesBack() {
        // Fire on new game opens the mode menu [7] with item 1 selected; up from 1 wraps to 5,
        // down from 5 wraps to 1, and fire on 5 goes back to the main menu.
        Handset.tapUntil(Handset.fire, () -> game.screenState == 7);
        assertEquals(1, game.menuSelection);
        Handset.tapUntil(Handset.up, () -> game.menuSelection == 5);
        Handset.tapUntil(Handset.down, () -> game.menuSelection == 1);
        Handset.tapUntil(Handset.up, () -> game.menuSelection == 5);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 4);
    }

    @Test
    public void optionsChangeSpeedAndMusicAndAreReadAgainAtTheNextStart() throws Exception {
        // Options are item 2 on screen 5; fire on the first option sets difficulty 1, which gives
        // 1200 points per level.
        Handset.openMenuItem(2, 5);
        Handset.tapUntil(Handset.fire, () -> game.difficulty == 1);
        assertEquals(1200, game.pointsPerLevel);
        int sound = game.soundOn;
        Handset.tapUntil(Handset.down, () -> game.menuSelection == 1);
        Handset.tapUntil(Handset.fire, () -> game.soundOn != sound);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 4);
        // Opening with create set to false throws if the store is absent, so this shows the
        // options were written.
        RecordStore.openRecordStore("mixemOPTIONS", false).closeRecordStore();
        BlockBlastCanvas[] next = new BlockBlastCanvas[1];
        // Built on the event thread, as the game code expects; its fields show what its
        // constructor read from the store.
        Handset.run(() -> next[0] = new BlockBlastCanvas());
        assertEquals(1, next[0].difficulty);
        assertEquals(1200, next[0].pointsPerLevel);
        assertEquals(1 - sound, next[0].soundOn);
    }

    @Test
    public void resetDataPutsTheDefaultScoresBack() {
        // A high entry is added first so the reset has something to undo.
        Handset.run(() -> BlockBlastCanvas.depthScores.addEntry("x", 5000));
        Handset.openMenuItem(2, 5);
        // Up from the first option steps through 3 to 2, the reset item; fire opens its confirm
        // screen [10], and fire on choice 1 resets and returns to options [5].
        Handset.tapUntil(Handset.up, () -> game.menuSelection == 3);
        Handset.tapUntil(Handset.up, () -> game.menuSelection == 2);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 10);
        Handset.tapUntil(Handset.down, () -> game.menuSelection == 1);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 5);
        // The defaults are 500, 600, 700, 800 and 900, lowest first.
        for (int i = 0; i < 5; i++) assertEquals(500 + 100 * i, BlockBlastCanvas.depthScores.getScore(i));
        assertEquals("\u6df1\u5ea61", BlockBlastCanvas.depthScores.getName(4));
    }

    @Test
    public void highScoresSwitchTablesAndGoBack() {
        // High scores are item 3 on screen 14; down moves modeIndex to 1, the left soft key steps
        // it on to 2, and up steps it back.
        Handset.openMenuItem(3, 14);
        Handset.tapUntil(Handset.down, () -> game.modeIndex == 1);
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.modeIndex == 2);
        Handset.tapUntil(Handset.up, () -> game.modeIndex == 1);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 4);
    }

    @Test
    public void helpPagesThroughHelpTxtAndOpensTheTutorial() {
        // Help is item 4 on screen 6; entries 0 and 12 of the help text are its section headings.
        Handset.openMenuItem(4, 6);
        assertEquals("【操作】", game.helpScreen.helpText.getLine(0));
        assertEquals("【合成】", game.helpScreen.helpText.getLine(12));
        Handset.tapUntil(Handset.down, () -> game.helpPage == 1);
        Handset.tapUntil(Handset.up, () -> game.helpPage == 0);
        // Star opens the tutorial [16] from help; its right soft key returns to help [6], and a
        // second one to the main menu.
        Handset.tapUntil(Handset.STAR, () -> game.screenState == 16);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 6);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 4);
    }

    @Test
    public void tutorialFromTheModeMenuTurnsPagesAndGoesBackThere() {
        Handset.tapUntil(Handset.fire, () -> game.screenState == 7);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 16);
        // The left soft key turns the tutorial's twelve pages, 0 to 11, and wraps from the last
        // back to 0.
        for (int page = 1; page < 12; page++) {
            int next = page;
            Handset.tapUntil(Handset.LEFT_SOFT, () -> game.tutorialPage == next);
        }
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.tutorialPage == 0);
        // Opened from the mode menu, the tutorial's right soft key returns to the mode menu [7]
        // rather than to help.
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 7);
    }

    @Test
    public void aboutShowsAndGoesBack() {
        // About is item 5 on screen 66.
        Handset.openMenuItem(5, 66);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 4);
    }
}
