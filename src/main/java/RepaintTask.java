/*
 * Timer task that repaints its canvas each time the timer runs it.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask
{

    public RepaintTask(Canvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        canvas.repaint();
    }

    Canvas canvas;
}
