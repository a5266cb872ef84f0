/*
 * Renders a MaxiCode component into an off-screen image at its preferred size by calling its paint
 * method, then writes that image to a file as GIF or JPEG. All of the work happens in the
 * constructor, which stores the outcome in result, and any exception during export yields false.
 */
package com.fenrevik.maxicode.encoder;

import com.fenrevik.maxicode.MaxiCode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class barCodeEncoder 
{
  MaxiCode bc;
  String sFormat;
  String sFile;

  /**
   * Set once by the constructor, and true only when the chosen export reported success.
   */
  public boolean result;

  public barCodeEncoder(MaxiCode bc, String sFormat, String sFile)
  {
    this.sFormat = sFormat;
    this.sFile = sFile;
    this.bc = bc;

    result = encode();
  }

  private boolean encode()
  {
    // Matching ignores case, so "gif" selects GIF, and any other name returns false without
    // touching the file.
    if (sFormat.toUpperCase().compareTo("GIF") == 0)
      return saveToGIF();
    else if (sFormat.toUpperCase().compareTo("JPEG") == 0)
      return saveToJPEG();
    else
      return false;
  }

  private boolean saveToGIF()
  {
    String ver = System.getProperty("java.version");

    // Image export needs Java 2D, so it is only attempted on Java 1.2 and later runtimes
    if (!ver.startsWith("1.0") && !ver.startsWith("1.1")) {
      try {
        int iWid = this.bc.getPreferredSize().width;
        int iHt = this.bc.getPreferredSize().height;

        // Type 13 is TYPE_BYTE_INDEXED, a palette image that suits GIF.
        BufferedImage bufferedImage = new BufferedImage(iWid, iHt, 13);
        Graphics2D graphics2D = bufferedImage.createGraphics();

        this.bc.paint(graphics2D);
        File file = new File(this.sFile);
        file.delete();

        return ImageIO.write(bufferedImage, "gif", file);
      }
      catch (Exception ex) {
        return false;
      }
    }
    return false;
  }

  private boolean saveToJPEG() {
    String ver = System.getProperty("java.version");
    if (!ver.startsWith("1.0") && !ver.startsWith("1.1")) {
      try {
        int iWid = this.bc.getPreferredSize().width;
        int iHt = this.bc.getPreferredSize().height;

        // Type 1 is TYPE_INT_RGB, which has no alpha channel.
        BufferedImage bimage = new BufferedImage(iWid, iHt, 1);

        Graphics2D graphics2D = bimage.createGraphics();
        this.bc.paint(graphics2D);
        File file = new File(this.sFile);
        file.delete();

        FileOutputStream os = new FileOutputStream(file);

        ImageIO.write(bimage, "jpg", os);
        os.close();
        return true;
      }
      catch (Exception ex) {
      }
    }
    return false;
  }
}
