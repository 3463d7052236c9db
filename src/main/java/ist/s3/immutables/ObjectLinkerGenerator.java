/*
 * Links the elements of an immutables file during a visit: object and array elements are passed to
 * the file's link methods, and every other element kind is ignored. The only state used is the
 * inherited file, so the objects and arrays linked must already be recorded there.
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
 * Third pass: sets the reference fields of the objects and the reference elements of the arrays.
 */
public class ObjectLinkerGenerator extends ImmutablesXmlGenerator {

	public ObjectLinkerGenerator(ImmutablesFileInfo file) {
		super(file);
	}

	@Override
	public void generateObject(ImmutablesXmlElementObject tag) {
		// The file info sets the reference fields of the object named by this tag.
		file.linkObject(tag);
	}

	@Override
	public void generateArray(ImmutablesXmlElementArray tag) {
		// The file info sets the reference elements of the array named by this tag.
		file.linkArray(tag);
	}

	@Override
	public void generateImportObject(ImmutablesXmlElementImportObject tag) {
	}

	@Override
	public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
	}

	@Override
	public void generateNull(ImmutablesXmlElementNull tag) {
	}

	@Override
	public void generateClass(ImmutablesXmlElementClass tag) {
	}

	@Override
	public void generateString(ImmutablesXmlElementString tag) {
	}
}
