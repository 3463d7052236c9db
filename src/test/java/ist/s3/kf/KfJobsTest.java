/*
 * Compiles the kernel application once and builds feature folders that hold only each feature's
 * own classes, compiled against the kernel, plus its non-Java files. S3 runs the kernel with those
 * features given through -featureclasspath or packed as .fs3 jars in -dynamicFeaturesDir. Tests
 * compare the whole output with the expected lines, including runs without kernel.kf on the class
 * path and a feature whose .kf lacks an entry point.
 */
package ist.s3.kf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import ist.s3.S3Run;

/** Kernel & features: the kernel application of apps/kf/kernel with the features of apps/kf. */
public class KfJobsTest {

	private static final String APPS = "src/test/resources/apps/kf/";

	private static final String HELLO = "kf mode: true\nkernel.txt declared: true\nstarting hello 2.1\n"
			+ "[kernel] hello from the feature\n";

	private static String kernel;

	@BeforeClass
	public static void compileKernel() {
		kernel = S3Run.compile(APPS + "kernel");
	}

	/** A feature folder: its classes (compiled against the kernel, without the kernel's), .kf and .si. */
	private static File feature(String name) throws Exception {
		// Compiling kernel and feature together resolves the feature's references; the entries of
		// the kernel's own output folder are then deleted by name, so the folder keeps only the
		// feature.
		File dir = new File(S3Run.compile(APPS + "kernel", APPS + name));
		for (String c : new File(kernel).list()) {
			new File(dir, c).delete();
		}
		for (File f : new File(APPS + name).listFiles()) {
			if (!f.getName().endsWith(".java")) {
				// Non-source files such as the .kf and .si are copied next to the classes.
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
		return dir;
	}

	/** Runs the kernel, with its kernel.kf (and kernel.txt) on the classpath or without. */
	private static S3Run.Result runKernel(boolean withKernelKf, String... options) throws Exception {
		// The kernel's source folder on the class path supplies kernel.kf and kernel.txt as
		// resources.
		String app = withKernelKf ? kernel + File.pathSeparator + APPS + "kernel" : kernel;
		return S3Run.runApp(app, List.of(options), "Main");
	}

	@Test
	public void featureEntryPointRunsAndCallsTheKernelApi() throws Exception {
		String noKf = Files.createTempDirectory("nokf").toString();
		// An empty folder comes first, so S3 first reports that it has no .kf and then runs the
		// hello feature.
		S3Run.Result r = runKernel(true, "-featureclasspath", noKf + "," + feature("hello").getPath());
		assertEquals(r.toString(), "No .kf file found for this feature classpath\n" + HELLO, r.out);
	}

	@Test
	public void featureUsingATypeThatTheKernelDoesNotExposeFails() throws Exception {
		S3Run.Result r = runKernel(true, "-featureclasspath", feature("bad").getPath());
		assertTrue(r.toString(), r.out.contains("Type Secret is not exposed by the kernel API to the feature bad\n"));
		assertFalse(r.toString(), r.out.contains("[kernel]"));
	}

	@Test
	public void fs3FeatureOfTheDynamicFeaturesDirLoadsTheSameWay() throws Exception {
		File dir = Files.createTempDirectory("fs3").toFile();
		// The .fs3 is a jar with the feature folder's files at its root.
		try (JarOutputStream fs3 = new JarOutputStream(new FileOutputStream(new File(dir, "hello.fs3")))) {
			for (File f : feature("hello").listFiles()) {
				fs3.putNextEntry(new JarEntry(f.getName()));
				fs3.write(Files.readAllBytes(f.toPath()));
			}
		}
		S3Run.Result r = runKernel(true, "-dynamicFeaturesDir", dir.getPath());
		assertEquals(r.toString(), HELLO, r.out);
	}

	@Test
	public void withoutKernelKfS3RunsAsBeforeAndRefusesTheKfNatives() throws Exception {
		S3Run.Result r = runKernel(false, "-featureclasspath", feature("hello").getPath());
		assertEquals(r.toString(), "kf mode: null\nkernel.txt declared: false\n"
				+ "Please specify a 'kernel.kf' file to enable Kernel & Features semantics\n", r.out);
	}

	@Test
	public void featureKfWithoutEntryPointStopsS3() throws Exception {
		// The noentry folder is passed as it is, with nothing compiled.
		S3Run.Result r = runKernel(true, "-featureclasspath", APPS + "noentry");
		assertEquals(r.toString(), "Cannot load properties from .kf file\n", r.out);
	}
}
