/*
 * Lists the .properties files in one fixed directory and every .java file under a fixed root, then
 * prints each property key that never appears as a double-quoted string in those sources, along
 * with the files that define it. Both kinds of key go into static maps from key to the files it
 * was found in, plus totals that count every occurrence. main fills these by walking the directory
 * tree, then compares the key sets. No state is ever reset, so a second call to main in one JVM
 * adds to earlier results.
 */
package net.talvomex.rssp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Reports property keys that are not referenced as string literals in the source code.
 */
public class PropertyOptimizer
{
    /**
     * Each double-quote character opens or closes a candidate key, so the text between successive
     * pairs of quotes on a line becomes a string key.
     */
    private static final String trigger = "\"";
    private static File propertyDir =
        new File("C:/RSSP/Dev/Cerberus/console/src/net/talvomex/rssp/i18n");
    private static File rootDir = new File("C:/RSSP/Dev/Cerberus/console");
    /**
     * Holds the subdirectories found so far. main also uses it as its work queue, so it ends up
     * holding every directory below rootDir but not rootDir itself.
     */
    private static ArrayList dirList = new ArrayList();
    private static ArrayList fileList = new ArrayList();
    private static ArrayList propertyList = new ArrayList();
    /**
     * Both maps go from a key to an ArrayList of Files, with a file added once per occurrence, so
     * a key used twice in one file lists that file twice.
     */
    private static Map propertyKeyMap = new HashMap();
    private static Map stringMap = new HashMap();
    /**
     * Incremented once per occurrence, so these can exceed the map sizes that main reports as the
     * unique counts.
     */
    private static int totalExternalizedKeys = 0;
    private static int totalPropertyKeys = 0;

    private static File[] getDirectories(File dir)
    {
        return dir.listFiles(new DirectoryFilter());
    }

    /**
     * Lists the .java files directly inside dir and also records every string key of each into
     * stringMap and totalExternalizedKeys; the returned array feeds the static fileList.
     */
    private static File[] getJavaFiles(File dir)
    {
        File[] files = dir.listFiles(new JavaFilter());
        ArrayList extKeys = new ArrayList();
        // This local shadows the static fileList and holds the per-key file list taken from
        // stringMap.
        ArrayList fileList = new ArrayList();

        for (int i = 0; i < files.length; i++)
        {
            extKeys = (ArrayList)getExternalizedKeysFromFile(files[i]);

            for (int j = 0; j < extKeys.size(); j++)
            {
                fileList = (ArrayList)stringMap.get(extKeys.get(j));

                if (fileList == null)
                {
                    fileList = new ArrayList();
                }

                fileList.add(files[i]);
                // The put matters only for a newly created list; an existing list was already
                // updated in place.
                stringMap.put(extKeys.get(j), fileList);
                totalExternalizedKeys++;
            }
        }

        return files;
    }

    /**
     * Does the same bookkeeping as getJavaFiles, but for property keys; only dir itself is
     * searched, not its subdirectories.
     */
    private static File[] getPropertyFiles(File dir)
    {
        File[] files = dir.listFiles(new PropertyFilter());
        ArrayList extKeys = new ArrayList();
        ArrayList fileList = new ArrayList();

        for (int i = 0; i < files.length; i++)
        {
            extKeys = (ArrayList)getPropertyKeysFromFile(files[i]);

            for (int j = 0; j < extKeys.size(); j++)
            {
                fileList = (ArrayList)propertyKeyMap.get(extKeys.get(j));

                if (fileList == null)
                {
                    fileList = new ArrayList();
                }

                fileList.add(files[i]);
                propertyKeyMap.put(extKeys.get(j), fileList);
                totalPropertyKeys++;
            }
        }

        return files;
    }

    /**
     * Example: for a("x.y", "", "z") the first pair of quotes yields x.y, the empty pair is
     * skipped and the third pair yields z. The next search finds no quote and stops, giving [x.y,
     * z]. A final unmatched quote is ignored.
     */
    private static Collection getStringKeysFromString(String s)
    {
        ArrayList stringKeys = new ArrayList();
        String temp = s;
        String key = "";
        int triggerIndex = 0;
        int endIndex = 0;

        while ((triggerIndex != -1) || (trigger.length() > temp.length()))
        {
            triggerIndex = temp.indexOf(trigger);

            if (triggerIndex < 0)
            {
                break;
            }

            temp = temp.substring(triggerIndex + trigger.length(),
                temp.length());

            endIndex = temp.indexOf(trigger);

            if (endIndex < 0)
            {
                break;
            }

            key = temp.substring(0, endIndex);

            if (!key.isEmpty())
            {
                stringKeys.add(key);
            }

            temp = temp.substring(endIndex + 1, temp.length());
            key = "";
        }

        return stringKeys;
    }

    /**
     * Returns the text before the first '=' with at most one trailing space removed, so "app.title
     * = Hello" gives "app.title"; a line with no '=', or with '=' as its first character, gives
     * null.
     */
    private static String getPropertyKeysFromString(String s)
    {
        String propertyKey = null;
        int index = s.indexOf("=");

        if (index > 0)
        {
            propertyKey = s.substring(0, s.indexOf("="));

            if (propertyKey.endsWith(" "))
            {
                propertyKey = propertyKey.substring(0, propertyKey.length() -
                        1);
            }
        }

        return propertyKey;
    }

