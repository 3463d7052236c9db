package ist.s3;

import solritro.os.ApplicationMode;

import ist.s3.codeCover.Trace;
import ist.s3.load.AppLoader;
import ist.s3.threads.S3Scheduler;
import ist.s3.threads.policy.NoSchedulingPolicy;
import ist.s3.threads.policy.PriorityPreemptiveRoundRobin;

/**
 * This ApplicationMode is begin called by OS at the end of OS initialization
 */
public class S3ApplicationMode extends solriTro.lang.Object implements ApplicationMode {

    /**
     * Abstraction for console general purpose messages
     */
    public static S3Messages messages;

    /**
     * Command line options manager
     */
    public static S3OptionsManager optionsManager;
    
    /**
     * Kept from construction and read by initialize; an empty array prints two messages and
     * returns before any memory or subsystem is set up.
     */
    public solriTro.lang.String[] args;
    
    /** Poll period when polling if all interpretors are to stop */
    public static final int POLL_END_PERIOD = 125;

    /**
     * Delegates with a fresh S3Factory, so S3.factory is set before initialize runs.
     */
    public S3ApplicationMode(solriTro.lang.String[] args) {
        this(args, new S3Factory());
    }

    public S3ApplicationMode(solriTro.lang.String[] args, S3Factory factory) {
        this.args = args;
        // S3.factory is static, so building another mode replaces the factory for everyone.
        S3.factory = factory;
    }

    public void idleLoop() {
    }

    public void initialize() {
        // Create the command line options manager
        optionsManager = new S3OptionsManager();
        // Create the general purpose messages abstraction
        messages = new S3Messages();

        // Check args
        if (args.length == 0) {
            // nothing to do ...
            messages.printS3Message(0);
            // Returning here leaves memories, the S3 instance and the scheduler uninitialized.
            messages.printS3Message(4);
            return;
        }

        // parse the command line provided options
        try {
            optionsManager.setOptionsFromCommandLine(args);
        } catch (FatalError e) {
            // A FatalError ends initialization with no further output from this method.
            return;
        }

        // Initialize S3's basic memories
        S3Memories.initialize(optionsManager.options, optionsManager.optionsPtr + 1);
        // Initialize the S3 singleton object ans system classes
        S3.INSTANCE.initialize();

        // now that system classes are all loaded, fill in the options that
        // need to access the S3 instance
        try {
            optionsManager.fillInOptions();
        } catch (FatalError e) {
            return;
        }

        // Initialize subsystems
        S3.INSTANCE.initializeHILManager(optionsManager);
        S3.INSTANCE.initializeFs3Manager(optionsManager);
        S3.INSTANCE.initializeJTWPManager(optionsManager);

        // Initialize the scheduler. The priority scheduler is only used
        // when no debugger is attached
        if ((optionsManager.schedulingPolicy == 1)
                && (S3.debugIface == null)) {
            // Built through a public method so a subclass can supply its own instance.
            S3Scheduler.Scheduler = newPriorityPreemptiveRoundRobin();
        }
        else {
            // Any policy value other than 1, or an attached debugger, runs with no scheduling
            // policy.
            S3Scheduler.Scheduler = new NoSchedulingPolicy();
        }

        // Create the delegated class loader for the kernel
        S3.INSTANCE.kernelLoader = new AppLoader(S3.INSTANCE, true);

        // Second pass: finish initializing the options before loading
        // potential class paths
        optionsManager.initializeOptionsSecondPass();

        // If no application was specified, stop there
        if(optionsManager.mainClassname == 0) {
            messages.printS3Message(5);
            messages.printS3Message(0);
            // No class is loaded or run on this path; the dependent threads are stopped before
            // returning.
            S3.INSTANCE.stopInterpretorsDependingThreads(false, null);
            return;
        }

        // Load the debugger class and all files explicitely specified
        // on the command line
        S3.INSTANCE.debuggerLoader.loadExplicitFilesAndOptions();
        // The debugger loader loads its explicit files before the kernel loader does.
        S3.INSTANCE.kernelLoader.loadExplicitFilesAndOptions();
        
        // launch the JVM
        S3.INSTANCE.runJavaApplication();
    }

    public PriorityPreemptiveRoundRobin newPriorityPreemptiveRoundRobin() {
		return new PriorityPreemptiveRoundRobin();
	}

	public void shutdown(int error){
      	S3Scheduler.removePotentialTerminatedThread(null);

        // warn debugger (if present)
        if (S3.debugIface != null) {
            // The debugger is notified before memories and the S3 instance are disposed.
            S3.debugIface.eventFilter.produceVMDeathEvent();
        }

        // Store tace
        if (S3.codeCoverageEnabled())
            Trace.storeTace();

        // say bue bue
        if (S3OptionsManager.verbose(1)) {
            messages.printS3Message(2);
            messages.printS3Message(3);
        }

        // dispose memories
        S3Memories.disposeRam();

        // dispose the options manager
        if (optionsManager != null) {
            optionsManager.dispose();
            // Nulled so a repeated shutdown skips disposing the options manager again.
            optionsManager = null;
        }

        // Cleanup the S3 singleton without nulling it
        if (S3.INSTANCE != null) {
            // Disposed but still referenced, so later reads of S3.INSTANCE still find an object.
            S3.INSTANCE.dispose();
        }
    }
    
    /**
     * Polls for death of all non daemon interpretors, then marks the VM
     * as stopping.
     */
    static void pollEndWrapper() {
        // Blocks the caller and checks every 125 ms with no timeout, so an interpretor that never
        // ends keeps this loop running.
        while (!S3Scheduler.allInterpretorsDone()) {
            solritro.os.Thread.sleep(POLL_END_PERIOD);
        }

        S3Scheduler.removePotentialTerminatedThread(null);

        // Mark the VM as stopping
        if (!S3.INSTANCE.isStopping) {
            // Set before stopping, so a later call skips stopping the threads and Trace.stop a
            // second time.
            S3.INSTANCE.isStopping = true;
            S3.INSTANCE.stopInterpretorsDependingThreads(false, null);

            Trace.stop();
        }
    }
}
