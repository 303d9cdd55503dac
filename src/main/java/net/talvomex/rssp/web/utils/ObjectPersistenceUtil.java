/*
 * Stores lists of rows for one HTTP session on disk by Java serialization. getInstance keeps one
 * instance per session as a session attribute; writeData and readData each take a per-type FIFO
 * read-write lock from that instance, so reads of one type can overlap while a write of that type
 * runs alone, and each serializes to or from a file in the web application's "/temp" directory
 * named by session id and type.
 */
package net.talvomex.rssp.web.utils;

import EDU.oswego.cs.dl.util.concurrent.FIFOReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ObjectPersistenceUtil {
    private static final Logger logCategory = Logger.getLogger(ObjectPersistenceUtil.class.getName());

    public static final String ANALYSIS_DATA = "analysis";

    public static final String ASSET_DATA = "asset";

    public static final String SENSOR_DATA = "sensor";

    private HashMap lockMap = new HashMap();

    private ObjectPersistenceUtil() {
        // intentionally left blank
    }

    /**
     * The instance is created lazily on first use and stored under "objectPersistenceUtil", so
     * later calls in the same session share its locks.
     */
    public static ObjectPersistenceUtil getInstance(HttpSession session) {
        ObjectPersistenceUtil instance = (ObjectPersistenceUtil) session
                .getAttribute("objectPersistenceUtil");
        if (instance == null) {
            instance = new ObjectPersistenceUtil();
            session.setAttribute("objectPersistenceUtil", instance);
        }
        return instance;
    }

    /**
     * Each data type gets its own lock, created on first request and reused afterwards, so acquire
     * and release reach the same lock object.
     */
    private ReadWriteLock getLock(String dataType) {
        FIFOReadWriteLock lock = (FIFOReadWriteLock) lockMap
                .get(dataType);
        if (lock == null) {
            lock = new FIFOReadWriteLock();
            lockMap.put(dataType, lock);
        }
        return lock;
    }

    public void writeData(ArrayList data, HttpSession session,
            String dataType) throws IOException, InterruptedException {
        // The lock is acquired before the try, so an interrupted acquire throws without a release
        // of a lock never held.
        getLock(dataType).writeLock().acquire();
        try {
            File file = getDataFile(session, dataType);
            long time = System.currentTimeMillis();
            ObjectOutputStream outputStream = new ObjectOutputStream(
                    new FileOutputStream(file));
            outputStream.writeObject(data);
            outputStream.close();
            logCategory.debug("Serialization of " + dataType
                    + " data took " + (System.currentTimeMillis() - time)
                    + " milliseconds for " + data.size() + " rows");
        } finally {
            getLock(dataType).writeLock().release();
        }
    }

    public ArrayList readData(HttpSession session, String dataType)
            throws IOException, ClassNotFoundException, InterruptedException {
        getLock(dataType).readLock().acquire();
        try {
            File file = getDataFile(session, dataType);
            long time = System.currentTimeMillis();
            ObjectInputStream inputStream = new ObjectInputStream(
                    new FileInputStream(file));
            // The file is created empty by getDataFile if missing, so reading a type never written
            // fails with an IOException rather than returning an empty list.
            ArrayList data = (ArrayList) inputStream.readObject();
            inputStream.close();
            logCategory.debug("Deserialization of " + dataType + " data took "
                    + (System.currentTimeMillis() - time) + " milliseconds for "
                    + data.size() + " rows");
            return data;
        } finally {
            getLock(dataType).readLock().release();
        }
    }

    /**
     * mkdir and createNewFile leave an existing directory or file untouched, so repeated calls
     * reuse the same file.
     */
    private File getDataFile(HttpSession session, String dataType)
            throws IOException {
        File file = new File(session.getServletContext().getRealPath("/temp"));
        file.mkdir();
        file = new File(file, session.getId()
                + getFileExtension(dataType));
        file.createNewFile();
        return file;
    }

    /**
     * Example: session id "ABC" with ASSET_DATA gives "ABC.asset.data"; any other type throws
     * IllegalArgumentException inside the locked block, which still releases the lock.
     */
    private String getFileExtension(String dataType) {
        if (dataType.equals(ANALYSIS_DATA)) {
            return ".analysis.data";
        } else if (dataType.equals(ASSET_DATA)) {
            return ".asset.data";
        } else if (dataType.equals(SENSOR_DATA)) {
            return ".sensor.data";
        } else {
            throw new IllegalArgumentException("Invalid dataType");
        }
    }
}
