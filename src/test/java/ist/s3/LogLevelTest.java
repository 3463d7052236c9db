package ist.s3;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class LogLevelTest {

	/** The Ant task passes the selected kinds of logs as the mask bits that EventLogger reads. */
	@Test
	public void logLevelGivesTheLogMask() {
		final String[][] launched = new String[1][];
		AbstractS3inJavaTask task = new AbstractS3inJavaTask() {
			@Override
			public void launchRightS3(String[] strings) {
				launched[0] = strings;
			}
		};
		task.setProject(new Project());
		task.bootclasspath = "boot";
		task.appclasspath = "app";
		task.mainClass = "Main";
		task.setLogOutputDir("logs");
		LogLevel level = task.createLogLevel();
		level.setSystem(true);
		level.setMonitorsUse(true);
		level.setMemoryAllocation(true);
		task.execute();
		List<String> args = Arrays.asList(launched[0]);
		assertEquals("logs" + File.pathSeparator + (1 | 0x10 | 0x20) + File.pathSeparator + 10000,
				args.get(args.indexOf("-log") + 1));
	}

}
