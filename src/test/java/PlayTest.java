/*
 * Plays a challenge game with real key presses: each direction moves the cursor one 24-pixel cell,
 * fire swaps the two cells under it, the right soft key merges types 1 and 2 into 4 in both cells,
 * and star spends 30 of 100 energy to put a base colour into state 5.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayTest {
    @Test
    public void cursorMovesSwapsMergesAndSpendsEnergyOnASkill() {
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        Handset.playChallenge();
        int x = game.cursorX, y = game.cursorY;
        Handset.hold(Handset.right, () -> game.cursorX == x + 24);
        Handset.hold(Handset.down, () -> game.cursorY == y + 24);
        Handset.hold(Handset.up, () -> game.cursorY == y);
        Handset.hold(Handset.left, () -> game.cursorX == x);
        CellLayout a = game.cells[game.cursorCellA], b = game.cells[game.cursorCellB];
        Handset.run(() -> {
            a.type = 1;
            b.type = 2;
        });
        Handset.hold(Handset.fire, () -> a.type == 2);
        assertEquals(1, b.type);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> a.type == 4);
        assertEquals(4, b.type);
        Handset.run(() -> {
            a.type = 3;
            game.energy = 100;
        });
        Handset.tapUntil(Handset.STAR, () -> a.state == 5);
        assertEquals(70, game.energy);
    }
}
