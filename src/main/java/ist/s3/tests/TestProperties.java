package ist.s3.tests;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3Properties;

/**
 * Self test of {@link S3Properties}, the symbol to symbol maps of the loaders.
 */
public class TestProperties extends solriTro.lang.Object {

	public static void test() {
		S3Properties properties = new S3Properties();
		CheckHelper.check(SolritroStringSupport.internString("testProperties-1"), properties.getProperty(1), -1);
		properties.addProperty(1, 10);
		// 0 is a value, not the mark of an absent key
		properties.addProperty(2, 0);
		for (int key = 100; key < 400; key++) {
			properties.addProperty(key, key * 2);
		}
		CheckHelper.check(SolritroStringSupport.internString("testProperties-2"), properties.getProperty(1), 10);
		CheckHelper.check(SolritroStringSupport.internString("testProperties-3"), properties.getProperty(2), 0);
		CheckHelper.check(SolritroStringSupport.internString("testProperties-4"), properties.getProperty(3), -1);
		boolean all = true;
		for (int key = 100; key < 400; key++) {
			all &= properties.getProperty(key) == key * 2;
		}
		CheckHelper.check(SolritroStringSupport.internString("testProperties-5"), all, true);
		properties.dispose();
	}
}
