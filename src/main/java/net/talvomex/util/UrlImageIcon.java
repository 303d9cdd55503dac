package net.talvomex.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.ImageIcon;

/**
 * This class encapsulates a java.swing.ImageIcon that remembers the URL it was
 * constructed with. Many times it is important to know the URL used to create
 * the image just as it is for other resources like HTML.
 */
public class UrlImageIcon extends ImageIcon
{

   /**
    * This is what we remember.
    */
   private URL url;

   /**
    * @return URL
    */
   public URL getUrl()
   {
      return url;
   }

   /**
    * Construct the ImageIcon with these args. Remember the URL.
    * 
    * @param url
    */
   public UrlImageIcon(URL url)
   {
      super(url);
      this.url = url;
   }

   /**
    * Save the contents of this image to the specified location
    * 
    * @param outFilePath
    *           the path including the desired file name
    */
   public void saveToFile(String outFilePath)
   {
      File fileTarget = new File(outFilePath);
      // An existing target is left untouched, and the method returns without any error.
      if (fileTarget.exists())
      {
         // File already exists, don't mess with it.
         return;
      }

      // Copy the image file from the filesystem or out of its jar
      try
      {
         String sourcePath = url.toString();

         // From filesystem?
         if (sourcePath.startsWith("file:/"))
         {
            // Cutting "file:/" leaves, for example, "C:/img/a.png" on Windows. On Unix the leading
            // slash is lost, so the path becomes relative. Percent escapes in this path are not
            // decoded.
            sourcePath = sourcePath.substring("file:/".length());

            // Straight file copy
            FileUtil.copyFile(new File(sourcePath), new File(outFilePath),
               true, false);
         }
         else if (sourcePath.startsWith("jar:file:/"))
         {
            // From a Jar, strip off "jar:file:/", before "!" is path to jar
            sourcePath = sourcePath.substring("jar:file:/".length());

            // Need to locate the "!"
            int seperatorIndex = sourcePath.indexOf("!");

            // For "jar:file:/C:/x.jar!/img/a.png" the jar path is "C:/x.jar". The index then moves
            // past both '!' and '/', leaving "img/a.png". If there is no '!', indexOf gives -1 and
            // substring throws.
            String jarPath = sourcePath.substring(0, seperatorIndex++);

            // Point past the "!/"
            seperatorIndex++;

            // Image path inside jar follows "!/"
            String imagePath = sourcePath.substring(seperatorIndex);

            FileUtil.extractFileFromJar(URLDecoder.decode(jarPath, "UTF-8"),
               URLDecoder.decode(imagePath, "UTF-8"),
               URLDecoder.decode(outFilePath, "UTF-8"));
         }
      }
      catch (IOException e)
      {
         // Copy failures are only printed; callers get no signal. URLs that are neither file nor
         // jar are silently ignored.
         e.printStackTrace();
      }

   }

   /**
    * Compute and return the image's filename: just the filename part of the
    * URL.
    * 
    * @return String
    */
   public String getImageFilename()
   {
      String imageFilename = url.toString();
      // For ".../icons/a.png" this gives "a.png". If there is no '/', lastIndexOf gives -1 and the
      // whole URL is returned.
      imageFilename = imageFilename.substring(imageFilename.lastIndexOf('/') + 1);
      return imageFilename;
   }

}
