/*
 * Compares two maps of entries for a source and a target folder, sorts each key into inserts,
 * replaces, deletes or matches, then copies or removes entries through the two FolderSyncTool
 * objects. syncFolders drives the run: it stores the Swing component, classifies keys, publishes
 * counts as client properties, runs putInserts, putReplaces and putDeletes in that order, then
 * records timing and calls putProgressFinished. Progress state lives in the component's client
 * properties under the string constants, and INDEX carries one running count across all three put
 * methods. Totals from the setDatabase* setters and dbTimeElapsed are added into the finished
 * summary.
 */
package net.talvomex.rssp.utils.foldersync;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JComponent;

import net.talvomex.rssp.config.Property;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.consoleupdate.UpdateUtils;

// =============================================================================
    public
        class FolderSyncToolPair
    // =============================================================================
    {
        /**
         * Keys for the per-category counts that syncFolders publishes after classifying entries
         * and that the progress methods read back.
         */
        public static final String FROMS           = "from.size";
        public static final String TOS             = "to.size";
        public static final String INSERTS         = "insert.size";
        public static final String REPLACES        = "replace.size";
        public static final String DELETES         = "delete.size";
        public static final String MATCHES         = "match.size";
        public static final String ERRORS          = "error.size";
        /**
         * Keys for the entry being processed: its running index, relative path, byte size and
         * bytes copied so far.
         */
        public static final String INDEX           = "file.index";
        public static final String NAME            = "file.name";
        public static final String SIZE            = "file.size";
        public static final String POS             = "file.pos";
        /**
         * Set at the end of syncFolders from the timing and byte counters, then combined with the
         * database totals in putProgressFinished.
         */
        public static final String ELAPSED         = "sync.elapsed";
        public static final String BYTES           = "sync.bytes";
        public static final String RATE            = "sync.rate";
        /**
         * Output properties for display: percent done, detail text, summary text and the error
         * list.
         */
        public static final String PERCENT         = "sync.progress.percent";
        public static final String TEXT            = "sync.progress.text";
        public static final String SUMMARY         = "sync.progress.summary";
        public static final String ERROR           = "sync.progress.error";
    //  =========================================================================
        protected FolderSyncTool    folderToolFrom;
        protected FolderSyncTool    folderToolTo;
    //  =========================================================================
        protected Date              dateSyncBegin;
        protected Date              dateSyncEnd;
        /**
         * Sum of copied file lengths, reset to zero at the start of each syncFolders call.
         */
        protected long              countSyncBytes;
        /**
         * Relative paths whose attributes could not be read; created fresh by syncFolders, which
         * must run before putInserts uses it.
         */
        protected List              listErrors;
        /**
         * Totals from outside this class, added into the finished counts and rates.
         */
        protected long              dbFileSize      = 0;
        protected int               dbFileCount     = 0;
        protected long              dbElapsedTime   = 0;
    //  =========================================================================
        protected JComponent        component;
    //  =========================================================================
        protected static final int  MAX_PATH_LENGTH = 40;

    // -------------------------------------------------------------------------
        protected long
            getMillisecondsElapsed()
    // -------------------------------------------------------------------------
        {
            // Without both dates the elapsed time is zero, which also makes both rate methods
            // return zero.
            if ((dateSyncBegin != null) && (dateSyncEnd != null))
                return dateSyncEnd.getTime() - dateSyncBegin.getTime();
            else
                return 0;
        }

    // -------------------------------------------------------------------------
        public void 
            dbTimeElapsed()
    // -------------------------------------------------------------------------
        {
            // Accumulates rather than replaces: two windows of 3000 ms and 2000 ms leave 5000 ms.
            dbElapsedTime += getMillisecondsElapsed();
        }

    // -------------------------------------------------------------------------
        protected long
            getDBRateTransferred(long elapsed, long dbSize)
    // -------------------------------------------------------------------------
        {
          long rate = 0;

           // Integer bytes per millisecond: 512000 bytes over 1000 ms gives 512; zero elapsed
           // gives 0 instead of a division by zero.
           if (elapsed > 0) rate = dbSize / elapsed;

           return rate;
        }

    // -------------------------------------------------------------------------
        protected long
            getBytesTransferred()
    // -------------------------------------------------------------------------
        {   
            return countSyncBytes;
        }

    // -------------------------------------------------------------------------
        protected long
            getRateTransferred()
    // -------------------------------------------------------------------------
        {
          long rate = 0;
          long elapsed = getMillisecondsElapsed();

           // Same calculation as getDBRateTransferred, using this run's bytes and window.
           if (elapsed > 0) rate = getBytesTransferred() / elapsed;

           return rate;
        }

    // -------------------------------------------------------------------------
        protected Object
            getClientProperty(Object key)
    // -------------------------------------------------------------------------
        {
            Object objectValue = null;

            // Returns null when no component has been attached yet.
            if (component != null) objectValue = component.getClientProperty(key);

            return objectValue;
        }

    // -------------------------------------------------------------------------
        protected void
            putClientProperty(Object key, Object value)
    // -------------------------------------------------------------------------
        {
            // With no component the value is dropped.
            if (component != null) component.putClientProperty(key, value);
        }

	// -------------------------------------------------------------------------
        protected static Date dateLastProgress = new Date();
        protected static final long UPDATE_INTERVAL = 500L;

        protected void
            putProgress(boolean putFileProgress)
    // -------------------------------------------------------------------------
        {
            if (component != null)
            {
				Date dateNow = new Date();
				// Calls within 500 ms of the last accepted update return without changes, so an
				// update at the end of a file may never be shown.
				if ((dateNow.getTime() - dateLastProgress.getTime()) < UPDATE_INTERVAL) return;
				dateLastProgress = dateNow;
	
                // Assumes syncFolders has already stored these counts and INDEX.
                Integer inserts  = (Integer)component.getClientProperty(INSERTS);
                Integer replaces = (Integer)component.getClientProperty(REPLACES);
                Integer deletes  = (Integer)component.getClientProperty(DELETES);

                Integer index = (Integer)component.getClientProperty(INDEX);
                String  name  = (String) component.getClientProperty(NAME );

                // Total work is the enabled inserts, replaces and deletes; percent is
                // index*100/total, e.g. index 3 of 12 gives 25.
                Integer todos = new Integer(inserts.intValue() + replaces.intValue() + deletes.intValue());

                component.putClientProperty(PERCENT, new Integer(((index.intValue() * 100) / todos.intValue())));

				// A 50-character path becomes "..." followed by its last 40 characters.
				String nameTrunc = new String(name);
				if (nameTrunc.length() > MAX_PATH_LENGTH) 
					nameTrunc = "..." + nameTrunc.substring(nameTrunc.length() - MAX_PATH_LENGTH);

                String strBase     = I18n.getInstance().getI18n("FolderSyncToolPair.ProgressBase");

                String strSummary  = I18n.getInstance().getI18n("FolderSyncToolPair.ProgressSummary");
                String strExtended = I18n.getInstance().getI18n("FolderSyncToolPair.ProgressExtended");

                // The detail text carries index, total and path; the summary drops the path.
                String progressText    = MessageFormat.format(strBase,    new Object[]{index, todos, nameTrunc});
                String progressSummary = MessageFormat.format(strSummary, new Object[]{index, todos         });

                if (putFileProgress)
                {
                    Long size = (Long)component.getClientProperty(SIZE);
                    Long pos  = (Long)component.getClientProperty(POS );

                    // Size and position are shown in KB by integer division, e.g. 153600 bytes
                    // becomes 150.
                    size = new Long(size.longValue() / 1024);
                    pos  = new Long(pos.longValue () / 1024);

                    // The same size suffix is appended to both the detail and the summary text.
                    progressText    += MessageFormat.format(strExtended, new Object[]{pos,size});
                    progressSummary += MessageFormat.format(strExtended, new Object[]{pos,size});                                        
                }

                component.putClientProperty(TEXT   , progressText   );
                component.putClientProperty(SUMMARY, progressSummary);
            };
        }

    // -------------------------------------------------------------------------
        protected void
            putProgressStarted(Map mapFrom, Map mapTo)
    // -------------------------------------------------------------------------
        {
            if (component != null)
            {
                // Counts source entries, or 0 when the source map is null.
                Integer fromEntries = new Integer(mapFrom == null ? 0 : mapFrom.size());

                String pattern = I18n.getInstance().getI18n("FolderSyncToolPair.ProgressStarted");

                component.putClientProperty(TEXT,    MessageFormat.format(pattern, new Object[]{fromEntries}));
                // Before any copying the summary is the same text as the detail.
                component.putClientProperty(SUMMARY, component.getClientProperty(TEXT));
            };
        }
        
        public void setDatabaseSize (long dbSize){ dbFileSize = dbSize; };
        public void setDatabaseInserts (int Count){ dbFileCount = Count; };
        /**
         * These two setters overwrite the window syncFolders uses, so calling dbTimeElapsed after
         * them adds that external window.
         */
        public void setDatabaseDateSyncBegin (Date startDate){ dateSyncBegin = startDate; };
        public void setDatabaseDateSyncEnd (Date endDate){ dateSyncEnd = endDate; }; 

    // -------------------------------------------------------------------------
        protected void
            putProgressFinished()
    // -------------------------------------------------------------------------
        {
            if (component != null)
            {
                // Reads the values syncFolders stored just before calling this method.
                Integer inserts  = (Integer)component.getClientProperty(INSERTS );
                Integer replaces = (Integer)component.getClientProperty(REPLACES);
                Integer deletes  = (Integer)component.getClientProperty(DELETES );
                Integer matches  = (Integer)component.getClientProperty(MATCHES );
                Integer errors   = (Integer)component.getClientProperty(ERRORS  );
                Long bytes       = (Long   )component.getClientProperty(BYTES   );
                Long elapsed     = (Long   )component.getClientProperty(ELAPSED );
                Long rate        = (Long   )component.getClientProperty(RATE    );

                // Database totals are folded into the inserted count, bytes and elapsed time.
                inserts += dbFileCount;
                bytes += dbFileSize;
                elapsed += dbElapsedTime;
                // The rate is worked out from the combined bytes and elapsed, so the displayed
                // rate is the overall throughput.
                rate = getDBRateTransferred(elapsed, bytes);

                // Percent drops back to 0 so the display shows no run in progress.
                component.putClientProperty(PERCENT, new Integer(0));                

                // Converts to KB, seconds and KB per second; a rate of 512 bytes per ms becomes
                // 512*1000/1024 = 500 KB/s.
                Long bytesK    = new Long(bytes   .longValue() / 1024);
                Long elapsedSec = new Long(elapsed .longValue() / 1000);
                Long rateKPSec = new Long((rate   .longValue() * 1000) / 1024);

                String pattern = I18n.getInstance().getI18n("FolderSyncToolPair.ProgressFinished");

                component.putClientProperty(TEXT,
                    MessageFormat.format(pattern,
                        new Object[]{inserts,replaces,deletes,matches,bytesK,elapsedSec,rateKPSec,errors})
				);
                component.putClientProperty(SUMMARY, component.getClientProperty(TEXT));
				// The error list itself is published, not just its size.
				component.putClientProperty(ERROR  , listErrors);
            }
        }

    // -------------------------------------------------------------------------
        public void
            syncFolders(JComponent component, Map mapFrom, Map mapTo, boolean putInserts, boolean putReplaces, boolean putDeletes)
            throws Exception
    // -------------------------------------------------------------------------
        {
            // Every client property helper and progress method works on this component.
            this       .component  = component;
            
            int counter = 1;
            // Total source keys, passed to the progress listener during classification.
            int total = mapFrom == null ? 0 : mapFrom.keySet().size();
            
            // The start message is published even when a map is null and the method then returns.
            putProgressStarted(mapFrom, mapTo);

            if ((mapFrom == null) || (mapTo == null)) return;

            // Timing begins only after the null check.
            dateSyncBegin = new Date();
            countSyncBytes = 0;
            listErrors = new ArrayList();

            List listInserts  = new ArrayList();
            List listReplaces = new ArrayList();
            List listDeletes  = new ArrayList();
            List listMatches  = new ArrayList();

            // Each source key found in the target is a match or a replace; a key missing from the
            // target is an insert.
            for (Iterator iterator = mapFrom.keySet().iterator(); iterator.hasNext(); ) {
                Object key = iterator.next();
                UpdateUtils.updateProgressListener(UpdateUtils.calculateProgress(1, total, counter), component);
                if (mapTo.containsKey(key))
                {
                    boolean isMatch = false;

                    Object valueFrom = mapFrom.get(key);
                    Object valueTo   = mapTo  .get(key);

                    // A null value on either side leaves isMatch false, so the key becomes a
                    // replace.
                    if ((valueFrom != null) && (valueTo != null))
                    {
                        if (valueFrom.equals(valueTo))
                            isMatch = true;
                        else
                        {
                            Property propertyFrom = new Property(valueFrom.toString());
                            Property propertyTo   = new Property(valueTo  .toString());

                            // entries match when their first two fields agree
                            if ((propertyFrom.size() >= 3) && (propertyTo.size() >= 3))
                            {
                                // Joins fields 0 and 1 with "::", so fields "a", "b", "c" give
                                // "a::b"; values with fewer than three fields are treated as
                                // replaces.
                                String crcFrom = propertyFrom.get(0) + "::" + propertyFrom.get(1);
                                String crcTo   = propertyTo  .get(0) + "::" + propertyTo  .get(1);

                                if (crcFrom.compareTo(crcTo) == 0) isMatch = true;
                            }
                        }
                    }
                        
                    if (isMatch)
                        listMatches .add(key);
                    else
                        listReplaces.add(key);

                    // Removes the key from the caller's target map, so after this loop only keys
                    // absent from the source remain there.
                    mapTo.remove(key);
                }
                else
                {
                    listInserts.add(key);
                };
            }

            // Every target key left after the first loop has no source entry and is queued for
            // deletion.
            for (Iterator iterator = mapTo.keySet().iterator(); iterator.hasNext(); ) {
                Object key = iterator.next();

                listDeletes.add(key);
            }

            // Clears output left over from a previous run before the new counts are published.
            putClientProperty(TEXT   , null);
            putClientProperty(SUMMARY, null);
			putClientProperty(ERROR  , null);

            // Disabled categories publish zero, so the percent total in putProgress covers only
            // work that will run.
            putClientProperty(INSERTS , new Integer(putInserts  ? listInserts .size() : 0));
            putClientProperty(REPLACES, new Integer(putReplaces ? listReplaces.size() : 0));
            putClientProperty(DELETES , new Integer(putDeletes  ? listDeletes .size() : 0));
            putClientProperty(MATCHES , new Integer(listMatches .size()));
			putClientProperty(ERRORS  , new Integer(0));
			
            // INDEX starts at zero and each put method advances it once per entry.
            putClientProperty(INDEX   , new Integer(0));

            // Order matters: INDEX keeps counting from inserts into replaces and deletes.
            if (putInserts ) putInserts (listInserts );
            if (putReplaces) putReplaces(listReplaces);
            if (putDeletes ) putDeletes (listDeletes );

            // The window covers classification as well as copying.
            dateSyncEnd    = new Date();

            putClientProperty(ELAPSED, new Long(getMillisecondsElapsed()));
            putClientProperty(BYTES, new Long(getBytesTransferred()));
            putClientProperty(RATE, new Long(getRateTransferred()));

            putProgressFinished();
        }

    // -------------------------------------------------------------------------
        protected void
            putInserts(List listInserts)
            throws Exception
    // -------------------------------------------------------------------------
        {
            // Continues from the stored index; if INDEX is absent it stays null and each entry
            // publishes null.
            Integer index = (Integer)getClientProperty(INDEX);
            
        	Iterator iterator = listInserts.iterator();
        	while (iterator.hasNext())
        	{
        		// Keys must be relative path strings for this cast.
        		String strPathRelative = (String)iterator.next();
        		
        		if (index != null) index = new Integer(index.intValue() + 1);
        		
                putClientProperty(INDEX, index);
        		
        		// A null attribute map is recorded as an error and skipped, so nothing is written
        		// for that path.
        		Map mapAttributes = folderToolFrom.getFileAttributes(strPathRelative);

			    if (mapAttributes == null)
			    {
			    	listErrors.add(strPathRelative);
                    putClientProperty(ERRORS , new Integer(listErrors.size()));
			    	continue;
			    };        		
        		
                // Attributes are written to the target for every entry; content is copied
                // afterwards only for plain files.
                folderToolTo  .putFileAttributes(strPathRelative, mapAttributes);

                // Only an exact Boolean.TRUE under "file.isFile" triggers copying content.
                Object isFile = mapAttributes.get("file.isFile");
                if (Boolean.TRUE.equals(isFile))
            	{
                    byte[] chunk;
                    long   lengthChunk;
                    long   pos = 0;

                    putClientProperty(NAME, strPathRelative);
                    putClientProperty(SIZE, mapAttributes.get("file.size"   ));
                    putClientProperty(POS , new Long(pos));

                    // Reports the file at position 0 before any chunk moves.
                    putProgress(true);

                    // a chunk shorter than a full block ends the file
                    do
                    {
                        // Neither chunk call names a path, so the loop relies on both tools
                        // keeping the file selected by the preceding attribute calls.
                        chunk       = folderToolFrom.getFileChunk();
                        lengthChunk = folderToolTo  .putFileChunk(chunk);

                        pos += lengthChunk;

                        putClientProperty(POS , new Long(pos));

                        putProgress(true);
                    }
                    while (lengthChunk >= 102400L);

                    // Counts the bytes the target reported writing, not the size from the
                    // attributes.
                    countSyncBytes += pos;
                    
                    // Cleared so the next entry's progress does not show this file's size.
                    putClientProperty(NAME, null);
                    putClientProperty(SIZE, null);
                    putClientProperty(POS , null);
            	};
        	}
        }

    // -------------------------------------------------------------------------
        protected void
            putReplaces(List listReplaces)
            throws Exception
    // -------------------------------------------------------------------------
        {
        	// A replace overwrites the target entry exactly as an insert creates it.
        	putInserts(listReplaces);
        }

    // -------------------------------------------------------------------------
        protected void
            putDeletes(List listDeletes)
    // -------------------------------------------------------------------------
        {
            // Continues the index left by putInserts and putReplaces.
            Integer index = (Integer)getClientProperty(INDEX);

            // Reversing means a list [a, a/b] deletes a/b before a.
            Stack stackDeletes = new Stack();

            // deletes run in reverse order
            for (Iterator iterator = listDeletes.iterator(); iterator.hasNext(); ) stackDeletes.push(iterator.next());

            while (!stackDeletes.isEmpty())
        	{
                if (index != null) index = new Integer(index.intValue() + 1);

                String strPathRelative = (String)stackDeletes.pop();

                putClientProperty(INDEX, index);
                putClientProperty(NAME, strPathRelative);

                // Deletes carry no size or position, so no KB suffix is added.
                putProgress(false);

			    // Passing null attributes is the deletion request to the target tool.
			    folderToolTo.putFileAttributes(strPathRelative, null);
            }
        }

    // -------------------------------------------------------------------------
        public
            FolderSyncToolPair(FolderSyncTool folderToolFrom, FolderSyncTool folderToolTo)
    // -------------------------------------------------------------------------
        {
            // No other setup; the component and run state are supplied later by syncFolders.
            this.folderToolFrom = folderToolFrom;
            this.folderToolTo   = folderToolTo  ;
        }
    }
