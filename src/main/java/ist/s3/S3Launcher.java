/*
 * Runs the interpreter in a single call. launch converts the host arguments, runs the static
 * initialisation of the listed classes, builds an S3ApplicationMode and passes it to OS.start.
 * After OS.start returns, launch prints memory use, clears static references through
 * cleanClassConstants, and asks runtime support to dispose of what remains. Any Throwable is sent
 * to the unrecoverable error handler, and allocation tracing is ended in every case. main wraps
 * launch and turns a non-zero exit code into the host process's exit status.
 */
package ist.s3;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solriTro.lang.support.UnrecoverableErrorHandler;

import solritro.os.ApplicationMode;
import solritro.os.OS;

import ist.s3.tool.Tools;

/**
 * s3 main object
 */
public class S3Launcher extends solriTro.lang.Object {

	/**
	 * launch never calls this method, so it only affects a run if it is invoked before launch.
	 */
	public static void i2j_setSanityCheck() {
		Tools.setDebugMode(true);
	}
	
  /**
   * triggers execution of class files clinit
   */
  private static void i2j_executeClinit() {
    // Class files initialized as D2J clinits
    ist.s3.load.Loader.i2j_clinitCall();
    // Static initialisation runs explicitly, in this listed order, before any S3 object is
    // created. Moving or removing an entry changes when that class's statics are set relative to
    // the classes around it.
    com.fenreren.drivers.network.S3NetworkSystem.i2j_clinitCall();
    ist.s3.lang.java.JavaNativesPool.i2j_clinitCall();
    ist.s3.lang.java.JavaEcomNativesPool.i2j_clinitCall();
    ist.s3.load.AppLoader.i2j_clinitCall();
    ist.s3.kf.SharedInterfaces.i2j_clinitCall();
    ist.s3.allocator.Allocator.i2j_clinitCall();
    jdwp.Location.i2j_clinitCall();
    ist.s3.load.DebugLoader.i2j_clinitCall();
    ist.s3.threads.S3InterpretedThread.i2j_clinitCall();
    ist.s3.proc.Interpretor.i2j_clinitCall();
    ist.s3.threads.S3Scheduler.i2j_clinitCall();
    ist.s3.soar.SelectedMethod.i2j_clinitCall();
    ist.s3.soar.SoarFileInfo.i2j_clinitCall();
    ist.s3.kf.Feature.i2j_clinitCall();
    ist.s3.kf.Kernel.i2j_clinitCall();
    ist.s3.S3.i2j_clinitCall();
    ist.s3.symbols.SymbolsTable.i2j_clinitCall();
    ist.s3.load.Classfile.i2j_clinitCall();
    ist.s3.load.Type.i2j_clinitCall();
    ist.s3.allocator.ObjectSP.i2j_clinitCall();
    ist.s3.bon.ResourceBufferSP.i2j_clinitCall();
    ist.s3.codeCover.Trace.i2j_clinitCall(); 
    ist.s3.monitoring.logs.LoggerThread.i2j_clinitCall(); 
    solritro.os.OS.i2j_clinitCall(); 
    ist.s3.S3Memories.i2j_clinitCall(); 
    ist.s3.proc.OpcodesConstantes.i2j_clinitCall(); 
    ist.s3.monitoring.logs.LogConstants.i2j_clinitCall(); 
    ist.s3.natives.NativesResolverException.i2j_clinitCall(); 
    ist.s3.FatalError.i2j_clinitCall(); 
    ist.s3.microjvm.MemorySimulation.i2j_clinitCall(); 
    ist.s3.heapDump.HeapDumper.i2j_clinitCall(); 
    ist.s3.tool.ParserException.i2j_clinitCall(); 
    ist.s3.immutables.ImmutablesFileInfo.i2j_clinitCall(); 
    ist.s3.immutables.ImmutablesManager.i2j_clinitCall(); 
    ist.s3.immutables.ImmutableLoadingException.i2j_clinitCall(); 
    ist.s3.hil.HILException.i2j_clinitCall(); 
    ist.s3.hil.InvokeRemoteMethodException.i2j_clinitCall(); 
    ist.s3.proc.StackOverflowError.i2j_clinitCall(); 
    ist.s3.monitoring.jtwp.ServerConstants.i2j_clinitCall(); 
    ist.s3.monitoring.jtwp.JTWPException.i2j_clinitCall(); 
    ist.s3.soar.SoarTypesSize.i2j_clinitCall(); 
    ist.s3.microjvm.info.MicroJvmInfoFile.i2j_clinitCall(); 
    com.fenreren.tools.xml.XMLHelper.i2j_clinitCall(); 
    ist.s3.stackAnalyser.MethodsStackCLDC.i2j_clinitCall(); 
    ist.s3.stackAnalyser.MethodsStack.i2j_clinitCall(); 
    ist.s3.soar.InvalidSoarInfoFileException.i2j_clinitCall(); 
    ist.s3.lang.java.NumberFormatException.i2j_clinitCall(); 
    ist.s3.tests.CheckHelper.i2j_clinitCall(); 
    ist.s3.kf.FakePrincipal.i2j_clinitCall(); 
    }
    
