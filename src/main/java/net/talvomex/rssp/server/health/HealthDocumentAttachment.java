/*
 * Unpacks a zip archive into an in-memory map from entry name to bytes, and serves lookups by
 * name. The zip can come from a file on disk, an open stream, or the base64-encoded "attachment"
 * child of a health document element. The file and element constructors both delegate to the
 * stream constructor, which drains and closes the stream. getFile fails with FileNotFoundException
 * for any name that is not in the archive.
 */
package net.talvomex.rssp.server.health;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.talvomex.rssp.utils.Base64;

import org.jdom.Element;

public class HealthDocumentAttachment {
    
    // Mapping from file name to file contents
    Map<String,byte[]> m_attachmentMap = new HashMap<String,byte[]>();
    
    public HealthDocumentAttachment() {
        
    }
    
    /**
     * The whole stream is read eagerly and is closed in every case. An IOException part-way
     * through is printed and leaves only the entries read so far in the map.
     */
    public HealthDocumentAttachment( ZipInputStream in ) {
        try {
            // Extract all the files contained in the attachment and retain in memmory for the time being
            extractFiles( in );

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    public HealthDocumentAttachment( Element healthDoc ) {
        // If the element has no "attachment" child in the element's own namespace, an empty zip is
        // used, which gives an empty map.
        this( parseAttachment( healthDoc.getChild("attachment", healthDoc.getNamespace() )));
    }
    
    public HealthDocumentAttachment( String filename ) throws FileNotFoundException {
        // A missing file throws here, before any extraction starts; read errors after that point
        // are caught and printed by the stream constructor.
        this( new ZipInputStream( new FileInputStream( filename )));
    }
    
    protected static ZipInputStream parseAttachment( Element attachmentElement ) {
        if ( attachmentElement == null ) {
            return new ZipInputStream( new ByteArrayInputStream( new byte[0] ));
        }
        else {
            // Parse the attachment zip data from the health check document
            byte [] attachmentBytes = Base64.base64ToByteArray( attachmentElement.getValue().trim() );
            // Whitespace around the element text is trimmed before decoding. The decoded bytes are
            // only checked as zip data when extractFiles walks them.
            return new ZipInputStream( new ByteArrayInputStream( attachmentBytes ));
        }
    }
    
    protected void extractFiles( ZipInputStream in ) throws IOException {
        // getNextEntry positions the stream at the start of each entry, and read returns -1 at
        // that entry's end, so the inner loop copies exactly one entry in 2048-byte chunks.
        // Directory entries end up as zero-length arrays.
        byte[] buffer = new byte[2048];
        ZipEntry ze = null;
        while ( ( ze = in.getNextEntry() ) != null ) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int readCount = 0;
            while ( (readCount = in.read( buffer ) ) > 0) {
                out.write( buffer, 0, readCount );
            }
            m_attachmentMap.put( ze.getName(), out.toByteArray() );
            in.closeEntry();
            out.close();
        }
    }
    
    /**
     * The stored array itself is returned, and an unknown name throws FileNotFoundException
     * instead of returning null.
     */
    public byte[] getFile( String filename ) throws FileNotFoundException {
        byte[] x = m_attachmentMap.get( filename );
        if (x == null) {
            throw new FileNotFoundException( filename );
        } else {
            return x;
        }
    }

    
    /**
     * This is a manual check: the third lookup names an entry expected to be absent, so it ends in
     * the catch block, which prints the FileNotFoundException.
     */
    public static void main(String [] args) {
        try {
            HealthDocumentAttachment attachment = new HealthDocumentAttachment( "c:\\temp\\Health Image\\payload.zip" );
            byte[] f1 = attachment.getFile( "testImage1.jpg" );
            System.out.println( "Extracted file 'testImage1.jpg' from attachment: " + f1.length + "byte(s) in length" );
            
            byte[] f2 = attachment.getFile( "testImage2.jpg" );
            System.out.println( "Extracted file 'testImage2.jpg' from attachment: " + f2.length + "byte(s) in length" );
            
            byte[] f3 = attachment.getFile( "missing.jpg" );
            System.out.println( "Extracted file 'missing.jpg' from attachment: " + f3.length + "byte(s) in length" );
            
        } catch (Exception e) {
            System.out.println( "Error: " + e );
        }
    }
    
    
    
}
