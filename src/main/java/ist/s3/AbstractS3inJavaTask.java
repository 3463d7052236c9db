/*
 * Collects launch options from an Ant build file through setters and nested-element factories,
 * then turns them in execute into a command-line style argument array for a launcher supplied by a
 * subclass. Ant fills the public fields through the set and create methods before calling execute.
 * Execute first copies project properties into JVM system properties and checks the two required
 * classpaths. It then prepends one flag, or one flag and its value, for each option that is set.
 * Each option goes in at the front, so options handled later end up earlier in the array, and the
 * main class name stays last until addArgs runs and the array is handed to launchRightS3.
 */
package ist.s3;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.resources.FileResource;

public abstract class AbstractS3inJavaTask extends Task {

  /**
   * Placed as the final element of the argument array; execute does not check it, so a null value
   * is passed on as a null element.
   */
  public String mainClass;

  public String endianness;

  public String bootclasspath;

  public String appclasspath;

  public String featureclasspath;

  public String dynamicFeaturesDir;

  public String mockclasspath;

  /**
   * Filled by createProperty, one entry per nested property element, and turned into -Dname=value
   * arguments in execute; stays null when no such element was given.
   */
  public List<Property> properties;

  public String immutablesFiles;

  /**
   * One FileSet per nested element created through createImmutableFilenames; the files they match
   * are joined into a single -immutableFilenames value.
   */
  private ArrayList<FileSet> immutableFilenames;

  public String resourcesFiles;

  public String requiredTypes;

  public String verboseModes;

  public String HILConnection;

  public int HILTimeout;

  public int HilMaxFrameSize;

  public String codeCoverageOutputDir;

  public String codeCoverageThreadTick;

  public String schedPolicy;

  /**
   * Passed as -slow only when positive; zero or a negative delay leaves the flag out.
   */
  public int slow;

  public String debugAddressAndPort;

  public String applicationLocalhost;

  public String inspectHeap;

  public String soarFilename;

  public String soarFilenameCLDC;

  public String microJvmInfoFilename;

  public String log;

  public boolean boardCompliance;

  public boolean embedAllTypeNames;

  public boolean is13Compliance;

  /**
   * Passed as -boardHeapSize whenever non-zero, so a negative size is still forwarded;
   * boardImmortalsSize follows the same rule.
   */
  public int boardHeapSize;

  public int boardImmortalsSize;

  /**
   * Held in milliseconds and used as the last part of the log-level -log argument; setLogPeriod
   * replaces it.
   */
  public int defaultLogPeriod = 10000; // 10s

  public LogLevel logLevel;

  public String logOutputDir;

  @Deprecated
  public boolean immortalAfterInit;

  /**
   * The -1 default keeps -immutableBlocksSize out of the arguments, since only a positive value is
   * forwarded; immutableBlocksNumber works the same way.
   */
  public int immutableBlocksSize = -1;

  public int immutableBlocksNumber = -1;

  public boolean stackFrameReification;

  public boolean checkDeadObjects;

  public String aopStubs;

  public String jtwpConnection;

  public boolean enableJTWP;

  public String immutableBlocksRoot;

  public boolean autoStopWhenBrokenConnection;

  public String osgiInitializer;
  
  public String mockExcludes;
  
  public boolean enableKernelUid;
  
  public String kernelUid;

  public void setAutoStopWhenBrokenConnection(boolean autoStopWhenBrokenConnection) {
    this.autoStopWhenBrokenConnection = autoStopWhenBrokenConnection;
  }

  public void setImmutableBlocksRoot(String params) {
    immutableBlocksRoot = params;
  }

  public void setImmutableBlocksSize(int params) {
    immutableBlocksSize = params;
  }

  public void setImmutableBlocksNumber(int params) {
    immutableBlocksNumber = params;
  }

  public void setBootclasspath(String p) {
    bootclasspath = p;
  }

  public void setAppclasspath(String p) {
    appclasspath = p;
  }

  public void setFeatureClassPath(String p) {
    featureclasspath = p;
  }

  public void setDynamicFeaturesDir(String p) {
    dynamicFeaturesDir = p;
  }

  public void setMockclasspath(String p) {
    mockclasspath = p;
  }

  public void setImmutables(final String p) {
    immutablesFiles = p;
  }

