public final class CellLayout
{

    public CellLayout()
    {
    }

    // Places the cell on a six-column grid of 24-pixel cells
    public final void layoutCell(int i)
    {
        // Resets animation state so a reused cell starts clean.
        total = 0;
        frameTick = 0;
        scrollOffset = 0;
        // Cell 7 gives x = 168 - 144 = 24, y = 24.
        offsetX = i * 24 - (i / 6) * 144;
        offsetY = (i / 6) * 24;
    }

    int scrollOffset;
    int total;
    int offsetX;
    int offsetY;
    int frameTick;
    int selectedIndex;
    int pageIndex;
}
