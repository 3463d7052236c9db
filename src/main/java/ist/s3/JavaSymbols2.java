/*
 * Copies the characters of a symbol chosen by index, fetched by reflectively calling a static
 * fillBuffer method on Support.classes[6]; on any failure it prints an error and ends the process.
 */
package ist.s3;

import solriTro.lang.Memories;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JavaSymbols2 {

  /**
   * Treats buffer as a memory address. It fetches the symbol's chars into a 50-char array, then
   * writes each one two bytes apart: length 3 at address 1000 writes to 1000, 1002 and 1004.
   * Returns the char count.
   */
  public static int fillBuffer(int symbolIndex,
      int buffer) {
    final int MaxNbChars = 50;
    final char buf[] = new char[50];

    final int length = fillBuffer(symbolIndex, buf);

    int i = -1;
    while (++i < length) {
      // each char takes two bytes in memory
      Memories.setChar(buffer + i * 2, buf[i]);
    }

    return length;
  }

  /**
   * Returns the count the reflective call yields. Any exception instead prints a license check
   * message with the cause and exits with status -1; the endless loop lets the method end without
   * a return, because System.exit does not return.
   */
  public static int fillBuffer(int symbolIndex, char[] buffer) {

    String MethodLoadVMRequiredTypes = new String(new char[] {'f', 'i', 'l', 'l', 'B', 'u',
        'f', 'f', 'e', 'r'});

    try {
      return ((Integer) dynamicInvokeSoarSupport(MethodLoadVMRequiredTypes, new Object[] {
          new Integer(symbolIndex), buffer})).intValue();
    } catch (InvocationTargetException e) {
      StringBuffer sb = new StringBuffer().append(new char[] {'L', 'i', 'c', 'e', 'n', 's',
          'e', ' ', 'c', 'h', 'e', 'c', 'k', ' ', 'f', 'a', 'i', 'l', 'e', 'd', ' ', '['});
      sb.append(e.getCause().getMessage());
      sb.append(new char[] {']', '.'});
      System.err.println(sb.toString());

    } catch (Throwable e) {
      StringBuffer sb = new StringBuffer().append(new char[] {'L', 'i', 'c', 'e', 'n', 's',
          'e', ' ', 'c', 'h', 'e', 'c', 'k', ' ', 'i', 'n', 't', 'e', 'r', 'n', 'a', 'l',
          ' ', 'e', 'r', 'r', 'o', 'r', ' ', '['});
      sb.append(e.getMessage());
      sb.append(new char[] {']', '.'});
      System.err.println(sb.toString());
    }

    System.exit(-1);

    while (true);
  }

  /**
   * Scans the public methods from last to first and invokes the first one named methodName as
   * static, with a null receiver. With several overloads, the one found last in getMethods order
   * wins, and no match throws RuntimeException.
   */
  public static Object dynamicInvokeSoarSupport(String methodName, Object[] arguments)
      throws InvocationTargetException, IllegalAccessException {

    Class c = Support.classes[6];
    Method[] methods = c.getMethods();

    for (int i = methods.length; --i >= 0;) {

      Method selectedMethod = null;

      if ((selectedMethod = methods[i]).getName().equals(methodName)) {
        return selectedMethod.invoke(null, arguments);
      }
    }

    throw new RuntimeException();
  }

}
