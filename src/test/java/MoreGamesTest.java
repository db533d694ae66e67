/*
 * Checks the more-games item: left from new game wraps to exit (7), one more left reaches item 6,
 * and fire on it makes the host report a page request ending in the game's web address before the
 * MIDlet leaves; the Message listener catches that report.
 */
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;

public class MoreGamesTest {
    @Test
    public void moreGamesAsksThePlatformToOpenTheWebPageThenQuits() {
        Vector<String> said = new Vector<String>();
        Message.addListener((level, title, text, error) -> said.add(text));
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        Handset.tapUntil(Handset.left, () -> game.menuSelection == 7);
        Handset.tapUntil(Handset.left, () -> game.menuSelection == 6);
        Handset.tapUntil(Handset.fire, () -> MIDletBridge.getCurrentMIDlet() != Handset.midlet);
        assertTrue(Handset.poll(() -> said.size() == 1, 10000));
        assertTrue(said.get(0).endsWith("http://portal.example/gamecms/go/jpgd"));
    }
}