	/**
	 * S3 main
	 * 
	 * @param javaArgs reference on the command line arguments
	 */
	public static void main(String[] javaArgs) {
		// An exit code of 0 lets the JVM end normally once main returns. Any other value, for
		// example 3, ends the host process immediately with status 3.
		launch(javaArgs);
		// the host process ends with the code of the application's System.exit
		if (S3.INSTANCE.exitCode != 0)
			System.exit(S3.INSTANCE.exitCode);
	}

	/**
	 * Runs S3 and returns (the Ant task calls it in the Ant JVM)
	 */
	public static void launch(String[] javaArgs) {

		// All steps share one try block, so a failure anywhere, including class initialisation,
		// goes to the unrecoverable handler instead of reaching main.
		try {
			// Initializes arguments
			SolritroRuntimeSupport.setPropertiesPrefix("S3");

			// Each host string is converted to the runtime's own String type. The same array is
			// later passed to disposeAll.
			solriTro.lang.String[] args = SolritroStringSupport
					.fromJavaLangString(javaArgs);

			// Execute the clinits for all D2J classes
			i2j_executeClinit();

			// Create the application mode
			ApplicationMode appMode = new S3ApplicationMode(args,
					new S3Factory());

			// start the OS using the default application mode
			OS.start(appMode);

			// Print memories current occupation before clearing the
			// static references
			S3Memories.printMemoriesOccupation();

			
			// Cleanup the static members
			cleanClassConstants();
                        
			// Perform an allocated memory leak check
			SolritroRuntimeSupport.disposeAll(args);

		} catch (Throwable e) {
			UnrecoverableErrorHandler.getHandler().handleError(e);
		} finally {
			// This runs whether launch completes or fails, so allocation tracing is always closed.
			SolritroRuntimeSupport.traceEndAllocation();
		}
	}

  /**
   * this method will clean class references
   */
  public static void cleanClassConstants(){
		// Releases the static references held by these classes. launch calls it after the memory
		// print and before disposeAll's leak check. S3 is freed last, after every other class in
		// the list.
		jdwp.Location.freeLocation();
		ist.s3.threads.S3Scheduler.freeS3Scheduler();
		ist.s3.proc.Interpretor.freeInterpretor();
		ist.s3.proc.OpcodesConstantes.freeOperands(); 
		ist.s3.codeCover.Trace.freeTrace();
		ist.s3.symbols.SymbolsTable.freeSymbolsTable();
                ist.s3.monitoring.logs.LogConstants.freeLogConstants();
                ist.s3.soar.SoarTypesSize.freeSoarTypeSize();
                ist.s3.stackAnalyser.MethodsStackCLDC.freeMethodsStackCLDC();
                ist.s3.stackAnalyser.MethodsStack.freeMethodsStack();
                solriTro.io.FileDescriptor.freeFileDescriptor();
                ist.s3.immutables.ImmutablesFileInfo.freeImmutablesFileInfo();
		ist.s3.monitoring.logs.EventLogger.freeLogger(); 
		solriTro.io.File.freeFile();
		ist.s3.soar.SelectedMethod.freeSelectedMethod();
		ist.s3.S3.freeS3();
  }

}
