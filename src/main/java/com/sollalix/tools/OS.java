package com.sollalix.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/** This class is an easy to use launcher for external commands.
 **/
public class OS
{
  /**
   * Returned on timeout, or when the wait loop throws.
   */
  public static final int WatchdogExit = -1;
  /** Fetch all available characters from a stream and append it to <code>sb</code>.
   * @param in The stream from which to fetch the available bytes.
   * @param sb The buffer in which to append those bytes, or <code>null</code> to discard them.
   * @return <code>true</code> if bytes were fetched, <code>false</code> if none or on error.
   **/
  private static boolean fetchAvailable (InputStream in, StringBuffer sb)
  {
    // Uses available() so it never blocks.
    int av;
    try
      { av = in.available(); }
    catch (IOException t)
      { return false; }
    if (av > 0)
    {
      byte[] ac = new byte[av];
      try
        { av = in.read(ac); }
      catch (IOException t)
        { return false; }
      // Bytes become chars one for one with no charset decoding. Sign extension maps bytes above
      // 0x7F to 0xFF80..0xFFFF.
      char[] ca = new char[av];
      int i = av;
      while (--i >= 0)
        ca[i] = (char)ac[i];
      if (sb != null)
        sb.append(ca);
      return true;
    }
    return false;
  }

  /** Executes a process and returns the exit state of this process.
   * For example:
   * <pre>
   * 		command.addElement(mudir+File.separator+"xsb");
   *    	command.addElement("-e");
   *    	command.addElement("compiler:compile('"+filename+"').xsb");
   * 		command.addElement("-e");
   * 		command.addElement("cmdline:halt.xsb");
   * 		int state = runProcess(Runtime.getRuntime().exec((String[])command.toArray()),5,stdout,null);
   * 		return state != 0 || stdout.length() != 0;
   * </pre>
   * @param p The process that was previously launched.
   * @param allocatedTime How many seconds to allocate for the process before killing it. If the process does not return after <code>allocatedTime</code> it is killed.
   * @param stdOutBuffer Where to store any output from the process. Use null if no interest.
   * @param stdErrBuffer Where to store any errors from the process. Use null if no interest.
   * @return The exit value associated to the process. If the process is killed because of the watchdog then -1 is returned.
   **/
  public static int runProcess (Process p, final int allocatedTime, StringBuffer stdOutBuffer, StringBuffer stdErrBuffer)
  {
    // One-element arrays let the anonymous Runnable read and change these values, since captured
    // locals must be final.
    final Process process[] = new Process[1];
    process[0] = p;
    final InputStream stdOut = process[0].getInputStream();
    final InputStream stdErr = process[0].getErrorStream();
    final int NotDone[] = new int[1];
    // -2 marks "still running" and is distinct from WatchdogExit.
    NotDone[0] = -2;
    final int done[] = new int[] {NotDone[0]};
    Thread watch = new Thread(
      new Runnable()
      {
        // Counts 500 ms ticks, so 2*allocatedTime ticks is about allocatedTime seconds. With 5 it
        // fires on the 11th tick, after about 5.5 s.
        int dog = 0;
        public void run()
        {
          while (true)
          {
            try { Thread.sleep(500); } catch (InterruptedException t) { }
            dog++;
            try
            {
              // process[0] is null once the main thread has destroyed the process after a timeout,
              // which ends this thread.
              if (process[0] != null)
                done[0] = process[0].exitValue();
              // exitValue throws IllegalThreadStateException while the process runs, so this
              // return is reached only after it has ended.
              return;
            }
            catch (IllegalThreadStateException ti)
            {
              if (dog > 2 * allocatedTime)
                done[0] = WatchdogExit;
            }
          }
        }
      }
    );
    watch.start();
    try
    {
      // Draining both streams while waiting keeps the child from stalling on a full output pipe.
      do
      {
        try { Thread.sleep(500); } catch (InterruptedException t) { }
        fetchAvailable(stdOut,stdOutBuffer);
        fetchAvailable(stdErr,stdErrBuffer);
      }
      while (done[0] == NotDone[0]);
    }
    catch (Throwable t) 
    { 
      done[0] = WatchdogExit; 
    }
    if (done[0] == WatchdogExit)
    {
      process[0].destroy();
      process[0] = null;
    }
    System.gc();
    System.runFinalization();
    // Drains leftover output. Because || short-circuits, stderr is polled only when stdout had
    // nothing, and the loop ends once both report nothing in one pass.
    while (fetchAvailable(stdOut,stdOutBuffer) || fetchAvailable(stdErr,stdErrBuffer))
      { }
    return done[0];
  }
  
