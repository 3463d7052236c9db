/*
 * Translates each method of the nested Samples class with TransfertByteCodeHelper, then walks the
 * internal code it wrote using the sizes from OpcodesConstantes, checking that every step lands
 * where the method's internalIPs table says. The compiled Samples class is copied into a temporary
 * folder that serves as the classpath. Before an AppLoader and an Interpretor are built, each
 * i2j_clinitCall runs, then S3 is set up. Constructors are skipped, so the walk covers the five
 * sample methods and must end exactly at each method's internal length.
 */
package ist.s3.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3OptionsManager;
import ist.s3.load.AppLoader;
import ist.s3.load.Class;
import ist.s3.load.Classfile;
import ist.s3.load.DebugLoader;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;
import ist.s3.threads.policy.NoSchedulingPolicy;

/**
 * The internal code that TransfertByteCodeHelper writes for real methods is walked with the sizes that the
 * interpreter reads (OpcodesConstantes): each instruction must start where MethodInfo placed it.
 */
public class OpcodesConstantesTest {

	/** Methods needing no constant-pool resolution; they are translated, never run. */
	static class Samples {
		/**
		 * Sixteen conditions over ints, references and null, each guarding a forward jump, so that
		 * every kind of conditional branch is translated with a forward offset.
		 */
		static int forward(int a, int b, Object o, Object p) {
			int r = 0;
			if (a == 0) r++;
			if (a != 0) r++;
			if (a < 0) r++;
			if (a >= 0) r++;
			if (a > 0) r++;
			if (a <= 0) r++;
			if (a == b) r++;
			if (a != b) r++;
			if (a < b) r++;
			if (a >= b) r++;
			if (a > b) r++;
			if (a <= b) r++;
			if (o == p) r++;
			if (o != p) r++;
			if (o == null) r++;
			if (o != null) r++;
			return r;
		}

		/**
		 * A do-while tests at its bottom, so each of these conditions becomes a backward branch;
		 * the endless for loop with a break adds a backward goto and a forward exit.
		 */
		static int backward(int a, int b, Object o, Object p) {
			do a--; while (a > 0);
			do a--; while (a >= 0);
			do a++; while (a < 0);
			do a++; while (a <= 0);
			do a++; while (a == 0);
			do a++; while (a != 0);
			do a++; while (a < b);
			do a++; while (a <= b);
			do a--; while (a > b);
			do a--; while (a >= b);
			do a++; while (a == b);
			do a++; while (a != b);
			do o = p; while (o == p);
			do o = p; while (o != p);
			do o = p; while (o == null);
			do o = p; while (o != null);
			for (;;) {
				if (a > 1000) break;
				a += 1000;
			}
			return a;
		}

		/**
		 * Mixes long, double, float and int arithmetic, primitive arrays and narrowing or widening
		 * casts, so that instructions with other operand sizes are translated too.
		 */
		static double values(long l, double d, float f, int i) {
			l = l * 3 + 12345678901L;
			d = d / 2.5 + 1e10;
			f = f * 3.5f;
			i = i * 100000 & 0xFF | i << 3 ^ i >>> 2 % (i + 1);
			long[] t = new long[i];
			t[0] = l;
			double[] u = new double[2];
			u[1] = d;
			byte[] b = new byte[t.length];
			b[0] = (byte) i;
			return d + f + l + t.length + u[1] + b[0] + (char) i + (short) i + (float) d + (long) f + (int) d;
		}

		/**
		 * The first switch has the dense keys 1 to 3 and compiles to a tableswitch (opcode 170);
		 * the sparse keys 10, 1000 and 100000 give a lookupswitch (171), the two cases with
		 * variable sizes in the walk.
		 */
		static int switches(int k) {
			switch (k) {
			case 1: k += 3; break;
			case 2: k *= 5; break;
			case 3: k -= 1; break;
			default: k = 0;
			}
			switch (k) {
			case 10: return 1;
			case 1000: return 2;
			case 100000: return 3;
			default: return k;
			}
		}

		/**
		 * The two blocks reuse one local slot, first for an Object and then for an int; the
		 * synchronized block brings an exception handler table, which the walk checks after the
		 * code.
		 */
		static int splitLocal(int n, Object p) {
			{
				Object o = p;
				if (o == null) n++;
			}
			{
				int i = n;
				n += i;
			}
			synchronized (p) {
				n++;
			}
			return n;
		}
	}

