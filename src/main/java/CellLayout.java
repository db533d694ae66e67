public final class CellLayout
{

    public CellLayout()
    {
    }

    // Places the cell on a six-column grid of 24-pixel cells
    public final void layoutCell(int i)
    {
        // Resets animation state so a reused cell starts clean.
        frame = 0;
        timer = 0;
        type = 0;
        // Cell 7 gives x = 168 - 144 = 24, y = 24.
        offsetX = i * 24 - (i / 6) * 144;
        offsetY = (i / 6) * 24;
    }

    int type;
    int frame;
    int offsetX;
    int offsetY;
    int timer;
    int state;
    int vacated;
}
