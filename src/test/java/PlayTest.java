import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayTest {
    @Test
    public void cursorMovesSwapsMergesAndSpendsEnergyOnASkill() {
        Handset.toMenu();
        BlockBlastCanvas game = Handset.game;
        Handset.playChallenge();
        int x = game.boardX, y = game.boardY;
        Handset.hold(Handset.right, () -> game.boardX == x + 24);
        Handset.hold(Handset.down, () -> game.boardY == y + 24);
        Handset.hold(Handset.up, () -> game.boardY == y);
        Handset.hold(Handset.left, () -> game.boardX == x);
        CellLayout a = game.cells[game.cursorCellA], b = game.cells[game.cursorCellB];
        Handset.run(() -> {
            a.scrollOffset = 1;
            b.scrollOffset = 2;
        });
        Handset.hold(Handset.fire, () -> a.scrollOffset == 2);
        assertEquals(1, b.scrollOffset);
        Handset.tapUntil(Handset.RIGHT_SOFT, () -> a.scrollOffset == 4);
        assertEquals(4, b.scrollOffset);
        Handset.run(() -> {
            a.scrollOffset = 3;
            game.energy = 100;
        });
        Handset.tapUntil(Handset.STAR, () -> a.selectedIndex == 5);
        assertEquals(70, game.energy);
    }
}
