/*
 * Checks exit from the main menu. The right soft key on the confirm screen [77] returns to the
 * menu. The left soft key goes on to a picture, exitStage 1, and pressed there it asks the
 * platform to open a web page before the MIDlet leaves. MicroEmulator's Message listener records
 * the text the host shows for that request.
 */
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExitTest {
    @Test
    public void exitAsksThenShowsThePictureWhoseLeftSoftKeyOpensTheWebPageAndQuits() {
        Vector<String> said = new Vector<String>();
        Message.addListener((level, title, text, error) -> said.add(text));
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        Handset.tapUntil(Handset.left, () -> game.menuSelection == 7);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 77);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> game.screenState == 4);
        Handset.tapUntil(Handset.left, () -> game.menuSelection == 7);
        Handset.tapUntil(Handset.fire, () -> game.screenState == 77);
        Handset.tapUntil(Handset.LEFT_SOFT, () -> game.exitStage == 1);
        // No page request is made before the picture's own soft key is pressed.
        assertEquals(0, said.size());
        Handset.tapUntil(Handset.LEFT_SOFT, () -> MIDletBridge.getCurrentMIDlet() != Handset.midlet);
        // The request can arrive after the MIDlet has gone, so it is polled for up to ten seconds.
        assertTrue(Handset.poll(() -> said.size() == 1, 10000));
        assertTrue(said.get(0).endsWith("http://portal.example/gamecms/go/jpgd"));
    }
}