  /**
   * Ant calls this for each nested immutableFilenames element. The list is created lazily, so a
   * build without such elements leaves it null and execute skips -immutableFilenames entirely.
   * Each call adds a new FileSet rather than reusing one.
   */
  public FileSet createImmutableFilenames() {
    if (immutableFilenames == null) {
      immutableFilenames = new ArrayList<FileSet>();
    }
    final FileSet fileSet = new FileSet();
    immutableFilenames.add(fileSet);
    return fileSet;
  }

  public void setResources(final String p) {
    resourcesFiles = p;
  }

  public void setRequiredTypes(final String p) {
    requiredTypes = p;
  }

  public void setBoardCompliance(boolean p) {
    boardCompliance = p;
  }

  public void setEmbedAllTypeNames(boolean p) {
    embedAllTypeNames = p;
  }

  public void setis13Compliance(boolean p) {
    is13Compliance = p;
  }

  public void setBoardHeapSize(int p) {
    boardHeapSize = p;
  }

  public void setBoardImmortalsSize(int p) {
    boardImmortalsSize = p;
  }

  public void setSoarFile(String p) {
    soarFilename = p;
  }

  public void setSoarFileCLDC(String p) {
    soarFilenameCLDC = p;
  }

  /**
   * Whitespace is trimmed and a blank value is ignored, which keeps any earlier value (null by
   * default) so execute omits -inspectHeap; a null argument fails at the trim call.
   */
  public void setInspectHeap(String s) {
    s = s.trim();
    if (s.length() > 0) {
      inspectHeap = s;
    }
  }

  public void setSchedulingPolicy(String p) {
    schedPolicy = p;
  }

  public void setCodeCoverageThread(String p) {
    codeCoverageThreadTick = p;
  }

  public void setCodeCoverageOutput(String p) {
    codeCoverageOutputDir = p;
  }

  public void setApplicationLocalhost(String p) {
    applicationLocalhost = p;
  }

  public void setHilConnection(String s) {
    HILConnection = s;
  }

  public void setHilTimeout(int t) {
    HILTimeout = t;
  }

  public void setHilMaxFrameSize(int m) {
    HilMaxFrameSize = m;
  }
  
  public void setJTWPConnection(String p) {
    jtwpConnection = p;
  }

  public void setVerbose(String p) {
    verboseModes = p;
  }

  public void setMainClass(String p) {
    mainClass = p;
  }

  public void setEndianness(String prefEndianness) {
    endianness = prefEndianness;
  }

  public void setSlow(int delay) {
    slow = delay;
  }

  public void setDebug(final String addressAndPort) {
    debugAddressAndPort = addressAndPort;
  }

  /**
   * Still honored by execute, which prepends -immortalAfterInit when this is true.
   */
  @Deprecated
  public void setImmortalAfterInit(final boolean b) {
    immortalAfterInit = b;
  }

  public void setMicroJvmInfo(String filename) {
    microJvmInfoFilename = filename;
  }

  public void setEnableJTWP(boolean bool) {
    enableJTWP = bool;
  }

  public void setLog(final String filename) {
    log = filename;
  }

  public void setStackFrameReification(final boolean value) {
    stackFrameReification = value;
  }

  public void setCheckDeadObjects(final boolean value) {
    checkDeadObjects = value;
  }

  public void setAopStubs(final String stubsSuffixes) {
    aopStubs = stubsSuffixes;
  }
  
  public void setMockExcludes(final String mockExcl) {
	    mockExcludes = mockExcl;
	  }
  public void setEnableKernelUid(boolean enable) {
    enableKernelUid = enable;
  }
  
  public void setKernelUid(String uid) {
    kernelUid = uid;
  }

