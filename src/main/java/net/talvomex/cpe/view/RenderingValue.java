package net.talvomex.cpe.view;

/**
 * A value that knows how it is shown to the user.
 */
public interface RenderingValue {

    Object renderValue();
}
