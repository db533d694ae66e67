/*
 * Checks that MusicManager follows the game: the menu plays track 1 and depth play track 2, a
 * track starts again on a new player once its play time is used up, and showing another screen
 * pauses the game and leaves the player with no underlying player.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MusicTest {
    @Test
    public void musicFollowsTheScreensRestartsAfterItsLengthAndStopsWhileHidden() {
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        MusicManager music = Handset.canvas.music;
        assertEquals(1, game.soundOn);
        assertEquals(1, music.currentTrack);
        Handset.chooseMode(2);
        Handset.tapUntil(Handset.fire, () -> game.charSelectStep == 1);
        Handset.tapUntil(Handset.fire, () -> game.screenState != 11);
        Handset.endCountdown();
        assertEquals(2, music.currentTrack);
        MidiPlayer first = music.player;
        // Setting playSeconds far beyond the track's length makes a following frame start a new
        // MidiPlayer for the same track.
        Handset.run(() -> music.playSeconds = 1000);
        Handset.waitFor(() -> music.player != first);
        assertEquals(2, music.currentTrack);
        Handset.run(() -> Handset.midlet.display.setCurrent(new Form("")));
        Handset.waitFor(() -> Handset.canvas.paused && game.paused);
        assertNull(music.player.player);
        Handset.run(() -> Handset.midlet.display.setCurrent(Handset.canvas));
        Handset.waitFor(() -> Handset.canvas.isShown());
        // The canvas comes back paused, and star resumes it.
        Handset.tapUntil(Handset.STAR, () -> !Handset.canvas.paused);
    }
}