  /** Executes a process and returns the exit state of this process.
   * For example:
   * <pre>
   * 		int state = runCommand(command,null,5,stdout,null);
   * 		return state != 0 || stdout.length() != 0;
   * </pre>
   * @param command A single string to run in a separate process. If <code>command</code> is <code>null</code>, this is equivalent to calling Runtime.getRuntime().exec(null,envp). The string <code> command</code> is broken into tokens (using a default StringTokenizer created by the new StringTokenizer(command) expression) and these tokens are then used to create an array. See exec(String[] cmdarray, String[] envp) for more details.
   * @param envp Null or an array of strings. Each element of the array must have name=value format, where `name' is the name of an environment variable and `value' is the string that it is to be associated with. If the array is not null, then the newly created process's environment includes env variable settings for all the variables in the array.
   * @param allocatedTime How many seconds to allocate for the process before killing it. If the process does not return after <code>allocatedTime</code> it is killed.
   * @param stdOutBuffer Where to store any output from the process. Use null if no interest.
   * @param stdErrBuffer Where to store any errors from the process. Use null if no interest.
   * @return The exit value associated to the process. If the process is killed because of the watchdog then -1 is returned; if it could not be started then 1 is returned.
   * @see Runtime.exec(String,String[])
   **/
  public static int runCommand (String command, String[] envp, int allocatedTime, StringBuffer stdOutBuffer, StringBuffer stdErrBuffer)
  {
    Process p;
    try { p = Runtime.getRuntime().exec(command,envp); }
    catch (Throwable t) 
    {
      // The start failure's stack trace goes to stdOutBuffer, or to stdErrBuffer only when
      // stdOutBuffer is null.
      StringBuffer sb = (stdOutBuffer == null ? (stdErrBuffer == null ? null : stdErrBuffer) : stdOutBuffer);
      if (sb != null)
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ps.flush();
        sb.append(baos.toString());
      }
      // A start failure returns 1, the same as a process that exits with 1.
      return 1; 
    }
    return runProcess(p,allocatedTime,stdOutBuffer,stdErrBuffer);
  }
  /** Executes a process and returns the exit state of this process.
   * For example:
   * <pre>
   * 		command.addElement(mudir+File.separator+"xsb");
   *    	command.addElement("-e");
   *    	command.addElement("compiler:compile('"+filename+"').xsb");
   * 		command.addElement("-e");
   * 		command.addElement("cmdline:halt.xsb");
   * 		int state = runCommand((String[])command.toArray(),null,5,stdout,null);
   * 		return state != 0 || stdout.length() != 0;
   * </pre>
   * @param cmdArgs The command to call and its arguments.
   * @param envp Null or an array of strings. Each element of the array must have name=value format, where `name' is the name of an environment variable and `value' is the string that it is to be associated with. If the array is not null, then the newly created process's environment includes env variable settings for all the variables in the array.
   * @param allocatedTime How many seconds to allocate for the process before killing it. If the process does not return after <code>allocatedTime</code> it is killed.
   * @param stdOutBuffer Where to store any output from the process. Use null if no interest.
   * @param stdErrBuffer Where to store any errors from the process. Use null if no interest.
   * @return The exit value associated to the process. If the process is killed because of the watchdog then -1 is returned; if it could not be started then 1 is returned.
   * @see Runtime.exec(String[],String[])
   **/
  public static int runCommand (String[] cmdArgs, String[] envp, int allocatedTime, StringBuffer stdOutBuffer, StringBuffer stdErrBuffer)
  {
    Process p;
    // Same failure handling as the String form above.
    try { p = Runtime.getRuntime().exec(cmdArgs,envp); }
    catch (Throwable t) 
    {
      StringBuffer sb = (stdOutBuffer == null ? (stdErrBuffer == null ? null : stdErrBuffer) : stdOutBuffer);
      if (sb != null)
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ps.flush();
        sb.append(baos.toString());
      }
      return 1; 
    }
    return runProcess(p,allocatedTime,stdOutBuffer,stdErrBuffer);
  }
  /**
   * Run a command and copy its output and errors to the console.
   * When the method returns, the process has completed.  If you
   * hope to run the process asynchronously, or if you do not want
   * to wait for the process to complete, you probably should use the
   * java.lang classes for running command directly.
   * <p>
   * If error messages or other results of the process need to be processed,
   * use of the java.lang classes directly is recommended!
   *
   * @param s the command that we want to run.
  **/
  public static void runCommand(String s)
  {
    // Has no timeout and waits until the process ends. Stderr is echoed to System.out too, one
    // char per byte.
    Runtime runtime = Runtime.getRuntime();
    try
    {
      final Process process[] = new Process[1];
      process[0] = runtime.exec(s);
      final InputStream stdOut = process[0].getInputStream();
      final InputStream stdErr = process[0].getErrorStream();
      boolean running = true;
      while (running)
      {
        int outAv = stdOut.available();
        int errAv = stdErr.available();
        if (outAv > 0)
          System.out.print((char)stdOut.read());
        if (errAv > 0)
          System.out.print((char)stdErr.read());
        // Stops only when both streams were empty in the same pass and the process has ended, so
        // buffered output is printed first.
        if (outAv == 0 && errAv == 0)
          try
          {
            // throws while the process is still running
            process[0].exitValue();
            running = false;
          }
          catch (IllegalThreadStateException ignored) { }
      }
    }
    catch (IOException ioe)
    {
      // Start and read errors are only printed, and the method returns normally.
      ioe.printStackTrace();
    }
  }
  /** Read a line from standard input.
   * Reading is stopped at a newline character.
   * @return <code>null</code> if there was an error reading the input line, or there was end-of-file before the first character could be read, the input line otherwise. Note that if there was end-of-file after some characters were read, these are returned.
  **/
  public static String readLine()
  {
    return readLine(System.in);
  }
  /** Read a line from an input stream.
   * Reading is stopped at a newline character.
   * @param in The input stream in which to do the reading.
   * @return <code>null</code> if there was an error reading the input line, or there was end-of-file before the first character could be read, the input line otherwise. Note that if there was end-of-file after some characters were read, these are returned.
   **/
  public static String readLine(InputStream in)
  {
    // Reads one byte per char with no charset. Only '\n' ends the line, so a preceding '\r' stays
    // in the result.
    StringBuffer sb = new StringBuffer();
    try
    {
      int nb;
      while ((nb = in.read()) != '\n')
      {
        if (nb == -1)
          return (sb.length() > 0 ? sb.toString() : null );
        else
          sb.append((char)nb);
      }
    }
    catch (IOException e) 
    {
      return null;
    }
    // An empty line returns an empty string, not null.
    return sb.toString();
  }
}
