import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask
{

    public RepaintTask(Canvas canvas1)
    {
        canvas = canvas1;
    }

    public final void run()
    {
        canvas.repaint();
    }

    Canvas canvas;
}
