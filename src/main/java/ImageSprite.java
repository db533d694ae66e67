/*
 * Loads one image resource in the constructor and draws it with its top-left corner at the given
 * point. A failed load prints the path and leaves image null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
{

    public ImageSprite(String path)
    {
        try
        {
            image = Image.createImage(path);
        }
        catch(IOException ex)
        {
            System.out.println(path);
        }
    }

    public final void draw(int x, int y, Graphics g)
    {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public Image image;
}
