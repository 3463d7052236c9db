/*
 * Declares the empty MiscSizes interface; it holds no constants or methods.
 */
package jdwp;

public interface MiscSizes
{
  
}
