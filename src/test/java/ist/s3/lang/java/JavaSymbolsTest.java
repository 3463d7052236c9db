package ist.s3.lang.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.load.DebugLoader;
import ist.s3.load.Loader;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

public class JavaSymbolsTest {

	@Test
	public void eachStringIsInternedOnce() throws Exception {
		Loader.i2j_clinitCall();
		S3Scheduler.i2j_clinitCall();
		SymbolsTable.i2j_clinitCall();
		S3Memories.i2j_clinitCall();
		DebugLoader.i2j_clinitCall();
		S3.i2j_clinitCall();
		S3Memories.initialize(null, 0);
		S3.INSTANCE.initialize();
		SymbolsTable symbols = S3.INSTANCE.symbols;

		// every symbol reads back as a string that interns to the same symbol again
		for (Field f : JavaSymbols.class.getFields()) {
			int symbol = f.getInt(null);
			String text = SolritroStringSupport.toString(symbols.toString(symbol));
			assertFalse(f.getName(), text.isEmpty());
			assertEquals(f.getName(), symbol, symbols.getStringIndex(SolritroStringSupport.fromJavaLangString(text)));
		}
		// the strings shared with InternalSymbols and with the class files give the same symbols
		assertEquals(InternalSymbols.init, JavaSymbols._init_);
		assertEquals(InternalSymbols._V, JavaSymbols.V_V);
		assertEquals(InternalSymbols.close, JavaSymbols.close);
		int utf8 = SolritroArraySupport.fromJavaToSolritroArray("java/lang/Object".getBytes(StandardCharsets.UTF_8));
		assertEquals(JavaSymbols.JavaLangObject, symbols.getCharArrayIndex___3BII(utf8, 0, 16));
	}
}
