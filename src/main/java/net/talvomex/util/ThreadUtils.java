package net.talvomex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods that focus on Threads, their properties, operations on them
 * and 'facts' about them.
 */
public class ThreadUtils
{

   /**
    * Retrieve a list of <code>Thread</code> instances registered in the JVM.
    *
    * @return List&lt;Thread&gt;
    */
   public static List getThreads()
   {
      ThreadGroup root;

      // Climbs to the topmost group, whose parent is null, so threads in every group are
      // collected. The climb starts at the parent of the current group, so a current group that is
      // already the root would make root null here.
      for (root = Thread.currentThread().getThreadGroup().getParent();
            root.getParent() != null;
            root = root.getParent());

      List threads = new ArrayList();
      getThreadsInGroup(root, threads);
      return threads;
   }

   /**
    * Add all of the registered <code>Thread</code> instances supplied by
    * the specified <code>ThreadGroup</code> instance to the supplied List.
    *
    * @param group
    * @param threads
    */
   private static void getThreadsInGroup(ThreadGroup group, List threads)
   {
      // Get threads in 'group'
      int threadCount = group.activeCount();
      // The array is made twice the estimate, so threads started between the count and the
      // enumerate still fit. Unused slots stay null and are skipped below.
      Thread[] tarray = new Thread[threadCount * 2]; // Oversized, since activeCount() is only an estimate
      threadCount = group.enumerate(tarray, false);
      for (int i = 0; i < tarray.length; i++)
      {
         Thread t = tarray[i];
         if (t != null)
         {
            threads.add(t);
         }
      }

      // Get thread subgroups of 'group'
      int groupCount = group.activeGroupCount();
      // This is doubled for the same reason as the thread array. Enumerating without recursion
      // lets this method do the descent itself, so each group is visited once.
      ThreadGroup[] garray = new ThreadGroup[groupCount * 2];
      groupCount = group.enumerate(garray, false);
      for (int i = 0; i < garray.length; i++)
      {
         ThreadGroup threadGroup= garray[i];
         if (threadGroup != null)
         {
            // Recursively call on the next ThreadGroup
            getThreadsInGroup(threadGroup, threads);
         }
      }
   }
}