    private static Collection getExternalizedKeysFromFile(File f)
    {
        ArrayList extKeys = new ArrayList();
        String readString;
        boolean commentLine = false;

        try
        {
            BufferedReader in =
                new BufferedReader(new InputStreamReader(new FileInputStream(
                            f)));

            while ((readString = in.readLine()) != null)
            {
                if (readString.startsWith("/*"))
                {
                    commentLine = true;
                }
                if (commentLine && readString.endsWith("*/"))
                {
                    commentLine = false;
                }

                if (!commentLine && !readString.startsWith("//"))
                {
                    extKeys.addAll(getStringKeysFromString(readString));
                }
            }

            in.close();
        }
        catch (FileNotFoundException fnfE)
        {
            System.err.println(f.getAbsolutePath() + " was not found.");
        }
        catch (IOException ioE)
        {
            System.err.println(
                "A general I/O error occured while reading " +
                f.getAbsolutePath());
        }

        return extKeys;
    }

    private static Collection getPropertyKeysFromFile(File f)
    {
        String readString;
        ArrayList extKeys = new ArrayList();

        try
        {
            BufferedReader in =
                new BufferedReader(new InputStreamReader(new FileInputStream(
                            f)));

            while ((readString = in.readLine()) != null)
            {
                // Lines starting with '#' are treated as comments; every other line goes to
                // getPropertyKeysFromString.
                if (!readString.startsWith("#"))
                {
                    String key = getPropertyKeysFromString(readString);

                    if (key != null)
                    {
                        extKeys.add(key);
                    }
                }
            }

            in.close();
        }
        catch (FileNotFoundException fnfE)
        {
            System.err.println(f.getAbsolutePath() + " was not found.");
        }
        catch (IOException ioE)
        {
            System.err.println(
                "A general I/O error occured while reading " +
                f.getAbsolutePath());
        }

        return extKeys;
    }

    /**
     * A property key counts as orphaned when no string key equals it exactly, so keys assembled at
     * runtime from pieces show up here.
     */
    private static void showKeyMissmatches(Map stringKeys, Map propertyKeys)
    {
        int orphanCount = 0;
        Iterator i = propertyKeys.keySet().iterator();

        while (i.hasNext())
        {
            Object lookup = i.next();

            if (!stringKeys.containsKey(lookup))
            {
                System.out.print("\nOrphaned key found: >> " +
                    lookup.toString() + " << in ");
                whatFiles((ArrayList)propertyKeys.get(lookup));
                orphanCount++;
            }
        }

        // No newline is printed here, because main continues this sentence with the file and
        // directory counts.
        System.out.print("\n\n" + orphanCount + " orphan keys found");
    }

    private static void whatFiles(ArrayList fileList)
    {
        Iterator i = fileList.iterator();

        while (i.hasNext())
        {
            File f = (File)i.next();
            System.out.print(f.getAbsolutePath());

            if (i.hasNext())
            {
                System.out.print(" and ");
            }
        }
    }

    public static void main(String[] args)
    {
        // Elsewhere than on the machine they name, the fixed directories do not exist and listFiles
        // gives null; propertyDir lies within rootDir, so checking it covers both.
        if (!propertyDir.isDirectory())
        {
            System.err.println(propertyDir.getAbsolutePath() + " was not found.");
            return;
        }

        // Property files come only from propertyDir, while Java files come from rootDir and, in
        // the loop below, from every directory beneath it.
        CollectionUtil.addAll(propertyList, getPropertyFiles(propertyDir));
        CollectionUtil.addAll(dirList, getDirectories(rootDir));
        CollectionUtil.addAll(fileList, getJavaFiles(rootDir));

        File f;

        // dirList grows while it is walked, so every subdirectory is visited
        for (int i = 0; i < dirList.size(); i++)
        {
            f = (File)dirList.get(i);
            CollectionUtil.addAll(dirList, getDirectories(f));
            CollectionUtil.addAll(fileList, getJavaFiles(f));
        }

        showKeyMissmatches(stringMap, propertyKeyMap);

        System.out.print(" in " + fileList.size() + " java files in " +
            dirList.size() + " directories, ");
        System.out.print("while referencing " + propertyList.size() +
            " property files.\n\n");

        System.out.println(totalExternalizedKeys +
            " total string keys found in source code, of which " +
            stringMap.size() + " were unique.");
        System.out.println(totalPropertyKeys +
            " total keys found in property files, of which " +
            propertyKeyMap.size() + " were unique.\n");
        System.out.println(
            "The Above keys were located in the properties files but their uses could not be verified in the source code.");
    }

    private static class DirectoryFilter implements FileFilter
    {
        DirectoryFilter()
        {
        }

        public boolean accept(File f)
        {
            return f.isDirectory();
        }
    }

    private static class JavaFilter implements FileFilter
    {
        JavaFilter()
        {
        }

        /**
         * The whole path is lowercased, so names ending in .JAVA match too.
         */
        public boolean accept(File f)
        {
            String fileName = f.getAbsolutePath().toLowerCase();
            return fileName.endsWith(".java");
        }
    }

    private static class PropertyFilter implements FileFilter
    {
        PropertyFilter()
        {
        }

        public boolean accept(File f)
        {
            String fileName = f.getAbsolutePath().toLowerCase();
            return fileName.endsWith(".properties");
        }
    }
}
