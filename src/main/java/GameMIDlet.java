/*
 * Entry point for the game. The constructor gets the display, builds the GameCanvas, links it back
 * to this MIDlet and shows it. startApp calls deactivate and pauseApp calls activate on the
 * canvas. commandAction compares the command by identity. Pause toggles the canvas according to
 * isRunning, help activates it, and exit destroys the MIDlet. The two sound commands set the
 * game's soundOn flag to 1 or 0 and swap themselves on the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
    implements CommandListener
{
    /**
     * The last argument is priority, lower meaning more prominent.
     */
    private Command exitCommand = new Command("退出", Command.EXIT, 99);
    private Command pauseCommand = new Command("停止/继续", Command.SCREEN, 1);
    private Command soundOnCommand = new Command("声音：开", Command.SCREEN, 1);
    private Command soundOffCommand = new Command("声音: 关", Command.SCREEN, 1);
    private Command helpCommand = new Command("帮助", Command.HELP, 2);
    private Command aboutCommand = new Command("关于", Command.HELP, 30);
    GameCanvas gameCanvas;
    Display display;

    public GameMIDlet()
    {
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(display);
        // Gives the canvas access to this MIDlet.
        gameCanvas.midlet = this;
        display.setCurrent(gameCanvas);
    }

    public final void startApp()
    {
        gameCanvas.deactivate();
    }

    public final void pauseApp()
    {
        gameCanvas.activate();
    }

    public final void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Commands are matched by reference, so only these field instances are recognised.
        if(command == pauseCommand)
        {
            if(gameCanvas.isRunning())
            {
                gameCanvas.deactivate();
                return;
            } else
            {
                gameCanvas.activate();
                return;
            }
        }
        if(command == helpCommand)
        {
            gameCanvas.activate();
            return;
        }
        if(command == exitCommand)
        {
            destroyApp(false);
            notifyDestroyed();
            return;
        }
        if(command == aboutCommand)
            return;
        if(command == soundOnCommand)
        {
            // Swaps in the opposite command, so one sound command is attached at a time.
            gameCanvas.game.soundOn = 1;
            gameCanvas.removeCommand(soundOnCommand);
            gameCanvas.addCommand(soundOffCommand);
            return;
        }
        if(command == soundOffCommand)
        {
            gameCanvas.game.soundOn = 0;
            gameCanvas.removeCommand(soundOffCommand);
            gameCanvas.addCommand(soundOnCommand);
        }
    }
}
