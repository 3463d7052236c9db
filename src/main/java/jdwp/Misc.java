/*
 * Declares an empty interface in the jdwp package, with no constants or methods.
 */
package jdwp;

public interface Misc
{

}