  /**
   * Throws BuildException before any argument is built when bootclasspath or appclasspath is null.
   * By then the project properties have already been copied into the system properties.
   */
  @Override
  public void execute() throws BuildException {
    // The licenses directory property is copied on its own first; the loop below copies every
    // project property again, so when it is defined this value ends up set either way.
    final String propertyLicensesDir = "licenses.working.dir";
    final String licenseWorkingDir = getProject().getProperty(propertyLicensesDir);

    if (licenseWorkingDir != null) {
      System.setProperty(propertyLicensesDir, licenseWorkingDir);
    }

    // Every Ant project property becomes a JVM system property; names of length zero are skipped,
    // and each value is cast to String.
    final Hashtable table = getProject().getProperties();
    final Enumeration keys = table.keys();
    while (keys.hasMoreElements()) {
      String propName = (String) keys.nextElement();

      if (propName.length() != 0)
        System.setProperty(propName, (String) table.get(propName));
    }

    if (bootclasspath == null) {
      throw new BuildException("The bootclasspath should be filled.");
    }

    if (appclasspath == null) {
      throw new BuildException("The appclasspath should be filled.");
    }

    // Stays null when no nested property element exists, which makes the later merge step skip
    // properties.
    String[] propertiesStrings = null;

    if (properties != null) {
      Object[] propertiesTable = properties.toArray();
      propertiesStrings = new String[propertiesTable.length];

      int i = -1;

      // The pre-increment loop starts at -1 and visits indexes 0 to length-1; a property named
      // debug with value 1 becomes -Ddebug=1, and a missing name or value prints as null.
      while (++i < propertiesTable.length) {
        Property property = (Property) propertiesTable[i];
        propertiesStrings[i] = "-D" + property.getName() + "=" + property.getValue();
      }
    }

    // Base arguments every launch gets, with the main class last; all later options are inserted
    // in front of these, so this tail keeps its order.
    String[] strings = {"-Dpath.separator=" + File.pathSeparator,
        "-Dfile.separator=" + File.separator, "-bootclasspath", bootclasspath, "-classpath",
        appclasspath, mainClass};

    int nextFreeIndex;

    // Each block like this one grows the array by two, shifts the old contents right and writes
    // the flag and its value at indexes 0 and 1. Example: with mockclasspath m, the seven base
    // entries move to indexes 2 to 8, giving -mockclasspath, m, -Dpath.separator=... and so on;
    // any option handled afterwards is then inserted ahead of -mockclasspath.
    if (mockclasspath != null && mockclasspath.length() != 0) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-mockclasspath";
      newTable[1] = mockclasspath;
      strings = newTable;
    }
    
    if (mockExcludes != null && mockExcludes.length() != 0) {
      
      nextFreeIndex = strings.length;
      String [] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-mockExcludes";
      newTable[1] = mockExcludes;
      strings = newTable;
        }

    // Unlike the mock options, featureclasspath and dynamicFeaturesDir are only checked for null,
    // so an empty string is still passed as a value.
    if (featureclasspath != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-featureclasspath";
      newTable[1] = featureclasspath;
      strings = newTable;
    }

    if (dynamicFeaturesDir != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-dynamicFeaturesDir";
      newTable[1] = dynamicFeaturesDir;
      strings = newTable;
    }

