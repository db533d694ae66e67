import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class HelpText
{

    // Reads the whole text and keeps it line by line; CLDC has no BufferedReader.
    public HelpText(InputStream in, String encoding) throws IOException
    {
        // CLDC readers give one char per read, so the text is assembled by hand.
        InputStreamReader reader = new InputStreamReader(in, encoding);
        StringBuffer line = new StringBuffer();
        int c;
        while((c = reader.read()) != -1)
        {
            // '\n' ends a line and '\r' is dropped, so CRLF and LF files give the same lines; a
            // blank line is kept as "".
            if(c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            } else
            if(c != '\r')
                line.append((char)c);
        }
        // Keeps a final line with no newline; a trailing newline adds no empty line.
        if(line.length() > 0)
            lines.addElement(line.toString());
        reader.close();
    }

    // Past the last line this throws ArrayIndexOutOfBoundsException.
    public final String getLine(int index)
    {
        return (String)lines.elementAt(index);
    }

    /**
     * Lines are numbered from 0 in file order.
     */
    Vector lines = new Vector();
}
