import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class WebLauncher
{

    public WebLauncher(MIDlet game)
    {
        url = "http://portal.example/gamecms/go/jpgd";
        midlet = game;
    }

    /**
     * platformRequest hands the URL to the platform; if no handler exists the exception is only
     * printed.
     */
    final void openPage()
    {
        try
        {
            midlet.platformRequest(url);
        }
        catch(ConnectionNotFoundException ex1)
        {
            ex1.printStackTrace();
        }
    }

    final void reopenPage()
    {
        try
        {
            midlet.platformRequest(url);
        }
        catch(ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }

    MIDlet midlet;
    String url;
}
