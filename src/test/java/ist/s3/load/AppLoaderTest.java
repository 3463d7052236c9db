/*
 * Sets up S3's loader state inside the test JVM, then reads two of S3's own class files through an
 * AppLoader whose classpath is a folder and a jar in a temporary folder. Setup copies
 * NativesPool.class into the folder and AppLoader.class into the jar under their package paths. It
 * then calls i2j_clinitCall on each class, initializes the memories and S3, and sets the classpath
 * as the symbol of both paths joined by the path separator. The tests check the name and
 * superclass symbols of the loaded classes, and that a name found in neither place gives null.
 */
package ist.s3.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

/**
 * Class files read through an AppLoader from its classpath (a directory and a jar).
 */
public class AppLoaderTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File dir;

	private static File jar;

	private static AppLoader loader;

	@BeforeClass
	public static void startS3() throws Exception {
		dir = tmp.newFolder("classes");
		// Stored under its package path, because the loader looks classes up by their internal
		// name.
		File nativesPool = new File(dir, "ist/s3/load/NativesPool.class");
		nativesPool.getParentFile().mkdirs();
		Files.write(nativesPool.toPath(), classBytes("NativesPool"));
		jar = tmp.newFile("lib.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("ist/s3/load/AppLoader.class"));
			out.write(classBytes("AppLoader"));
		}

		Loader.i2j_clinitCall();
		S3Scheduler.i2j_clinitCall();
		SymbolsTable.i2j_clinitCall();
		S3Memories.i2j_clinitCall();
		AppLoader.i2j_clinitCall();
		DebugLoader.i2j_clinitCall();
		S3.i2j_clinitCall();
		S3Memories.initialize(null, 0);
		S3.INSTANCE.initialize();
		loader = new AppLoader(S3.INSTANCE, false);
		loader.setClasspath(symbol(dir + File.pathSeparator + jar));
	}

	private static byte[] classBytes(String simpleName) throws Exception {
		// Bytes of S3's compiled classes, found next to AppLoader on the test JVM's class path.
		try (InputStream in = AppLoader.class.getResourceAsStream(simpleName + ".class")) {
			return in.readAllBytes();
		}
	}

	private static int symbol(String s) {
		// Equal strings give equal indexes here, which is what the tests compare against the
		// loaded names.
		return S3.INSTANCE.symbols.getStringIndex(SolritroStringSupport.fromJavaLangString(s));
	}

	private static Classfile load(String internalName) {
		return loader.loadClassfile(SolritroArraySupport.fromJavaToSolritroArray(internalName.getBytes()));
	}

	@Test
	public void loadsAClassFileFromADirectory() {
		Classfile classfile = load("ist/s3/load/NativesPool");
		// initialize is called before the name and superclass are read.
		classfile.initialize();
		assertEquals(symbol("ist/s3/load/NativesPool"), classfile.name(loader.symbols));
		assertEquals(symbol("solriTro/lang/Object"), classfile.superclass(loader.symbols));
		// A class that is in neither the folder nor the jar loads as null.
		assertNull(load("ist/s3/load/Missing"));
	}

	@Test
	public void loadsAClassFileFromAJar() {
		Classfile classfile = load("ist/s3/load/AppLoader");
		classfile.initialize();
		assertEquals(symbol("ist/s3/load/AppLoader"), classfile.name(loader.symbols));
		assertEquals(symbol("ist/s3/load/Loader"), classfile.superclass(loader.symbols));
	}
}
