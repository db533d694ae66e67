/**
 * Plays background music through a single MidiPlayer and restarts tracks on its own clock.
 * playTrack(n) creates a player for that track's resource, starts it, records the track and its
 * length in seconds, and zeroes the clock; tracks 5 to 7 are set to play once. checkTrackEnd must
 * be polled often. A call made more than 1000 ms after the last tick adds one second, and once
 * playSeconds exceeds trackLength the current track is stopped and replayed, except track 1 while
 * screen is 8. Track 7 leaves currentTrack unchanged. stop ignores its argument.
 */
public final class MusicManager
{

    public MusicManager()
    {
        playSeconds = 0;
        player = new MidiPlayer("/music/title.mid", "audio/midi");
    }

    public final void stop(int track)
    {
        player.release();
    }

    public final void playTrack(int track)
    {
        try
        {
            switch(track)
            {
            case 1:
                player = new MidiPlayer("/music/title.mid", "audio/midi");
                player.start();
                currentTrack = 1;
                // trackLength is the track's length in seconds as counted by checkTrackEnd; once it
                // is exceeded the track is restarted.
                trackLength = 32;
                restartTrackClock();
                break;

            case 2:
                player = new MidiPlayer("/music/game.mid", "audio/midi");
                player.start();
                currentTrack = 2;
                trackLength = 86;
                restartTrackClock();
                break;

            case 3:
                player = new MidiPlayer("/music/game.mid", "audio/midi");
                player.start();
                currentTrack = 3;
                trackLength = 80;
                restartTrackClock();
                break;

            case 4:
                player = new MidiPlayer("/music/game.mid", "audio/midi");
                player.start();
                currentTrack = 4;
                trackLength = 83;
                restartTrackClock();
                break;

            case 5:
                player = new MidiPlayer("/music/lose.MID", "audio/midi");
                player.setLoopCount(1);
                player.start();
                currentTrack = 5;
                trackLength = 99;
                restartTrackClock();
                break;

            case 6:
                player = new MidiPlayer("/music/WIN.MID", "audio/midi");
                player.setLoopCount(1);
                player.start();
                currentTrack = 6;
                trackLength = 99;
                restartTrackClock();
                break;

            case 7:
                player = new MidiPlayer("/music/WIN.MID", "audio/midi");
                player.setLoopCount(1);
                player.start();
                trackLength = 99;
                restartTrackClock();
                break;
            }
        }
        catch(Exception e)
        {
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa");
        }
    }

    public final void restartTrackClock()
    {
        lastTickTime = System.currentTimeMillis();
        playSeconds = 0;
    }

    public final void checkTrackEnd(int screen)
    {
        if(System.currentTimeMillis() - lastTickTime > 1000L)
        {
            playSeconds++;
            lastTickTime = System.currentTimeMillis();
        }
        if(playSeconds > trackLength)
            if(screen == 8 && currentTrack == 1)
                return;
            else
                try
                {
                    stop(99);
                    playTrack(currentTrack);
                }
                catch(Exception e)
                {
                    System.out.println("bbbbbbbbbbbbbbbbbbb");
                }
    }

    MidiPlayer player;
    byte currentTrack;
    byte trackLength;
    long lastTickTime;
    int playSeconds;
}