	/**
	 * A fresh root for each test; it is the classpath that the loader below reads the class from.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writerAndInterpreterAgreeOnTheInstructionSizes() throws Exception {
		// The slash-separated name is both the relative file path and the name given to
		// loadClassfile.
		String name = "ist/s3/proc/OpcodesConstantesTest$Samples";
		File classFile = new File(tmp.getRoot(), name + ".class");
		classFile.getParentFile().mkdirs();
		// Copies the bytes of the compiled nested class so that S3's loader finds them under the
		// temporary root.
		try (InputStream in = Samples.class.getResourceAsStream("OpcodesConstantesTest$Samples.class")) {
			Files.write(classFile.toPath(), in.readAllBytes());
		}

		// Static state of these classes is set up by their i2j_clinitCall before any of them is
		// used below.
		Loader.i2j_clinitCall();
		S3Scheduler.i2j_clinitCall();
		SymbolsTable.i2j_clinitCall();
		Interpretor.i2j_clinitCall();
		S3InterpretedThread.i2j_clinitCall();
		S3Memories.i2j_clinitCall();
		OpcodesConstantes.i2j_clinitCall();
		AppLoader.i2j_clinitCall();
		DebugLoader.i2j_clinitCall();
		S3.i2j_clinitCall();
		S3ApplicationMode.optionsManager = new S3OptionsManager();
		S3Memories.initialize(null, 0);
		S3.INSTANCE.initialize();
		S3Scheduler.Scheduler = new NoSchedulingPolicy();
		SymbolsTable symbols = S3.INSTANCE.symbols;
		AppLoader loader = new AppLoader(S3.INSTANCE, false);
		// The classpath is passed as the symbol index of the temporary root's path.
		loader.setClasspath(symbols.getStringIndex(SolritroStringSupport.fromJavaLangString(tmp.getRoot().getPath())));
		Interpretor interpretor = new Interpretor(S3.INSTANCE, 0);
		TransfertByteCodeHelper helper = new TransfertByteCodeHelper(interpretor);

		Classfile cf = loader.loadClassfile(SolritroArraySupport.fromJavaToSolritroArray(name.getBytes()));
		cf.initialize();
		Class type = new Class(cf, cf.name(symbols), null, loader);
		int walked = 0;
		// the methods and their Code attribute as Type.getMethods() reads them
		for (int i = 0; i < Memories.intMemory[cf.methods - 4 >> 2]; i++) {
			// The method count sits in the int just before cf.methods, and each entry is a 4-byte
			// pointer to a method_info record; shifting a byte address right by 2 gives its index
			// in intMemory.
			int index = Memories.intMemory[cf.methods + i * 4 >> 2];
			int methodName = cf.getUtf8PointedBy(index, 2, symbols);
			// Samples also has its implicit constructor, which is skipped: of its six methods,
			// five are walked.
			if (methodName == InternalSymbols.init) continue;
			// In method_info the access flags are at index, the name index at +2, the descriptor
			// at +4 and the attributes from +8.
			MethodInfo m = new MethodInfo(cf.u2(index), methodName, cf.getUtf8PointedBy(index, 4, symbols), type, i);
			// Each attribute has a 2-byte name index and a 4-byte length at +2, so the next one
			// begins at +6 plus that length; the loop stops at the Code attribute.
			int code = index + 8;
			while (cf.getUtf8PointedBy(code, 0, symbols) != InternalSymbols.Code) code += cf.u4_int(code + 2) + 6;
			// Within Code, max_stack is at +6, max_locals at +8, the code length at +10 and the
			// bytes from +14; the end passed is the last byte, so a length of 5 gives the range
			// code+14 to code+18.
			m.setCodeRangeAndGlobalAddress(cf.rawdata, code + 14, code + 13 + cf.u4_int(code + 10), interpretor,
					cf.u2(code + 6), cf.u2(code + 8));
			helper.transferBytecodesFrom(m);
			// The translation must leave no pending exception in the interpreter.
			assertFalse(interpretor.exceptionCheck());

			// Internal code starts 40 bytes after m.addr; internalIPs holds, for each instruction,
			// its offset from that start as an 8-byte long, with the count in the int just before
			// it.
			long ip = m.addr + 40;
			for (int k = 0; k < Memories.intMemory[m.internalIPs - 4 >> 2]; k++) {
				assertEquals("method " + i + ", instruction " + k, m.addr + 40 + Memories.getLong(m.internalIPs + k * 8), ip);
				// Each internal instruction begins with its opcode as an int.
				int op = Memories.intMemory[(int) ip >> 2];
				if (op == 170) {
					// A tableswitch has its low key at +8 and its high key at +12 and takes 5 +
					// high - low words: for keys 1 to 3 that is 7 words, 28 bytes.
					ip += 4 * (5 + Memories.intMemory[(int) ip + 12 >> 2] - Memories.intMemory[(int) ip + 8 >> 2]);
				} else if (op == 171) {
					// A lookupswitch has its pair count at +8 and takes 3 words plus 2 per pair: 3
					// pairs give 9 words, 36 bytes.
					ip += 4 * (3 + 2 * Memories.intMemory[(int) ip + 8 >> 2]);
				} else {
					// Every other instruction has the fixed size, in words, that the interpreter
					// reads.
					ip += 4 * OpcodesConstantes.internalOperandSize(op);
				}
			}
			// The word at m.addr+16 is 0 or the address of the handler table, which must follow
			// the last instruction; it holds a count, then 28 bytes per handler.
			int handlers = Memories.intMemory[(int) m.addr + 16 >> 2];
			if (handlers != 0) {
				assertEquals(handlers, ip);
				ip += 4 + 28 * Memories.intMemory[handlers >> 2];
			}
			// The walk has to end exactly at the method's internal length, so no instruction is
			// sized too short or too long.
			assertEquals(m.addr + m.internalLength, ip);
			walked++;
		}
		assertEquals(5, walked);
	}
}
