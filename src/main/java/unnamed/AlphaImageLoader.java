/*
 * Builds a translucent image from two resources: the first supplies every pixel's RGB, and the
 * lowest byte of the same pixel in the second supplies its alpha. Any failure, including a second
 * image smaller than the first, is printed and null is returned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class AlphaImageLoader extends MenuController
{

  public AlphaImageLoader()
  {
  }

  public static Image loadAlphaImage(String getAlphaFileFunc, String GetFile)
  {
    Image ima = null;
    try
    {
      Image im1 = Image.createImage(getAlphaFileFunc);
      int w = im1.getWidth();
      int h = im1.getHeight();
      int argb1[] = new int[w * h];
      im1.getRGB(argb1, 0, w, 0, 0, w, h);
      Image image1 = Image.createImage(GetFile);
      int d3[] = new int[w * h];
      image1.getRGB(d3, 0, w, 0, 0, w, h);
      for(int i = 0; i < argb1.length; i++)
      {
        // For example, 0x123456 over 0x000080 gives 0x80123456.
        argb1[i] = argb1[i] & 0xffffff | (d3[i] & 0xff) << 24;
      }

      ima = Image.createRGBImage(argb1, w, h, true);
    } catch(Exception e)
    {
      e.printStackTrace();
    }
    return ima;
  }
}
