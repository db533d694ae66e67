/*
 * Wraps one Player built from a class resource. The constructor moves it to the prefetched state
 * from whatever state it starts in, then sets endless looping and full volume. start plays it and
 * ignores media errors, and release closes it. Any failure during construction is printed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{

    public MidiPlayer(String resName, String mediaType)
    {
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(resName), mediaType);
            if(player != null)
            {
                // Each path ends prefetched with endless looping.
                if(player.getState() == Player.UNREALIZED)
                {
                    // realize must come before prefetch, so the unrealized path runs both steps.
                    player.realize();
                    player.prefetch();
                    player.setLoopCount(-1);
                } else
                if(player.getState() == Player.REALIZED)
                {
                    player.prefetch();
                    player.setLoopCount(-1);
                } else
                if(player.getState() == Player.PREFETCHED)
                    player.setLoopCount(-1);
                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                // 100 is the top of VolumeControl's 0 to 100 scale.
                volumeControl.setLevel(100);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void setLoopCount(int count)
    {
        // -1 loops without end; MusicManager passes 1 so that a track plays once.
        player.setLoopCount(count);
    }

    public final void start()
    {
        try
        {
            player.start();
        }
        catch(MediaException e) { }
    }

    public final void release()
    {
        if(player != null)
        {
            // The reference is cleared only after close succeeds.
            if(player.getState() != Player.CLOSED)
                player.close();
            // Rechecking the state means a close that did not take effect keeps the reference.
            if(player.getState() == Player.CLOSED)
                player = null;
        }
    }

    Player player;
}
