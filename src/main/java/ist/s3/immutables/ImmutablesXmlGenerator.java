/*
 * Declares one callback for each kind of tag in an immutables file, and each callback receives the
 * parsed element. A subclass implements one pass by defining the seven callbacks, and each of them
 * can reach the file being browsed through the shared file field.
 */
package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementString;

/**
 * One pass over the tags of an immutables file (see ImmutablesFileInfo.browseXmlElements).
 */
public abstract class ImmutablesXmlGenerator extends solriTro.lang.Object {

	/**
	 * Set once by the constructor and read by subclasses during the pass.
	 */
	protected final ImmutablesFileInfo file;

	public ImmutablesXmlGenerator(ImmutablesFileInfo file) {
		this.file = file;
	}

	public abstract void generateImportObject(ImmutablesXmlElementImportObject tag);

	public abstract void generateObjectAlias(ImmutablesXmlElementObjectAlias tag);

	public abstract void generateNull(ImmutablesXmlElementNull tag);

	public abstract void generateArray(ImmutablesXmlElementArray tag);

	public abstract void generateClass(ImmutablesXmlElementClass tag);

	public abstract void generateObject(ImmutablesXmlElementObject tag);

	public abstract void generateString(ImmutablesXmlElementString tag);
}
