/*
 * Resolves object aliases while the elements of an immutables file are visited through the
 * ImmutablesXmlGenerator callbacks; only object alias elements do any work, and every other
 * element kind is ignored. For each alias, the ids of the alias and of its target are turned into
 * symbols of the file and looked up through the shared manager, and resolveAlias is called unless
 * both already give the same value.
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
 * Second pass: binds each object alias to the object it names.
 */
public class ObjectAliasResolver extends ImmutablesXmlGenerator {

	/**
	 * Shared with the other files' resolution, since every lookup and resolution goes through it.
	 */
	private final ImmutablesManager manager;

	public ObjectAliasResolver(ImmutablesManager manager, ImmutablesFileInfo file) {
		super(file);
		this.manager = manager;
	}

	@Override
	public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
		// An alias already resolved as the target of another alias holds the object of its target
		int ref = manager.at(file.symbols.getCharArrayIndex___3C(tag.id), file);
		// Resolution is skipped only when the alias id is already bound (not -1) to the same value
		// as its target; for example, if both give 5, nothing is done, while -1 for the id or 5
		// against 7 leads to resolveAlias.
		if (ref == -1 || ref != manager.at(file.symbols.getCharArrayIndex___3C(tag.object), file)) {
			manager.resolveAlias(tag, file);
		}
	}

	@Override
	public void generateImportObject(ImmutablesXmlElementImportObject tag) {
	}

	@Override
	public void generateNull(ImmutablesXmlElementNull tag) {
	}

	@Override
	public void generateArray(ImmutablesXmlElementArray tag) {
	}

	@Override
	public void generateClass(ImmutablesXmlElementClass tag) {
	}

	@Override
	public void generateObject(ImmutablesXmlElementObject tag) {
	}

	@Override
	public void generateString(ImmutablesXmlElementString tag) {
	}
}
