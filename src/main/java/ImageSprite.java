import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
{

    public ImageSprite(String s)
    {
        try
        {
            image = Image.createImage(s);
            // Loads the resource a second time and discards the result.
            Image.createImage(s);
        }
        catch(IOException ex)
        {
            System.out.println(s);
        }
    }

    public final void draw(int i, int j, Graphics g)
    {
        // Anchor 20 is TOP|LEFT, so (i, j) is the image's top-left corner.
        g.drawImage(image, i, j, 20);
    }

    public Image image;
}
