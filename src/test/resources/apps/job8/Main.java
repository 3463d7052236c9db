// Job 8: host files through S3's file system (com.is2t.s3.io): write, read, list and delete.
// Run with an existing writable host folder as argument: stdout is Main.expected and the folder is
// left as it was.
import com.is2t.s3.io.File;
import com.is2t.s3.io.FileInputStream;
import com.is2t.s3.io.FileOutputStream;
import java.io.IOException;

public class Main {
	public static void main(String[] args) throws IOException {
		File dir = new File(args[0] + "/s3files");
		System.out.println("mkdir " + dir.mkdir());
		File a = new File(dir, "a.txt");
		File b = new File(dir, "b.txt");
		FileOutputStream out = new FileOutputStream(a);
		out.write("hello file".getBytes());
		out.close();
		out = new FileOutputStream(b.getPath());
		out.write('B');
		out.close();
		// With append set, the B is kept, so b.txt ends as the two bytes BC and its length is 2.
		out = new FileOutputStream(b.getPath(), true);
		out.write('C');
		out.close();

		FileInputStream in = new FileInputStream(a);
		byte[] buffer = new byte[64];
		// One read is enough because the 10 bytes of a.txt fit in the 64-byte buffer.
		int n = in.read(buffer);
		in.close();
		System.out.println("read " + new String(buffer, 0, n));
		System.out.println("length " + b.length() + " " + b.isFile());
		File c = new File(dir, "c.bin");
		out = new FileOutputStream(c);
		// 0xFF checks that read() returns 255 and not -1.
		out.write(0xFF);
		out.close();
		// There are 200 open and close cycles on c.bin, and each stream is closed before the next
		// opens.
		for (int i = 0; i < 200; i++) {
			in = new FileInputStream(c);
			n = in.read();
			in.close();
		}
		System.out.println("byte " + n + " " + c.delete());

		// c.bin was deleted above, so only a.txt and b.txt remain and there are 2 entries.
		String[] names = dir.list();
		System.out.println("entries " + names.length);
		for (int i = 0; i < names.length; i++) {
			System.out.println("has " + (names[i].equals("a.txt") || names[i].equals("b.txt")));
		}
		// dir is deleted last, once it is empty, so the host folder is left as before.
		System.out.println("delete " + a.delete() + " " + b.delete() + " " + dir.delete());
		System.out.println("exists " + dir.exists());
	}
}
