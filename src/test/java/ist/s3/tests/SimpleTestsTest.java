package ist.s3.tests;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs S3's own self tests (IPv4 and address:port parsing, S3Properties).
 */
public class SimpleTestsTest {

	@Test
	public void selfTestsPass() {
		SimpleTests.run();
		// SimpleTests.run reports its failures through CheckHelper.ok, and this assert turns that
		// flag into a JUnit failure.
		assertTrue("a check of SimpleTests failed (see the FAILED lines)", CheckHelper.ok);
	}
}
