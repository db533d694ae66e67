public final class CellLayout
{

    public CellLayout()
    {
    }

    // Places the cell on a six-column grid of 24-pixel cells; cell 0 gets a fixed position
    public final void layoutCell(int i)
    {
        // Resets animation state so a reused cell starts clean.
        frame = 0;
        timer = 0;
        type = 0;
        if(i == 0)
        {
            // With i fixed at 0 this is always x = -144, y = 24. Otherwise cell 7 gives x = 168 -
            // 144 = 24, y = 24.
            x = i * 24 - 144;
            y = 24;
        } else
        {
            x = i * 24 - (i / 6) * 144;
            y = (i / 6) * 24;
        }
    }

    int type;
    int frame;
    int offsetX;
    int offsetY;
    int timer;
    int x;
    int y;
}
