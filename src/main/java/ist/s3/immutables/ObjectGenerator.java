/*
 * Records every element of an immutables file in the file info as it is visited. Each generate
 * callback hands its tag to the matching add method of the inherited file, so the order of the
 * records follows the order in which the visitor calls these methods.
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
 * First pass: creates the objects and records the type aliases, object aliases and imports.
 */
public class ObjectGenerator extends ImmutablesXmlGenerator {

	public ObjectGenerator(ImmutablesFileInfo file) {
		super(file);
	}

	@Override
	public void generateImportObject(ImmutablesXmlElementImportObject tag) {
		file.addObjectImport(tag);
	}

	@Override
	public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
		file.addObjectAlias(tag);
	}

	@Override
	public void generateNull(ImmutablesXmlElementNull tag) {
		file.addNull(tag);
	}

	@Override
	public void generateArray(ImmutablesXmlElementArray tag) {
		file.addArray(tag);
	}

	@Override
	public void generateClass(ImmutablesXmlElementClass tag) {
		// A class element produces two records, its type alias and then the class itself.
		file.addTypeAlias(tag);
		file.addClass(tag);
	}

	@Override
	public void generateObject(ImmutablesXmlElementObject tag) {
		file.addObject(tag);
	}

	@Override
	public void generateString(ImmutablesXmlElementString tag) {
		file.addString(tag);
	}
}
