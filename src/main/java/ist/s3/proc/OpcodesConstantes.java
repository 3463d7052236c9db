/*
 * Builds, at class initialization, lookup tables indexed by opcode: each opcode's class-file
 * instruction length, each internal instruction's size in 4-byte words, and a mnemonic for each
 * internal opcode. The two size tables are copied into runtime-allocated byte arrays and kept only
 * as base addresses, so every lookup is a raw memory read at base plus opcode. i2j_clinitCall must
 * run before any accessor, and the accessors must not be used after freeOperands releases the
 * tables.
 */
package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

/**
 * Sizes and names of the opcodes: class-file opcodes 0..255 and the internal opcodes 0..278
 * written by TransfertByteCodeHelper and read by Interpretor.run().
 */
public class OpcodesConstantes extends solriTro.lang.Object {

	/** byte array: length in bytes of the class-file instruction, opcode included (wide and the switches are variable) */
	private static int externalSizes;

	/**
	 * byte array: number of 4-byte words of the internal instruction, opcode included. Backward branches take
	 * one more word (thread-related opcodes 227..237, 268..273); 170/171 give the fixed part only; wide
	 * (196) writes nothing.
	 */
	private static int internalSizes;

	/**
	 * Has 279 entries, one per internal opcode 0..278. Opcodes with no name keep a null entry.
	 */
	private static solriTro.lang.String[] mnemonics;

	/**
	 * Reads the signed byte at externalSizes + op with no bounds check, so op must be in 0..255,
	 * the length of the external table.
	 */
	public static int externalOperandSize(int op) {
		return Memories.byteMemory[externalSizes + op];
	}

	/**
	 * Works like externalOperandSize on the internal table, which has 279 entries, so op must be
	 * in 0..278.
	 */
	public static int internalOperandSize(int op) {
		return Memories.byteMemory[internalSizes + op];
	}

	/**
	 * Returns the shared array, not a copy. Callers index it by internal opcode and must allow for
	 * null entries.
	 */
	public static solriTro.lang.String[] mnemonics() {
		return mnemonics;
	}

	/**
	 * Fills externalSizes, internalSizes and mnemonics. This must run before any accessor is used.
	 */
	public static void i2j_clinitCall() {
		// Eight rows of 32 give 256 entries, covering every class-file opcode. The trailing
		// comment on each row is the opcode of its first entry.
		externalSizes = SolritroRuntimeSupport.allocateArray(new byte[] {
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 2, 3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1,  // 0
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,  // 32
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 64
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 96
			1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3,  // 128
			3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 5, 5, 3, 2, 3, 1, 1,  // 160
			3, 3, 1, 1, 1, 4, 3, 3, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 192
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 224
		});
		// Eight full rows plus a final row of 23 give 279 entries. This keeps the table the same
		// length as names, so one internal opcode indexes both.
		internalSizes = SolritroRuntimeSupport.allocateArray(new byte[] {
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1,  // 0
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 2, 3, 3, 3, 3, 3,  // 32
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 64
			2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 2, 1, 2, 1, 2, 1,  // 96
			2, 1, 2, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,  // 128
			2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 3, 2, 2, 2, 2, 2, 2, 5, 10, 2, 6, 4, 4, 4, 4, 1, 3, 3, 3, 1, 1,  // 160
			2, 2, 2, 1, 0, 4, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2,  // 192
			1, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // 224
			6, 6, 5, 10, 2, 6, 2, 5, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 6, 10, 2, 2, 1,  // 256
		});
		// Holds 34 rows of 8 plus a last row of 7, which is 279 names, the same count as
		// internalSizes. Entries 0..201 follow the class-file order. The internal-only names come
		// after them, and some internal opcodes reuse a class-file name.
		final java.lang.String[] names = {
			"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
			"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
			"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
			"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
			"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
			"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
			"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
			"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
			"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
			"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
			"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
			"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
			"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
			"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
			"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
			"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
			"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
			"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
			"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
			"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
			"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
			"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
			"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
			"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow",
			"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
			"goto_w", "jsr_w", "breakpoint", null, null, null, null, null,
			null, null, null, "i2ub", "f2ui", "f2ul", "d2ui", "d2ul",
			"ui2l", "ui2f", "ui2d", "ul2f", "ul2d", "uicmp", "ulcmp", "uidiv",
			"uldiv", "uirem", "ulrem", "ifgt_sync", "ifle_sync", "if_acmpeq_sync", "if_icmpeq_sync", "if_acmpne_sync",
			"if_icmpne_sync", "if_icmplt_sync", "if_icmpge_sync", "if_icmpgt_sync", "if_icmple_sync", "goto_sync", "i2b", "i2c",
			"i2s", null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null,
			"putfield_ranged", "putfield_ranged_long", "getstatic_long", "putstatic_long", "getfield_long", "putfield_long", "getfield_ref", "getstatic_ref",
			null, null, "ldc_string", "ldc_w_string", "ifnull_sync", "ifeq_sync", "ifnonnull_sync", "ifne_sync",
			"iflt_sync", "ifge_sync", "putfield_ref", "putstatic_ref", "ldc_class", "ldc_w_class", null,
		};
		// The array length comes from names, so mnemonics always matches the number of names
		// written above.
		mnemonics = new solriTro.lang.String[names.length];
		for (int i = names.length; --i >= 0;) {
			// A null name is skipped, and that slot stays null. Each present name is interned once
			// here rather than on every lookup.
			if (names[i] != null) mnemonics[i] = SolritroStringSupport.internString(names[i]);
		}
	}

	/**
	 * Releases the three arrays built by i2j_clinitCall.
	 */
	public static void freeOperands() {
		SolritroRuntimeSupport.free(externalSizes);
		SolritroRuntimeSupport.free(internalSizes);
		SolritroRuntimeSupport.free(mnemonics);
		// Zeroes the bases and nulls mnemonics so no stale address is kept once the memory is
		// freed.
		externalSizes = internalSizes = 0;
		mnemonics = null;
	}
}
