package net.talvomex.util;

/**
 * A test on an object, such as a filter on table columns.
 */
public interface Expression
{
    boolean evaluate(Object object);
}
