/*
 * Stands in for the HIL mock engine, outside code that is not in the repository: the JVM that runs the
 * mocks of an application's natives and connects to S3's HIL server (S3 option -hilConnection
 * [addr:]port, default 127.0.0.1:8001). A mock is a public class with the name of the application's
 * class, on this engine's class path, with a public static method of the native's name and descriptor.
 * Frames (little-endian, see ist.s3.hil.HILConnection): u1 type (| 0x80 for a reply), u2 id, u4 length,
 * content. It answers the handshake (11), getTypeUID (1), getMethodId (2; 0xFFFF = unknown), invoke (3;
 * arrays are sent back, immortal arrays are read and written through requests 4 and 5) and stop (9).
 * Mocks call getResourceContent (request 6) and stopS3 (request 10). It ends when S3 closes the link.
 * Usage: java -cp <engine>:<mocks> com.fenreren.hil.mock.HILMockEngine [host [port]]
 */
package com.fenreren.hil.mock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HILMockEngine {

  static final int VERSION = 0x20400;
  static final int UNKNOWN = 0xFFFF;

  /** The engine of this JVM, used by the mocks. */
  static HILMockEngine engine;

  private final DataInputStream in;
  private final OutputStream out;
  private final List<Class<?>> types = new CopyOnWriteArrayList<>();
  private final List<Method> methods = new CopyOnWriteArrayList<>();
  /** The requests sent to S3, by id, waiting for their reply. */
  private final Map<Integer, CompletableFuture<ByteBuffer>> pending = new ConcurrentHashMap<>();
  private final AtomicInteger nextId = new AtomicInteger();
  private volatile boolean closed;

  HILMockEngine(Socket socket) throws IOException {
    in = new DataInputStream(socket.getInputStream());
    out = socket.getOutputStream();
  }

  public static void main(String[] args) throws IOException, InterruptedException {
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8001;
    Socket socket = null;
    // S3 may not listen yet: retry for 30 s
    for (int i = 0; socket == null; i++) {
      try {
        socket = new Socket(host, port);
      } catch (IOException e) {
        if (i == 300) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    try (Socket s = socket) {
      engine = new HILMockEngine(s);
      engine.run();
    }
  }

  /** @return the content of a resource of the application run by S3, null if not found or too big */
  public static byte[] getResourceContent(String name) {
    byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
    ByteBuffer r = engine.request(6, new Out().u2(n.length).bytes(n));
    if (r.get() != 0 || r.get() != 0) {
      return null;
    }
    byte[] content = new byte[r.getInt()];
    r.get(content);
    return content;
  }

  /** Stops S3. */
  public static void stopS3() {
    engine.request(10, new Out());
  }

  void run() {
    byte[] header = new byte[7];
    try {
      while (true) {
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int type = h.get() & 0xFF;
        int id = h.getShort() & 0xFFFF;
        byte[] content = new byte[h.getInt()];
        in.readFully(content);
        ByteBuffer c = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        if ((type & 0x80) != 0) {
          CompletableFuture<ByteBuffer> reply = pending.remove(id);
          if (reply != null) {
            reply.complete(c);
          }
          continue;
        }
        switch (type) {
        case 11: // handshake: version, uid
          send(type | 0x80, id, new Out().u1(c.getInt() == VERSION ? 0 : 1));
          break;
        case 1: // getTypeUID
          send(type | 0x80, id, new Out().u2(typeUID(new String(content, StandardCharsets.ISO_8859_1))));
          break;
        case 2: // getMethodId: type uid, name, descriptor
          send(type | 0x80, id, new Out().u2(methodUID(c.getShort() & 0xFFFF, string(c), string(c))));
          break;
        case 3: { // invoke: the mock may call back S3, so it runs beside this loop
          Thread t = new Thread(() -> invoke(id, c));
          t.setDaemon(true);
          t.start();
          break;
        }
        case 9: // S3 stops
          send(type | 0x80, id, new Out().u1(0));
          break;
        default: // 12: close a native resource, not supported
          break;
        }
      }
    } catch (IOException | UncheckedIOException e) {
      // S3 has closed the connection
    }
    closed = true;
    pending.values().forEach(f -> f.completeExceptionally(new EOFException()));
  }

  private static String string(ByteBuffer c) {
    byte[] b = new byte[c.getShort() & 0xFFFF];
    c.get(b);
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  private int typeUID(String name) {
    try {
      Class<?> type = Class.forName(name.replace('/', '.'), true, HILMockEngine.class.getClassLoader());
      if (!types.contains(type)) {
        types.add(type);
      }
      return types.indexOf(type);
    } catch (ClassNotFoundException | LinkageError e) {
      return UNKNOWN;
    }
  }

  private int methodUID(int typeUID, String name, String descriptor) {
    for (Method m : types.get(typeUID).getMethods()) {
      if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(name) && descriptor
          .equals(MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString())) {
        methods.add(m);
        return methods.size() - 1;
      }
    }
    return UNKNOWN;
  }

  /** Runs a mock and replies with the arrays, the result or the exception it threw. */
  private void invoke(int id, ByteBuffer c) {
    Out reply;
    try {
      Method m = methods.get(c.getShort() & 0xFFFF);
      Class<?>[] types = m.getParameterTypes();
      Object[] args = new Object[types.length];
      int[] kinds = new int[types.length];
      int[] immortalUIDs = new int[types.length];
      int nbArrays = 0;
      for (int i = 0; i < types.length; i++) {
        Class<?> t = types[i];
        if (t.isArray()) {
          int kind = kinds[i] = c.get();
          int length = c.getInt();
          if (kind != 2) { // 0: content, 1: immortal, 2: null
            args[i] = Array.newInstance(t.getComponentType(), length);
            if (kind == 0) {
              decode(c, args[i], length);
              nbArrays++;
            } else {
              immortalUIDs[i] = c.getInt();
              ByteBuffer r = request(4, new Out().u4(immortalUIDs[i]).u4(0).u4(length));
              if (r.get() != 0) {
                throw new IllegalStateException("Immortal array too big for a HIL frame");
              }
              decode(r, args[i], length);
            }
          }
        } else if (t == long.class) {
          args[i] = c.getLong();
        } else if (t == double.class) {
          args[i] = c.getDouble();
        } else {
          args[i] = primitive(t, c.getInt());
        }
      }
      Object result;
      try {
        result = m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      reply = new Out().u1(0).u1(nbArrays);
      for (int i = 0; i < types.length; i++) {
        if (args[i] != null && types[i].isArray()) {
          int length = Array.getLength(args[i]);
          if (kinds[i] == 0) {
            encode(reply.u1(i).u4(0).u4(length), args[i]);
          } else {
            request(5, encode(new Out().u4(immortalUIDs[i]).u4(0).u4(length), args[i]));
          }
        }
      }
      reply.u1(0); // no native exception
      Class<?> r = m.getReturnType();
      if (r == long.class) {
        reply.u8((Long) result);
      } else if (r == double.class) {
        reply.u8(Double.doubleToRawLongBits((Double) result));
      } else if (r == float.class) {
        reply.u4(Float.floatToRawIntBits((Float) result));
      } else if (r == boolean.class) {
        reply.u4((Boolean) result ? 1 : 0);
      } else if (r == char.class) {
        reply.u4((Character) result);
      } else if (r != void.class) {
        reply.u4(((Number) result).intValue());
      }
    } catch (Throwable e) {
      StringWriter trace = new StringWriter();
      e.printStackTrace(new PrintWriter(trace));
      byte[] message = trace.toString().getBytes(StandardCharsets.ISO_8859_1);
      reply = new Out().u1(1).u4(message.length).bytes(message);
    }
    try {
      send(3 | 0x80, id, reply);
    } catch (UncheckedIOException e) {
      // S3 has closed the connection
    }
  }

  private static Object primitive(Class<?> t, int v) {
    if (t == int.class) {
      return v;
    } else if (t == float.class) {
      return Float.intBitsToFloat(v);
    } else if (t == char.class) {
      return (char) v;
    } else if (t == short.class) {
      return (short) v;
    } else if (t == byte.class) {
      return (byte) v;
    }
    return v != 0;
  }

  private static void decode(ByteBuffer c, Object array, int length) {
    for (int i = 0; i < length; i++) {
      if (array instanceof int[] a) {
        a[i] = c.getInt();
      } else if (array instanceof float[] a) {
        a[i] = c.getFloat();
      } else if (array instanceof long[] a) {
        a[i] = c.getLong();
      } else if (array instanceof double[] a) {
        a[i] = c.getDouble();
      } else if (array instanceof char[] a) {
        a[i] = c.getChar();
      } else if (array instanceof short[] a) {
        a[i] = c.getShort();
      } else if (array instanceof byte[] a) {
        a[i] = c.get();
      } else {
        ((boolean[]) array)[i] = c.get() != 0;
      }
    }
  }

  private static Out encode(Out o, Object array) {
    for (int i = 0, length = Array.getLength(array); i < length; i++) {
      if (array instanceof int[] a) {
        o.u4(a[i]);
      } else if (array instanceof float[] a) {
        o.u4(Float.floatToRawIntBits(a[i]));
      } else if (array instanceof long[] a) {
        o.u8(a[i]);
      } else if (array instanceof double[] a) {
        o.u8(Double.doubleToRawLongBits(a[i]));
      } else if (array instanceof char[] a) {
        o.u2(a[i]);
      } else if (array instanceof short[] a) {
        o.u2(a[i]);
      } else if (array instanceof byte[] a) {
        o.u1(a[i]);
      } else {
        o.u1(((boolean[]) array)[i] ? 1 : 0);
      }
    }
    return o;
  }

  /** Sends a request to S3 and waits for its reply. */
  ByteBuffer request(int type, Out content) {
    int id = nextId.getAndIncrement() & 0xFFFF;
    CompletableFuture<ByteBuffer> reply = new CompletableFuture<>();
    pending.put(id, reply);
    if (closed) {
      throw new UncheckedIOException(new EOFException("HIL connection closed"));
    }
    send(type, id, content);
    return reply.join();
  }

  private void send(int type, int id, Out content) {
    Out frame = new Out().u1(type).u2(id).u4(content.size());
    synchronized (out) {
      try {
        frame.writeTo(out);
        content.writeTo(out);
        out.flush();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** A frame content being written, little-endian. */
  static class Out extends ByteArrayOutputStream {

    Out u1(int v) {
      write(v);
      return this;
    }

    Out u2(int v) {
      return u1(v).u1(v >>> 8);
    }

    Out u4(int v) {
      return u2(v).u2(v >>> 16);
    }

    Out u8(long v) {
      return u4((int) v).u4((int) (v >>> 32));
    }

    Out bytes(byte[] b) {
      write(b, 0, b.length);
      return this;
    }
  }
}
