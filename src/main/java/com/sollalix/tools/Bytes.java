package com.sollalix.tools;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 This class is an easy to use utility to read and write byte arrays from and to files.
**/

public class Bytes
{
  /**
   Try to read all of the contents of the specified filename and return it as an array of bytes.
   If it cannot read the contents or it encounters any issues, returns <code>null</code> (it does not check if the file exists or anything else first).
   @param filename The name of the file to read.
  **/
  public static byte[] loadFromFilename (String filename)
  {
    // The array size is taken from available() when the file is opened.
    byte[] code = null;
    DataInputStream input = null;
    try
    {
      input = new DataInputStream(new FileInputStream(filename));
      code = new byte[input.available()];
      input.readFully(code);
    }
    catch (EOFException ignored)
    {
    }
    catch (IOException ignored)
    {
      code = null;
    }
    finally
    {
      // Closing in finally releases the file even when reading fails. Close errors do not change
      // the result.
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    return code;
  }
  /**
   Return the absolute path to the named <code>filename</code>.
   If <code>filename</code> does not exist as given, it is taken relative to <code>relativeFromFile</code>.
   @param filename The name of the file for which we want the absolute path.
   @param relativeFromFile Path to which the filename may be relative (if <code>relativeFromFile</code> is a directory the filename is taken inside it; otherwise the directory containing that file is used); may be <code>null</code>.
   @return Returns null if <code>filename</code> does not exist and <code>relativeFromFile</code> is null or does not exist, the absolute path to the filename otherwise.
  **/
  public static String getAbsoluteFilename (String filename, String relativeFromFile)
  {
    // Existence is first checked relative to the working directory.
    File f = new File(filename);
    if (f.exists())
      return f.getAbsolutePath();
    if (relativeFromFile != null)
    {
      f = new File(relativeFromFile);
      if (f.exists())
      {
        // For a file, its parent directory is the base.
        if (!f.isDirectory())
          relativeFromFile = f.getAbsoluteFile().getParent();
        filename = relativeFromFile + java.io.File.separator + filename;
        f = new File(filename);
        // The combined path is not checked for existence, so a missing file under an existing base
        // still yields a path.
        return f.getAbsolutePath();
      }
    }
    return null;
  }
  /**
   Try to write <code>bytes</code> into the specified filename.
   If it cannot write all of the bytes returns <code>false</code> (it does not check if the file exists or anything else first).
   @param filename The name of the file to write.
   @param bytes The array of bytes to write into <code>filename</code>.
   @return <code>true</code> if OK else <code>false</code>.
  **/
  public static boolean writeIntoFilename (byte[] bytes, String filename)
  {
    // A null array throws NullPointerException rather than returning false.
    return writeIntoFilename(bytes, 0, bytes.length, filename);
  }
  /**
   Try to write part of <code>bytes</code> into the specified filename.
   If it cannot write all of that part of the bytes returns <code>false</code> (it does not check if the file exists or anything else first).
   @param filename The name of the file to write.
   @param bytes The array of bytes the part of which to write into <code>filename</code>.
   @param offset The byte from which the write starts.
   @param len The number of bytes to write from <code>bytes</code>.
   @return <code>true</code> if OK else <code>false</code>.
  **/
  public static boolean writeIntoFilename (byte[] bytes, int offset, int len, String filename)
  {
    FileOutputStream output = null;
    boolean ok = true;
    try
    {
      // Creates the file or truncates an existing one.
      output = new FileOutputStream(filename);
      output.write(bytes, offset, len);
      // Closing inside try lets a close failure return false. Clearing output keeps finally from
      // closing twice.
      output.close();
      output = null;
    }
    catch (IOException fileexception)
    {
      ok = false;
    }
    finally
    {
      // Reached only after a failed write, to release the file.
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException ignored)
        {
          ok = false;
        }
      }
    }
    return ok;
  }

  /**
   Try to write <code>bytes</code> into the specified filename.
   If it cannot write all of the bytes returns <code>false</code> (it does not check if the file exists or anything else first).
   @param filename The name of the file to write.
   @param someBytes An array of byte content, each of which will be written into <code>filename</code> after the previous chunk.
   @return <code>true</code> if OK else <code>false</code>.
  **/
  public static boolean writeIntoFilename (byte[][] someBytes, String filename)
  {
    FileOutputStream output = null;
    boolean ok = true;
    try
    {
      output = new FileOutputStream(filename);
      // Chunks are written back to back in array order. A null chunk throws NullPointerException,
      // which is not caught here.
      int max = someBytes.length;
      for (int i = 0; i < max; i++)
      {
        byte[] bytes = someBytes[i];
        output.write(bytes, 0, bytes.length);
      }
      output.close();
      output = null;
    }
    catch (IOException fileexception)
    {
      ok = false;
    }
    finally
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException ignored)
        {
          ok = false;
        }
      }
    }
    return ok;
  }

  /**
   * Try to read all of the contents of the given input stream and return it as an array of bytes.
   *
   * @param is The input stream to read.
   * @return the contents of the stream, an empty array if the stream is empty.
   */
  public static byte[] fullRead(InputStream is) throws IOException
  {
    int nbRead = 0;
    final int MAX_SIZE = 65536;
    byte[] result = new byte[0];
    byte[] buffer = new byte[MAX_SIZE];
    int read;

    // Loops until the stream reports end (-1), blocking as read does. Each pass reallocates result
    // to its exact new length, and the stream is left open for the caller.
    while ((read = is.read(buffer, 0, MAX_SIZE)) != -1)
    {
      byte[] newResult = new byte[result.length + read];
      System.arraycopy(result, 0, newResult, 0, result.length);
      System.arraycopy(buffer, 0, newResult, result.length, read);
      result = newResult;
      nbRead += read;
    }

    return result;
  }

}
