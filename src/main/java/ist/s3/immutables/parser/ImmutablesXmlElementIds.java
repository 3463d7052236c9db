/*
 * Integer ids for the element kinds of an immutables XML file, numbered from 0 for the root
 * element to 11, one distinct value for each kind.
 */
package ist.s3.immutables.parser;

public interface ImmutablesXmlElementIds {
	public static final int xmlElementImmutables = 0;
	public static final int xmlElementImportObject = 1;
	public static final int xmlElementNull = 2;
	public static final int xmlElementClass = 3;
	public static final int xmlElementString = 4;
	public static final int xmlElementArray = 5;
	public static final int xmlElementRefElem = 6;
	public static final int xmlElementElem = 7;
	public static final int xmlElementObjectAlias = 8;
	public static final int xmlElementObject = 9;
	public static final int xmlElementRefField = 10;
	public static final int xmlElementField = 11;
}
