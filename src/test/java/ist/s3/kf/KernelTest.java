/*
 * Runs in the test JVM: a Kernel is given a kernel.kf resource with no version line, and
 * checkValidity must throw FatalError.
 */
package ist.s3.kf;

import static org.junit.Assert.fail;

import org.junit.Test;

import solriTro.lang.support.SolritroArraySupport;

import ist.s3.FatalError;

public class KernelTest {

	private static int bytes(String s) {
		// resourceFound takes the int returned for these bytes, for both the resource name and its
		// content.
		return SolritroArraySupport.fromJavaToSolritroArray(s.getBytes());
	}

	@Test
	public void kernelKfWithoutVersionStopsS3() {
		FatalError.i2j_clinitCall();
		Kernel kernel = new Kernel();
		kernel.resourceFound(bytes("kernel.kf"), bytes("# no version\nname=myKernel\n"));
		try {
			kernel.checkValidity();
			fail("a kernel.kf without version must be rejected");
		} catch (FatalError e) {
			// S3 printed "Cannot load properties from .kf file  version is null"
		}
	}
}
