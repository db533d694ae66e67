/*
 * Hosts the game on a full-screen canvas. The constructor builds a BlockBlastCanvas, links it back
 * through host, and has a RepaintTask call repaint every 30 ms, so paint runs all the time. paint
 * clears the clip to black and then shows either the paused message or the game's own drawing. Key
 * events are turned into codes for the game. hideNotify sets the paused state, which only '*'
 * clears.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas
{

    public GameCanvas(Display display)
    {
        paused = false;
        setFullScreenMode(true);
        this.display = display;
        game = new BlockBlastCanvas();
        game.host = this;
        timer = new Timer();
        repaintTask = new RepaintTask(this);
        // Starts at once and repeats every 30 ms for as long as the timer runs.
        timer.schedule(repaintTask, 0L, 30L);
        // Read once and used only to centre the paused message.
        width = getWidth();
        height = getHeight();
        running = true;
        music = new MusicManager();
    }

    protected final void paint(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setColor(0);
        // Only the clip area is cleared, and this happens before either branch draws.
        g.fillRect(clipX, clipY, clipWidth, clipHeight);
        if(paused)
        {
            g.setColor(0xffffff);
            g.drawString("按*键继续游戏", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        } else
        {
            game.paint(g);
        }
    }

    public final void keyPressed(int keyCode)
    {
        if(paused)
        {
            // '*' is the only key that leaves the paused screen; music resumes only when sound is
            // on.
            if(keyCode == KEY_STAR)
            {
                paused = false;
                if(game.soundOn == 1)
                    music.playTrack(1);
            }
            return;
        }
        // Codes -7 and -6 reach the game as 120 and 121. keyReleased maps them the same way, so
        // each release matches its press.
        if(keyCode == -7)
        {
            game.setKeyDown(120);
            return;
        }
        if(keyCode == -6)
        {
            game.setKeyDown(121);
            return;
        }
        // A game action is tried before the raw code. A positive raw code is passed on only when
        // it maps to no action, and a negative one with no action is dropped.
        if(getGameAction(keyCode) != 0)
        {
            game.setKeyDown(getGameAction(keyCode));
            return;
        }
        if(keyCode > 0)
            game.setKeyDown(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        if(paused)
            return;
        // Every release outside the paused state resets the game's shared tick counter.
        BlockBlastCanvas.globalTick = 0;
        if(keyCode == -7)
        {
            game.setKeyUp(120);
            return;
        }
        if(keyCode == -6)
        {
            game.setKeyUp(121);
            return;
        }
        // Unlike keyPressed, release sends '*' and '#' as raw codes before any game-action lookup.
        if(keyCode == KEY_STAR)
        {
            game.setKeyUp(KEY_STAR);
            return;
        }
        if(keyCode == KEY_POUND)
        {
            game.setKeyUp(KEY_POUND);
            return;
        }
        if(getGameAction(keyCode) != 0)
        {
            game.setKeyUp(getGameAction(keyCode));
            return;
        }
        if(keyCode > 0)
            game.setKeyUp(keyCode);
    }

    public final boolean isRunning()
    {
        return running;
    }

    public final void activate()
    {
        running = true;
        repaint();
    }

    public final void deactivate()
    {
        // Acts only when running: it clears the flag and makes this canvas the current screen.
        if(running)
        {
            running = false;
            display.setCurrent(this);
        }
    }

    protected final void hideNotify()
    {
        paused = true;
        music.stop(99);
        // Only on screen state 8 is the game itself paused and its key states cleared.
        if(game.screenState == 8)
        {
            game.paused = true;
            game.clearKeyStates();
        }
    }

    GameMIDlet midlet;
    Display display;
    public BlockBlastCanvas game;
    Timer timer;
    public RepaintTask repaintTask;
    boolean paused;
    int width;
    int height;
    boolean running;
    public MusicManager music;
}
