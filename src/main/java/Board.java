import javax.microedition.lcdui.Graphics;

/**
 * The opening prompt of the intro screen: asks whether to turn the sound on, with yes over the
 * left soft key and no over the right one.
 */
public final class Board
{

    public Board(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Paints the whole area black on every call, so nothing from an earlier frame shows through
     * the white text.
     */
    public final void draw(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        // Once answered, only the chosen setting is shown, centred; the soft key labels disappear.
        if(done)
        {
            g.drawString(soundOn ? "声音开" : "声音关", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.drawString("是否开启声音？", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        // The labels sit 5 pixels above the bottom corners, over the soft keys they name.
        g.drawString("是", 0, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", width, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // The player answered yes.
    public final void chooseSoundOn()
    {
        // This does not mark the prompt answered; answer() must follow.
        soundOn = true;
    }

    // The player answered; the intro may go on.
    public final void answer()
    {
        done = true;
    }

    // Puts the prompt back to unanswered.
    public final void reset()
    {
        done = false;
        // Both flags go back, so answering no after a reset reads as sound off.
        soundOn = false;
    }

    int width;
    int height;
    boolean soundOn;
    /**
     * Public because the intro code outside reads it; Handset.toMenu also waits on it.
     */
    public boolean done;
}
