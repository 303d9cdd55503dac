/*
 * Turns one seed-config entry map into DAOs ready to add: a binary-data DAO holding the referenced
 * file's bytes, and a policy or response DAO holding the entry's metadata. DatabaseSeed adds the
 * binary DAO first and copies its ID into the other DAO.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.util.FileUtil;

/*
 * Builds the DAOs used to add seed records to the database.
 */
public class DatabaseSeedDbHelper {

    private DatabaseSeedDbHelper() {}

    /**
     * Passes a null name, so the DAO takes the name of the file referenced by the "file" key.
     */
    public static BinaryDataDAO createBinaryDataDAO(Map itemData) throws FileNotFoundException, IOException {
        return createBinaryDataDAO(itemData, null);
    }

    /**
     * Requires "file" to be a File and "binaryDataType" to be an Integer. Missing or unreadable
     * content surfaces as FileNotFoundException or IOException from the read.
     */
    public static BinaryDataDAO createBinaryDataDAO(Map itemData, String fileName)
                        throws FileNotFoundException, IOException {
        BinaryDataDAO dao = new BinaryDataDAO();
        File itemContent = (File)itemData.get("file");
        int binaryDataType = ((Integer)itemData.get("binaryDataType")).intValue();

        dao.setBinaryDataType(binaryDataType);

        // binary data of type 4 is stored without a file name
        if (binaryDataType != 4)
        {
            if (fileName != null) {
                dao.setFileName(fileName);
            } else {
                dao.setFileName(itemContent.getName());
            }
        }

        // The content is read for every type, including the type that gets no file name.
        dao.setContent(FileUtil.readFile(itemContent));
        return dao;
    }

    /**
     * "canned" must be present, because it is unboxed with intValue. The last-modified marker is
     * always the fixed string "Install".
     */
    public static LegacyPolicyDAO createPolicyDAO(Map policyData) {
        LegacyPolicyDAO dao = new LegacyPolicyDAO();
        dao.setName((String)policyData.get("name"));
        dao.setDescription((String)policyData.get("description"));
        dao.setRoleID((Integer)policyData.get("role"));
        dao.setCanned(((Integer)policyData.get("canned")).intValue());
        dao.setFormatVersion((String)policyData.get("version"));
        dao.setEditorKey((String)policyData.get("editorKey"));
        dao.setLastModifiedBy("Install");
        return dao;
    }

    /**
     * Reads the same keys as createPolicyDAO and applies the same "canned" requirement.
     */
    public static ResponseDAO createResponseDAO(Map responseData) {
        ResponseDAO dao = new ResponseDAO();
        dao.setName((String)responseData.get("name"));
        dao.setDescription((String)responseData.get("description"));
        dao.setRoleID((Integer)responseData.get("role"));
        dao.setCanned(((Integer)responseData.get("canned")).intValue());        
        dao.setFormatVersion((String)responseData.get("version"));
        dao.setEditorKey((String)responseData.get("editorKey"));
        dao.setLastModifiedBy("Install");
        return dao;
    }
}
