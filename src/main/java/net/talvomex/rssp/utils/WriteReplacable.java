package net.talvomex.rssp.utils;

/**
 * Implemented by classes that supply a replacement object to be written
 * in their place during serialization.
 * 
 */
public interface WriteReplacable
{
  /**
   * @return Object which would substitute the object of this class. 
   * 
   */
  public abstract Object writeReplace();
}
