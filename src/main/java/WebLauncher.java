/*
 * Asks the platform to open a fixed address for its owning MIDlet. Both methods make the same
 * request, and each prints the stack trace if no handler for the address exists.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class WebLauncher
{

    public WebLauncher(MIDlet owner)
    {
        url = "http://portal.example/gamecms/go/jpgd";
        midlet = owner;
    }

    final void openPage()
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
