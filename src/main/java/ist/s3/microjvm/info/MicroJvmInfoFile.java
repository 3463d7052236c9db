/*
 * Fills the simulated sizes of a MicroJvm from the parsed tree of a micro JVM information file.
 * startAnalysis goes through the root's children in order, matches each by element type, and
 * parses its char-array attributes as ints, a double or a boolean into MicroJvm fields. Specific
 * methods are turned into method descriptor ids through the global symbols table. A parse failure
 * ends the walk and is reported as an invalid value of the micro JVM info option.
 */
package ist.s3.microjvm.info;

import solriTro.lang.Memories;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3OptionsManager;
import ist.s3.microjvm.MicroJvm;
import ist.s3.microjvm.info.parser.XmlElementAlignment;
import ist.s3.microjvm.info.parser.XmlElementArray;
import ist.s3.microjvm.info.parser.XmlElementImmutables_blocks_storage;
import ist.s3.microjvm.info.parser.XmlElementJavaheap;
import ist.s3.microjvm.info.parser.XmlElementMethod;
import ist.s3.microjvm.info.parser.XmlElementObject;
import ist.s3.microjvm.info.parser.XmlElementSpecific_methods;
import ist.s3.microjvm.info.parser.XmlTag;
import ist.s3.symbols.SymbolsTable;
import ist.s3.tool.ParseNumber;
import ist.s3.tool.ParserException;

/**
 * Reads the tree of a micro JVM information file into the simulated sizes of the MicroJvm.
 */
public class MicroJvmInfoFile extends solriTro.lang.Object {

	/**
	 * Set to false by i2j_clinitCall; no other method here changes it.
	 */
	public static boolean MicroJvmInfoLoaded;

	private MicroJvm microJvm;

	public MicroJvmInfoFile(MicroJvm microJvm) {
		this.microJvm = microJvm;
	}

	/** Reads the children of microjvm_information; a value that is not a number stops the reading */
	public void startAnalysis(XmlTag root) {
		MicroJvm microJvm = this.microJvm;
		try {
			// Only direct children are read, except specific_methods, whose method children are
			// read by the inner loop; unknown tags are skipped.
			for (XmlTag tag = root.firstChild; tag != null; tag = tag.nextBrother) {
				if (tag instanceof XmlElementAlignment) {
					microJvm.alignmentSize = intValue(((XmlElementAlignment) tag).size);
				} else if (tag instanceof XmlElementObject) {
					microJvm.objectHeaderSize = intValue(((XmlElementObject) tag).header_size);
				} else if (tag instanceof XmlElementArray) {
					XmlElementArray array = (XmlElementArray) tag;
					// The header and element sizes are parsed one after another, so a bad value
					// partway leaves the earlier fields set and the later ones unchanged.
					microJvm.arrayHeaderSize = intValue(array.header_size);
					microJvm.byteEltSize = intValue(array.byte_elt_size);
					microJvm.shortEltSize = intValue(array.short_elt_size);
					microJvm.charEltSize = intValue(array.char_elt_size);
					microJvm.intEltSize = intValue(array.int_elt_size);
					microJvm.floatEltSize = intValue(array.float_elt_size);
					microJvm.longEltSize = intValue(array.long_elt_size);
					microJvm.doubleEltSize = intValue(array.double_elt_size);
					microJvm.referenceEltSize = intValue(array.reference_elt_size);
				} else if (tag instanceof XmlElementJavaheap) {
					int ratio = ((XmlElementJavaheap) tag).ratio;
					// The ratio is parsed as a double; its length is the int stored 4 bytes before
					// the char array.
					microJvm.heapRatio = ParseNumber.parseDouble(ratio, 0, Memories.intMemory[ratio - 4 >> 2]);
				} else if (tag instanceof XmlElementImmutables_blocks_storage) {
					XmlElementImmutables_blocks_storage storage = (XmlElementImmutables_blocks_storage) tag;
					microJvm.immutablesBlockTableOverhead = intValue(storage.table_overhead);
					microJvm.immutablesBlockWriteGranularity = intValue(storage.write_granularity);
					microJvm.immutablesBlockObjectOverhead = intValue(storage.object_overhead);
					microJvm.immutablesBlockObjectLinkOverhead = intValue(storage.object_link_overhead);
					microJvm.immutablesBlockKeyCharacterSize = intValue(storage.key_character_size);
					// The boolean is parsed with the same length lookup as the numbers.
					microJvm.immutablesBlockReuseKeys = ParseNumber.parseBoolean(storage.reuse_keys, 0,
							Memories.intMemory[storage.reuse_keys - 4 >> 2]);
				} else if (tag instanceof XmlElementSpecific_methods) {
					SymbolsTable symbols = S3.INSTANCE.symbols;
					for (XmlTag child = tag.firstChild; child != null; child = child.nextBrother) {
						// Children of other kinds are skipped, so only method elements add a
						// specific method.
						if (!(child instanceof XmlElementMethod))
							continue;
						XmlElementMethod method = (XmlElementMethod) child;
						// The class, name and descriptor chars are each turned into a symbol
						// before they are combined into a single descriptor id.
						microJvm.setSpecificMethod(S3.getMethodDescriptorId(symbols.getCharArrayIndex___3C(method._class),
								symbols.getCharArrayIndex___3C(method.name), symbols.getCharArrayIndex___3C(method.descriptor)));
					}
				}
			}
		} catch (ParserException e) {
			// Any tag after the failing one is never read, and the fields already set keep their
			// values.
			S3ApplicationMode.messages.invalidOptionValue(S3OptionsManager.OptionMicroJvmInfoFile);
		}
	}

	private static int intValue(int chars) throws ParserException {
		// Parses the whole char array: from 0 to the length stored in the int just before its
		// data, e.g. chars 2000 reads its length from intMemory[499].
		return ParseNumber.parseInt___3CII(chars, 0, Memories.intMemory[chars - 4 >> 2]);
	}

	@Override
	public void dispose() {
		// Drops the reference to the MicroJvm; startAnalysis must not be called afterwards.
		microJvm = null;
	}

	public static void i2j_clinitCall() {
		MicroJvmInfoLoaded = false;
	}
}
