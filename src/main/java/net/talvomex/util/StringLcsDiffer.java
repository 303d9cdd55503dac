/*
 * Adapts two strings to the superclass's length and element hooks, so each character counts as one
 * element of the sequences being compared. getDiff then walks the list that diff() returns and
 * writes one line per entry, marked with " - " or " + " by the entry's type. The main method runs
 * these steps on one short pair.
 */
package net.talvomex.util;

import java.util.Iterator;
import java.util.List;

/**
 * Diff using Longest Common Sequence on Strings
 * 
 */
public class StringLcsDiffer extends LongestCommonSubsequence
{
    private String x, y;

    public StringLcsDiffer(String from, String to)
    {
        super(null);
        this.x = from;
        this.y = to;
    }

    protected int lengthOfY()
    {
        return y.length();
    }

    protected int lengthOfX()
    {
        return x.length();
    }

    /**
     * Each char is boxed so the superclass can compare elements as Objects; an index outside 0 to
     * length minus one makes charAt throw StringIndexOutOfBoundsException.
     */
    protected Object valueOfX(int index)
    {
        return new Character(x.charAt(index));
    }

    protected Object valueOfY(int index)
    {
        return new Character(y.charAt(index));
    }

    /**
     * Returns the diff string
     */
    public String getDiff()
    {
        // Every entry adds exactly one line ending in a newline, so an empty diff list gives an
        // empty string.
        StringBuffer buf = new StringBuffer();
        List diffList = diff();
        for (Iterator it = diffList.iterator(); it.hasNext();)
        {
            DiffEntry entry = (DiffEntry) it.next();
            switch(entry.getType())
            {
                // only in the first string
                case -1:
                    buf.append(" - " + entry.getValue() + "\n");
                    break;
                // only in the second string
                case 1:
                    buf.append(" + " + entry.getValue() + "\n");
                    break;
                // Any type other than -1 or 1 is written with no marker.
                default:
                    buf.append(entry.getValue() + "\n");
            }
        }
        return buf.toString();
    }

    /**
     * Prints the LCS results for a small sample pair of strings.
     */
    public static void main(String[] args)
    {
        StringLcsDiffer seq = new StringLcsDiffer("ABC", "DABC");
        System.out.println("LCS: " + seq.getLcsLength());
        System.out.println("Edit Dist: " + seq.getMinEditDistance());
        System.out.println("Backtrack: " + seq.backtrack());
        System.out.println("Diff: \n" + seq.getDiff());
    }
}
