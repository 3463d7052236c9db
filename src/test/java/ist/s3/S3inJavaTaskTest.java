package ist.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class S3inJavaTaskTest {

	/**
	 * Runs target run of the build file as Ant's launcher does (System.out goes to the build log); returns the log.
	 * The host System properties are restored after: the task copies all project properties (basedir too) there.
	 */
	private static String ant(File buildFile, String app) {
		Project project = new Project();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(new PrintStream(log, true));
		logger.setErrorPrintStream(new PrintStream(log, true));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		project.setUserProperty("classlib", S3Run.classlib());
		project.setUserProperty("app", app);
		PrintStream out = System.out;
		// A copy, because the task writes every project property into the System properties.
		Properties properties = (Properties) System.getProperties().clone();
		// DemuxOutputStream sends System.out to the build log, as Ant's launcher does.
		System.setOut(new PrintStream(new DemuxOutputStream(project, false), true));
		try {
			project.init();
			ProjectHelper.configureProject(project, buildFile);
			project.executeTarget("run");
		} finally {
			System.setOut(out);
			// Restored even when the build fails, so later tests see the original properties.
			System.setProperties(properties);
		}
		return log.toString();
	}

	/** The README's example: the application's output, the nested property, the log level and the copied heap size. */
	@Test
	public void exampleBuildRunsTheApplication() throws Exception {
		File app = Files.createTempDirectory("s3ant").toFile();
		String log = ant(new File("src/main/examples/ant/build.xml"), app.getPath());
		assertTrue(log, log.contains("[s3] Hello from S3: greeting=hello from Ant\n"));
		String events = new String(Files.readAllBytes(new File(app, "logs/Hello.log").toPath()));
		assertTrue(events, events.contains(" THREAD_START 1 main\n"));
		// The heap sizes copied from the build file: 921600 is 900 * 1024, 102400 is 100 * 1024.
		assertTrue(events, events.contains("heap=921600 immortals=102400\n"));
	}

	@Test
	public void missingAppclasspathFailsTheBuild() throws Exception {
		File build = File.createTempFile("s3ant", ".xml");
		Files.write(build.toPath(), ("<project><taskdef name='s3' classname='ist.s3.S3inJavaTask'/>"
				+ "<target name='run'><s3 mainClass='Hello' bootclasspath='${classlib}'/></target></project>").getBytes());
		try {
			ant(build, "");
			// AssertionError is not a BuildException, so the catch below does not hide it.
			throw new AssertionError("the build did not fail");
		} catch (BuildException e) {
			assertEquals("The appclasspath should be filled.", e.getMessage());
		}
	}
}