    // The CLDC file is inserted before the -soar block runs, so in the final array -soar comes
    // ahead of -soarCLDC.
    if (soarFilenameCLDC != null && soarFilenameCLDC.length() != 0) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-soarCLDC";
      newTable[1] = soarFilenameCLDC;
      strings = newTable;
    }

    if (soarFilename != null && soarFilename.length() != 0) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-soar";
      newTable[1] = soarFilename;
      strings = newTable;
    }

    // Never empty here, because setInspectHeap drops blank input.
    if (inspectHeap != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-inspectHeap";
      newTable[1] = inspectHeap;
      strings = newTable;
    }

    // schedPolicy, verboseModes and endianness are passed as given whenever non-null, empty
    // strings included.
    if (schedPolicy != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-schedPolicy";
      newTable[1] = schedPolicy;
      strings = newTable;
    }

    if (codeCoverageThreadTick != null && codeCoverageThreadTick.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-codeCoverThread";
      newTable[1] = codeCoverageThreadTick;
      strings = newTable;
    }

    if (codeCoverageOutputDir != null && codeCoverageOutputDir.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-codeCover";
      newTable[1] = codeCoverageOutputDir;
      strings = newTable;
    }

    if (verboseModes != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-verbose";
      newTable[1] = verboseModes;
      strings = newTable;
    }

    if (endianness != null) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-endianness";
      newTable[1] = endianness;
      strings = newTable;
    }

    if (slow > 0) {

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-slow";
      newTable[1] = String.valueOf(slow);
      strings = newTable;
    }

    if (debugAddressAndPort != null && debugAddressAndPort.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-Xdebug";
      newTable[1] = debugAddressAndPort;
      strings = newTable;
    }

    // Boolean switches grow the array by one and carry no value. When several are true, the one
    // handled last ends up first: boardCompliance and embedAllTypeNames together give
    // -embedAllTypeNames, -boardCompliance.
    if (boardCompliance) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-boardCompliance";
      strings = newTable;
    }

    if (embedAllTypeNames) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-embedAllTypeNames";
      strings = newTable;
    }

    if (this.is13Compliance) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-is13Compliance";
      strings = newTable;
    }

    if (this.immortalAfterInit) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-immortalAfterInit";
      strings = newTable;
    }

    if (applicationLocalhost != null && applicationLocalhost.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-applicationLocalhost";
      newTable[1] = applicationLocalhost;
      strings = newTable;
    }

    if (HILConnection != null && HILConnection.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-hilConnection";
      newTable[1] = HILConnection;
      strings = newTable;
    }

    // Both HIL extras repeat the connection check, so a positive timeout or frame size is dropped
    // when no connection is configured, and a zero or negative one is dropped even with a
    // connection.
    if (HILConnection != null && HILConnection.length() != 0 && HILTimeout > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-hilTimeout";
      newTable[1] = String.valueOf(HILTimeout);
      strings = newTable;
    }

    if (HILConnection != null && HILConnection.length() != 0 && HilMaxFrameSize > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-hilMaxFrameSize";
      newTable[1] = String.valueOf(HilMaxFrameSize);
      strings = newTable;
    }
    
    if (jtwpConnection != null && jtwpConnection.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-jtwpConnection";
      newTable[1] = jtwpConnection;
      strings = newTable;
    }

    if (this.enableJTWP) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-enableJTWP";
      strings = newTable;
    }

    if (microJvmInfoFilename != null && microJvmInfoFilename.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-microjvmInfo";
      newTable[1] = microJvmInfoFilename;
      strings = newTable;
    }

    if (boardHeapSize != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-boardHeapSize";
      newTable[1] = String.valueOf(boardHeapSize);
      strings = newTable;
    }

    if (boardImmortalsSize != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-boardImmortalsSize";
      newTable[1] = String.valueOf(boardImmortalsSize);
      strings = newTable;
    }

    // This -log carries a file name. The log-level block further down can add a second -log entry
    // with a different value; both stay in the array, the later one nearer the front.
    if (this.log != null && this.log.length() != 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-log";
      newTable[1] = this.log;
      strings = newTable;
    }

    // All -D entries are copied to the front as one block in their original order, and the earlier
    // options are shifted right by their count; with two properties and 10 existing entries, the
    // new array has 12 entries, with the properties at indexes 0 and 1.
    if (propertiesStrings != null) {
      final int nbProperties = propertiesStrings.length;
      nextFreeIndex = strings.length;
      final String[] newTable = new String[nextFreeIndex + nbProperties];
      System.arraycopy(strings, 0, newTable, nbProperties, nextFreeIndex);
      System.arraycopy(propertiesStrings, 0, newTable, 0, nbProperties);
      strings = newTable;
    }

    if (immutablesFiles != null && immutablesFiles.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-immutables";
      newTable[1] = immutablesFiles;
      strings = newTable;
    }

    // Runs whenever at least one nested immutableFilenames element was created, even if its
    // FileSets match no file; the value is then an empty string.
    if (this.immutableFilenames != null) {

      final String[] immutableFilenamesStr = getFilenames(immutableFilenames);
      final String pathSeparator = File.pathSeparator;

      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-immutableFilenames";

      // Each absolute path is followed by the path separator, so the value ends with one: two
      // files a and b give a:b: on a system whose separator is a colon.
      final StringBuffer sb = new StringBuffer();
      final int nbImmuNames = immutableFilenamesStr.length;
      int i = -1;
      while (++i < nbImmuNames) {
        sb.append(immutableFilenamesStr[i]).append(pathSeparator);
      }
      newTable[1] = sb.toString();
      strings = newTable;
    }

    if (resourcesFiles != null && resourcesFiles.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-resources";
      newTable[1] = resourcesFiles;
      strings = newTable;
    }

    if (requiredTypes != null && requiredTypes.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-requiredTypes";
      newTable[1] = requiredTypes;
      strings = newTable;
    }

    // Needs a non-zero level value and a non-empty output directory. The value joins directory,
    // level and period with the path separator: directory out, level 2 and the default period give
    // out:2:10000 where the separator is a colon.
    if (logLevel != null && logLevel.computeLevelValue() != 0 && logOutputDir != null
        && logOutputDir.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-log";
      newTable[1] = logOutputDir + File.pathSeparator + logLevel.computeLevelValue()
          + File.pathSeparator + this.defaultLogPeriod;
      strings = newTable;
    }

    if (this.immutableBlocksNumber > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-immutableBlocksNumber";
      newTable[1] = String.valueOf(this.immutableBlocksNumber);
      strings = newTable;
    }

    if (this.immutableBlocksSize > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-immutableBlocksSize";
      newTable[1] = String.valueOf(this.immutableBlocksSize);
      strings = newTable;
    }

    // The flag text differs from the field name: autoStopWhenBrokenConnection is passed as
    // -autoStopIfBrokenConnection.
    if (this.autoStopWhenBrokenConnection) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-autoStopIfBrokenConnection";
      strings = newTable;
    }

    if (checkDeadObjects) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-checkDeadObjects";
      strings = newTable;
    }
    
    if (immutableBlocksRoot != null && immutableBlocksRoot.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-immutableBlocksRoot";
      newTable[1] = immutableBlocksRoot;
      strings = newTable;
    }
    
    if (stackFrameReification) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-stackFrameReification";
      strings = newTable;
    }
    
    if (aopStubs != null && aopStubs.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-aopStubs";
      newTable[1] = aopStubs;
      strings = newTable;
    }
    
    // The switch and the uid value are handled independently, so either can be passed without the
    // other.
    if (enableKernelUid) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 1];
      System.arraycopy(strings, 0, newTable, 1, nextFreeIndex);
      newTable[0] = "-enableKernelUid";
      strings = newTable;
    }
    
    if (kernelUid != null && kernelUid.length() > 0) {
      nextFreeIndex = strings.length;
      String[] newTable = new String[nextFreeIndex + 2];
      System.arraycopy(strings, 0, newTable, 2, nextFreeIndex);
      newTable[0] = "-kernelUid";
      newTable[1] = kernelUid;
      strings = newTable;
    }

    strings = addArgs(strings);

    launchRightS3(strings);
  }

  /**
   * Collects the absolute path of every file matched by each FileSet, in list order and then in
   * each set's iteration order. Each resource is cast to FileResource, so any other resource type
   * fails with ClassCastException.
   */
  private String[] getFilenames(final ArrayList<FileSet> fileSetList) {
    final ArrayList<String> filenames = new ArrayList<String>();
    for (int i = 0; i < fileSetList.size(); i++) {
      final FileSet set = fileSetList.get(i);
      for (Iterator iterator = set.iterator(); iterator.hasNext();) {
        FileResource fileResource = (FileResource) iterator.next();
        final String filename = fileResource.getFile().getAbsolutePath();
        filenames.add(filename);
      }
    }

    final String[] result = new String[filenames.size()];
    filenames.toArray(result);
    return result;
  }

  /**
   * Extension point that sees the complete argument array, with the main class last; the base
   * version returns the same array object unchanged.
   */
  public String[] addArgs(String[] originalStrings) {
    return originalStrings;
  }

  /**
   * Implemented by subclasses to run with the final arguments; execute calls it once, as its last
   * step.
   */
  public abstract void launchRightS3(String[] strings);

  /**
   * Ant calls this once per nested property element, then sets name and value on the returned
   * object; entries keep the order in which the elements appear.
   */
  public Property createProperty() {

    if (properties == null) {
      properties = new ArrayList<Property>();
    }

    Property prop = new Property();
    properties.add(prop);
    return prop;
  }

  /**
   * Inner (non-static) name and value pair for a nested property element; execute reads it only
   * through the getters to build -Dname=value.
   */
  public class Property {

    String name;

    String value;

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public void setLogOutputDir(final String path) {
    this.logOutputDir = path;
  }

  /**
   * Takes seconds and stores milliseconds: a period of 5 gives 5000.
   */
  public void setLogPeriod(final int period) {
    this.defaultLogPeriod = period * 1000;
  }

  /**
   * Each nested logLevel element replaces the previous LogLevel, so only the last one counts in
   * execute.
   */
  public LogLevel createLogLevel() {
    this.logLevel = new LogLevel();
    return this.logLevel;
  }

}
