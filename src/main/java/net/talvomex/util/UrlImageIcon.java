package net.talvomex.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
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
            // Straight file copy
            FileUtil.copyFile(toFile(url), new File(outFilePath),
               true, false);
         }
         else if (sourcePath.startsWith("jar:file:/"))
         {
            // From a Jar, strip off "jar:", before "!" is the file URL of the jar
            sourcePath = sourcePath.substring("jar:".length());

            // Need to locate the "!"
            int seperatorIndex = sourcePath.indexOf("!");

            // For "jar:file:/C:/x.jar!/img/a.png" the jar URL is "file:/C:/x.jar". The index then moves
            // past both '!' and '/', leaving "img/a.png". If there is no '!', indexOf gives -1 and
            // substring throws.
            String jarPath = sourcePath.substring(0, seperatorIndex++);

            // Point past the "!/"
            seperatorIndex++;

            // Image path inside jar follows "!/"
            String imagePath = sourcePath.substring(seperatorIndex);

            FileUtil.extractFileFromJar(toFile(new URL(jarPath)).getPath(),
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
    * The platform file of a file URL, with percent escapes decoded. A URL made by File.toURL() is
    * not escaped (e.g. a space in "Program Files"), so its path is taken as it is.
    */
   private static File toFile(URL fileUrl)
   {
      try
      {
         return new File(fileUrl.toURI());
      }
      catch (URISyntaxException e)
      {
         return new File(fileUrl.getPath());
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
