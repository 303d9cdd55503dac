/*
 * Describes a database file by its full name, file name and directory, plus an optional backup
 * file, mapped and destination paths, and size and free counts. setFullName keeps the three names
 * consistent: it turns forward slashes into the platform separator, then derives fileName and path
 * from the result through Utils. A null or empty full name is stored as given and leaves the other
 * two untouched. The path-and-filename constructor goes the other way, joining them with
 * File.separator without normalising slashes.
 */
package net.talvomex.rssp.migration;

import java.io.File;

import net.talvomex.util.StringUtil;

public class DBFile {
   private String fullName;

   private String fileName;

   private String path;

   private DBFile backupFile;
   
   private int size;

   private int free;   

   private String mappedPath;

   private String strDestinationPath;
   private String strDestinationMappedPath;

   public void setBackupFilename( String filename )
   {
      // The backup name goes through setFullName, so its slashes are normalised and its file name
      // and path are derived the same way.
      backupFile = new DBFile( filename );
   }

   public DBFile getBackupFile()
   {
      return backupFile;
   }

   public String getFullName()
   {
      return fullName;
   }

   public String getFileName()
   {
      return fileName;
   }

   public String getPath()
   {
      return path;
   }

   public DBFile()
   {

   }

   public DBFile(String fullname, int size, int free)
   {
      setFullName(fullname);
      setSize(size);
      setFree(free);
   }
   
   public DBFile( String path, String filename )
   {
      setPath( path );
      setFileName( filename );
      // Example: path "D:/db" and filename "a.mdf" on Windows give "D:/db\a.mdf"; slashes already
      // in path are kept here.
      fullName = path + File.separator + filename;
   }

   public DBFile( String fullName )
   {
      setFullName( fullName );
   }

   public void setFullName( String fullName )
   {
      this.fullName = fullName;
      if ( !StringUtil.isNullOrEmpty( fullName ) )
      {
         // E.g. "C:/data/x.mdf" becomes "C:\data\x.mdf" where the separator is a backslash; where
         // the separator is "/", the replace changes nothing.
         if ( this.fullName.contains( "/" ) )
         {
            this.fullName = fullName.replace( "/", File.separator );
         }
         setFileName( Utils.getFilenameOnly( this.fullName ) );
         setPath( Utils.getPath( this.fullName ) );
      }

   }

   public void setFileName( String fileName )
   {
      this.fileName = fileName;
   }

   public void setPath( String path )
   {
      this.path = path;
   }

   public void setMappedPath( String mapDrive )
   {
      mappedPath = mapDrive;
   }

   public String getMappedPath()
   {
      return mappedPath;
   }

   public String getDestiniationPath()
   {
      return strDestinationPath;
   }

   public void setDestinationPath( String path )
   {
      strDestinationPath = path;
   }

   public String getDestinationMappedPath()
   {
      return strDestinationMappedPath;
   }

   public void setDestinationMappedPath( String path )
   {
      strDestinationMappedPath = path;
   }
   
   public void setSize(int size) 
   {
      this.size = size;
   }

   public int getSize() 
   {
      return size;
   }

   public void setFree(int free) 
   {
      this.free = free;
   }   

   public int getFree() 
   {
      return free;
   }
}
