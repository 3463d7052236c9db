package ist.s3.monitoring.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solriTro.lang.support.SolritroStringSupport;

import solritro.os.OSSupport;

import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.jtwp.JTWPManager;

public class LogsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** EventLogger's events are written to <dir>/<main class>.log; without a viewer JTWP does nothing. */
	@Test
	public void eventsAreWrittenToTheLogFile() throws Exception {
		String base = folder.getRoot().getPath() + "/Main";
		LogConstants.i2j_clinitCall();
		ThreadMonitoring.initialize();
		EventLogger.LogsManager = new LogsManager(SolritroStringSupport.fromJavaLangString(base));
		EventLogger.jtwpManager = new JTWPManager(0x7F000001, 8002);
		EventLogger.ReferenceTime = OSSupport.currentTime();
		try {
			EventLogger.gcStarts();
			EventLogger.gcEnds(false);
			EventLogger.storeAliveThreads();
		} finally {
			EventLogger.LogsManager.dispose();
			EventLogger.LogsManager = null;
			EventLogger.jtwpManager = null;
		}
		List<String> lines = Files.readAllLines(Paths.get(base + ".log"));
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("\\d+ GC_START"));
		assertTrue(lines.get(1), lines.get(1).matches("\\d+ GC_STOP -?\\d+ -?\\d+"));
		assertTrue(lines.get(2), lines.get(2).matches("\\d+ ALIVE_THREADS 0 0 0"));
	}

}
