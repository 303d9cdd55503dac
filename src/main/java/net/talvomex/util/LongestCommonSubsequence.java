package net.talvomex.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Longest common subsequence of two sequences X and Y, and the diff built from it. Subclasses give
 * the lengths and elements of the sequences; elements are compared with the comparator, or with
 * equals when there is none.
 */
public abstract class LongestCommonSubsequence
{
    private final Comparator comparator;

    /** lengths[i][j] is the length of the LCS of X from i and Y from j. */
    private int[][] lengths;

    protected LongestCommonSubsequence(Comparator comparator)
    {
        this.comparator = comparator;
    }

    protected abstract int lengthOfX();

    protected abstract int lengthOfY();

    protected abstract Object valueOfX(int index);

    protected abstract Object valueOfY(int index);

    private boolean isEqual(Object x, Object y)
    {
        if (comparator != null)
        {
            return comparator.compare(x, y) == 0;
        }
        return x == null ? y == null : x.equals(y);
    }

    private int[][] getLengths()
    {
        if (lengths == null)
        {
            int m = lengthOfX();
            int n = lengthOfY();
            lengths = new int[m + 1][n + 1];
            for (int i = m - 1; i >= 0; i--)
            {
                for (int j = n - 1; j >= 0; j--)
                {
                    if (isEqual(valueOfX(i), valueOfY(j)))
                    {
                        lengths[i][j] = lengths[i + 1][j + 1] + 1;
                    }
                    else
                    {
                        lengths[i][j] = Math.max(lengths[i + 1][j], lengths[i][j + 1]);
                    }
                }
            }
        }
        return lengths;
    }

    public int getLcsLength()
    {
        return getLengths()[0][0];
    }

    /**
     * The number of deletions and insertions that turn X into Y.
     */
    public int getMinEditDistance()
    {
        return lengthOfX() + lengthOfY() - 2 * getLcsLength();
    }

    /**
     * The elements of the longest common subsequence, in order.
     */
    public List backtrack()
    {
        List lcs = new ArrayList();
        List diff = diff();
        for (int i = 0; i < diff.size(); i++)
        {
            DiffEntry entry = (DiffEntry) diff.get(i);
            if (entry.getType() == 0)
            {
                lcs.add(entry.getValue());
            }
        }
        return lcs;
    }

    /**
     * The DiffEntry list that turns X into Y: common elements (0), elements only in X (-1) and
     * elements only in Y (1), in sequence order.
     */
    public List diff()
    {
        int[][] table = getLengths();
        int m = lengthOfX();
        int n = lengthOfY();
        List diff = new ArrayList();
        int i = 0;
        int j = 0;
        while (i < m && j < n)
        {
            if (isEqual(valueOfX(i), valueOfY(j)))
            {
                diff.add(new DiffEntry(0, valueOfX(i)));
                i++;
                j++;
            }
            else if (table[i + 1][j] >= table[i][j + 1])
            {
                diff.add(new DiffEntry(-1, valueOfX(i++)));
            }
            else
            {
                diff.add(new DiffEntry(1, valueOfY(j++)));
            }
        }
        while (i < m)
        {
            diff.add(new DiffEntry(-1, valueOfX(i++)));
        }
        while (j < n)
        {
            diff.add(new DiffEntry(1, valueOfY(j++)));
        }
        return diff;
    }
}
