import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
{

    public HelpScreen()
    {
        try
        {
            // If Help.txt is missing or unreadable, helpText stays null and every line draw fails
            // inside drawHelpPage's catch.
            helpText = new HelpText(getClass().getResourceAsStream("/Help.txt"), "UTF8");
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    public final void drawHelpPage(Graphics g, int page)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x630e00);
        g.fillRect(0xd4, 28, 15, 221);
        g.setColor(0x7e6743);
        g.fillRect(213, 29, 12, 219);
        g.setColor(0x630e00);
        // Scrollbar thumb: a page is drawn at 29 + 32*page, so page 2 starts at y = 93.
        g.fillRect(213, 29 + page * 32, 12, 31);
        try
        {
            // Shows 12 lines per page at 20-pixel spacing; a page begins at line 12*page. A failing
            // line stops the remaining lines.
            for(int line = 0; line < 12; line++)
            {
                g.setColor(0xffffff);
                g.drawString(helpText.getLine(page * 12 + line), 47, 30 + line * 20, Graphics.TOP | Graphics.LEFT);
            }

            return;
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    HelpText helpText;
}
