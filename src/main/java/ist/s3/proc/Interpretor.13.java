package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OS;
import ist.s3.S3;
import ist.s3.S3OptionsManager;
import ist.s3.load.Type;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;

public class Interpretor 
extends S3InterpretedThread
{    
    public boolean hardExternalException;
    public int nbMonitorsTaken;
	/**
	 * externalException != 0 means that an external exception is pending and has to be thrown
	 */
	public int externalException;
	public boolean isOnBlockingOp;
	public void blockingOperationOn () {
        isOnBlockingOp = true;
        S3Scheduler.Scheduler.blockingOperationOn (this);
    }
    public void blockingOperationOff () {
        isOnBlockingOp = false;
        waitForGCEnd ();
        S3Scheduler.Scheduler.blockingOperationOff (this);
    }
	// the exception is pinned while the stack trace is built
	public int fillInStackTrace (final int exception) {
		final int exceptionHandle = NativeInterface.pin (exception);
		final int array = getStackTrace ();
		final int ret = NativeInterface.pinnedObject (exceptionHandle);
		NativeInterface.releasePin (exceptionHandle);
		Memories.intMemory[ret + 76 >> 2] = array;
		return ret;
	}
    public int exceptionObject;
	// base pointer from which the stack frames are walked
	public long bp;
    // trace to array of IP
    public int getStackTrace () {
    	OS.suspendOSPreemption();
        int nb_ips = nbStackFrame (bp);
        int ips = SolritroRuntimeSupport.allocateArrayNoInit (nb_ips, 8);
	    grabIPs___3J (ips);
	    OS.resumeOSPreemption();
	    int a = allocateAndFillIpTrace (ips, nb_ips);
	    SolritroRuntimeSupport.free (ips);
        return a;
    }
    public int allocateAndFillIpTrace (final int ips, final int nb_ips) {
        final int array = NativeInterface.newArray (getLoader(), -10, nb_ips, 0);
        if (array == 0) {
        	SolritroRuntimeSupport.free (ips);
        	return 0;
        }
        int i = -1;
        while (++i < nb_ips) {
        	NativeInterface.putIntValueIntoArrayAtIndex (array, i, -10, (int)Memories.getLong (ips+i*8));
        }
        return array;
    }  
    public boolean throwExternalException () {
    	final boolean b = setExternalException ();
    	if (b) {
    		throwJavaException ();
    	}
    	return b;
    }
	public boolean setExternalException () {
		if ( externalException == 0 || ( nbMonitorsTaken != 0 && hardExternalException == false ) ) {
			return false;
		}
			fillInStackTrace (externalException); // put the stack trace into the exception object
			throw_ (externalException);
			clearEvent (1);
			externalException = 0;
		return true;
	}
	private void checkInvokeLimit () {
        final long nbInv = S3.EvalNbInkove ++;
        if (nbInv > 0) {
        	S3.stopOnEvalLimit (this);
        }
	}
	public void copyOfArrayOfReferences (final int source, final int sourceOffset, final int target,
			final int targetOffset, final int length, final int eltstype, final Type targetEltsType) {
		int i, inc, stop;
		if (sourceOffset < targetOffset) {
			i = length; 
			inc = -1;
			stop = 0;
		}
		else {
			i = -1;
			inc = +1;
			stop = length - 1;
		}
		while (i != stop) {
			i += inc;
            final int value = NativeInterface.getIntValueFromArrayAtIndex (source, i+sourceOffset, eltstype);
			if (value != 0 ) {
				final Type eltType = NativeInterface.getTypeFromId (Memories.intMemory[value + 4 >> 2]);
				if (eltType.checkcast (targetEltsType) == false) {
					throwNew (getLoader(), SolritroStringSupport.internString ("java/lang/ArrayStoreException"), 0);
					return;
				}
			}
            NativeInterface.putIntValueIntoArrayAtIndex (target, i+targetOffset, eltstype, value);
		}
	}
	public static void freeInterpretor () {
		SolritroRuntimeSupport.free (ERROR_DIV);
	}
	@Override
	public solriTro.lang.String getName () {
		if (applicationThread == 0) {
			return new solriTro.lang.String (SolritroStringSupport.internString ("no name"));
		}
		return NativeInterface.javaStringToNativeString (Memories.intMemory[applicationThread + 80 >> 2]);
	}

	public static int methodsPtr;
	public void cleanJavaErrorAfterCallMethod () {
		if (exceptionCheck ()) {
			if (S3OptionsManager.verbose (7)) {
				exceptionDescribe ();
			}
			exceptionClear ();
		}
	}
	public void clearPendingException () {
		exceptionObject = 0;
	}
	private void initializeWellKnownTypeClinit (final solriTro.lang.String typeStr) {
		final int bytes = typeStr.toByteArray ();
		final int typeName;
		try {
			typeName = getLoader().symbols.getByteArrayIndex___3BII (bytes, 0, 
					Memories.intMemory[bytes - 4 >> 2]);
		}
		finally {
			SolritroRuntimeSupport.free (bytes);
		}
		final Type type = getLoader().lookForAnyTypeNamed (typeName, true);
		if (type.needsInitialization ()) {
			classInitialize (type);
		}
	}
	
	 private static int ERROR_DIV; 
	public static void i2j_clinitCall () {
		ERROR_DIV = SolritroRuntimeSupport.allocateArray (new char[]{'D', 'i', 'v', 'i', 's', 'i', 'o', 'n', ' ', 'b', 'y',
				' ', 'z', 'e', 'r', 'o'});
		methodsPtr = -1;
	}
}
