package ist.s3.io.fs;

import com.fenreren.classpath.DirClasspath;
import com.fenreren.classpath.EntryFilter;
import com.fenreren.classpath.FileClasspath;
import com.fenreren.classpath.JarClasspath;
import com.fenreren.classpath.StopListException;
import com.sollalix.tools.IntToObjectTable;

import solriTro.io.File;
import solriTro.io.FileDescriptor;
import solriTro.io.FileInputStream;
import solriTro.io.FileOutputStream;
import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.I2jConstants;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solriTro.util.jar.JarEntry;
import solriTro.util.jar.JarFile;

import ist.s3.S3Messages;
import ist.s3.load.FoundResourceListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Descriptors are plain ints in two ranges: input streams from 0 to MAX_NUMBER_OF_STREAMS-1 index
 * inputStreams directly, and output streams from MAX_NUMBER_OF_STREAMS to twice that minus one
 * index outputStreams after subtracting MAX_NUMBER_OF_STREAMS. Path arguments are references to
 * 0-terminated byte arrays.
 */
public class FileSystem implements I2jConstants {
	
	// to save jar entries
	private static final Map<String, Set<String>> jarEntries = new HashMap<String, Set<String>>();
	
	private int in;
	private int out;
	private int err;
	
	private final FileInputStream [] inputStreams = new FileInputStream [MAX_NUMBER_OF_STREAMS];
	private final FileOutputStream[] outputStreams = new FileOutputStream[MAX_NUMBER_OF_STREAMS];
	
	private int inputStreamsPtr = -1;
	/**
	 * One below MAX_NUMBER_OF_STREAMS, so the first increment in the constructor yields 128, the
	 * first output descriptor: stdin is 0, stdout 128 and stderr 129.
	 */
	private int outputStreamsPtr = 127;
	
	public static int MAX_NUMBER_OF_STREAMS = 128;
	
	public final static int NAME_MAX = 256;
	
	public FileSystem() {
		inputStreams[in = ++inputStreamsPtr] = new FileInputStream(FileDescriptor.in);
		stdOutputStream = outputStreams[(out = ++outputStreamsPtr) - MAX_NUMBER_OF_STREAMS] = new FileOutputStream(FileDescriptor.out);
		errOutputStream = outputStreams[(err = ++outputStreamsPtr) - MAX_NUMBER_OF_STREAMS] = new FileOutputStream(FileDescriptor.err);
	}
	
	public int in() {return in;}
	public int out() {return out;}
	public int err() {return err;}
	
	public boolean isFileInputStream(int fd) {
		return (0 <= fd) && (fd < MAX_NUMBER_OF_STREAMS);
	}
	
	public boolean isFileOutputStream(int fd) {
		return (MAX_NUMBER_OF_STREAMS <= fd) && (fd < 2 * MAX_NUMBER_OF_STREAMS);
	}
	
	public FileInputStream getFileInputStream(int fd) {
		return inputStreams[fd];
	}
	
	public FileOutputStream getFileOutputStream(int fd) {
		return outputStreams[fd - MAX_NUMBER_OF_STREAMS];
	}
	
	/**
	 * Counts occupied slots in both tables, including the three standard streams, so a fresh
	 * instance reports 3.
	 */
	public int aliveStreams() {
		int nb = 0;
		FileInputStream[] inputStreams = this.inputStreams;
		for(int i = MAX_NUMBER_OF_STREAMS; --i>=0;) {
			if(inputStreams[i] != null) {
				nb++;
			}
		}
		FileOutputStream[] outputStreams = this.outputStreams;
		for(int i = MAX_NUMBER_OF_STREAMS; --i>=0;) {
			if(outputStreams[i] != null) {
				nb++;
			}
		}
		return nb;
	}
	
	public FileOutputStream stdOutputStream;
	public FileOutputStream errOutputStream;

	/**
	 * -1 when fd is not an input descriptor or its slot is empty.
	 */
	public int available(int fd) {
		if(isFileInputStream(fd)) {
			FileInputStream istream = getFileInputStream(fd);
			if(istream != null) {
                return istream.available();
			}
		}
		return -1;
	}
	
	/**
	 * The path is copied without a terminator and only when it fits in buffer; the return is its
	 * length, or -1 when it does not fit or cannot be resolved.
	 */
	public int canonicalPath(int path,int buffer) {
		File file = newFile(path);
		solriTro.lang.String canonicalPath = file.getCanonicalPath();
		int bufferSize = SolritroArraySupport.length(buffer);
		if(canonicalPath!=null) {
			int size = canonicalPath.length();
			if(size<=bufferSize) {
				Array.copy8Bits(canonicalPath.chars,0,buffer,0,size);
				return size;
			}
		}
		if(canonicalPath!=null) canonicalPath.i2j_disposeAndFree();
		return -1;
	}
	
	/**
	 * stdin, stdout and stderr are never closed; closing one of them, an empty slot or an
	 * out-of-range descriptor returns -1.
	 */
	public int close(int fd) {
		if(isFileInputStream(fd)) {
			if(fd!=in) {
				FileInputStream istream = getFileInputStream(fd);
				if(istream != null) {
					inputStreams[fd] = null;
					istream.close();
		            return 0;
		        }
			}
		} else if(isFileOutputStream(fd)) {
			if (fd != out && fd != err) {
				FileOutputStream ostream = getFileOutputStream(fd);
				if(ostream != null) {
					outputStreams[fd - MAX_NUMBER_OF_STREAMS] = null;
					ostream.close();   
					return 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * -1 for an unterminated path, 0 for anything that is not a directory.
	 */
	public int dirLength(int path) {
		File dir = newFile(path);
		if(dir == null) return -1;
		if(!dir.isDirectory()) return 0;
		return dir.list().length;
	}
	
	/**
	 * Creates a File with the specified path if it is null terminated. Otherwise returns null.
	 * Creates a new String.
	 * @param path a byte array that must be null terminated.
	 * @return the file, or null if the path is not null terminated.
	 */
	private File newFile(int path) {
		// The terminator is not part of the name: an array of length 4 holding "abc" and a 0 gives
		// a 3-character path. Callers turn a null result into -1.
		final int size = SolritroArraySupport.length(path) - 1;
        // Warning: the path string must be null terminated.
        if(Memories.getByte(path + size) != 0) {
            return null;
        }
        solriTro.lang.String str = new solriTro.lang.String(path, null, 0, size);
        File f = new File(str);
        str.i2j_disposeAndFree();
        return f;		
	}
	
	public int exists(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		if(file.exists()) return 1;
		return 0;
	}
	
	public int fopen(int bytes, solriTro.lang.String mode) {
		final int trueLength = SolritroArraySupport.length(bytes) - 1;
		// Warning: the path string must be null terminated.
	    if(Memories.getByte(bytes + trueLength) != 0) {
	        return -1;
	    }
		// mode is compared by reference, so it must be the very instance internString returns for
		// "r", "w" or "a"; any other string, even with equal text, gives -1.
		if(mode ==  SolritroStringSupport.internString("r")) {
			return fopenFileStream(bytes, 0, trueLength,true,false);
		} else if(mode ==  SolritroStringSupport.internString("w")) {
			return fopenFileStream(bytes, 0, trueLength,false,false);
		} else if(mode == SolritroStringSupport.internString("a")) {
			return fopenFileStream(bytes, 0, trueLength,false,true);
		} else {
			return -1;
		}
	}
	
	/**
	 * Slots are handed out round robin: the scan starts one past the last slot given and wraps, so
	 * a just-closed descriptor number is not reused at once. The _offset and _count arguments are
	 * not read; the name length comes from the array length minus the trailing 0.
	 */
	private int fopenFileStream(int chars,int _offset,int _count,boolean read,boolean append) {
		int size = SolritroArraySupport.length(chars) - 1;
		solriTro.lang.String name = new solriTro.lang.String(chars,null,0,size);
		File file = new File(name);
		name.i2j_disposeAndFree();
		int place;
		if(read) {
			// The file must exist
			if(!file.exists()) return -1;
			// The file must be readable
			if(!file.canRead()) return -1;
			int inputStreamsPtr = this.inputStreamsPtr;
			place = inputStreamsPtr + 1;
			if(place == MAX_NUMBER_OF_STREAMS) {
				place = 0;
			}
			final FileInputStream[] inputStreams = this.inputStreams;
			while((place != inputStreamsPtr) && (inputStreams[place] != null)) {
				place++;
				if(place == MAX_NUMBER_OF_STREAMS) { 
					place = 0;
				}
			}
			// Coming back to the starting slot means every other slot is occupied, so the call
			// returns -1 without opening anything.
			if(place == inputStreamsPtr) return -1; // overflow
			this.inputStreamsPtr = place;
		} else {
			// The file must be writable in case of append
			if(append && !file.canWrite()) return -1;
			int outputStreamsPtr = this.outputStreamsPtr;
			place = outputStreamsPtr + 1;
			if(place == 2 * MAX_NUMBER_OF_STREAMS) {
				place = MAX_NUMBER_OF_STREAMS;
			}
			final FileOutputStream[] outputStreams = this.outputStreams;
			while(place != outputStreamsPtr && (outputStreams[place-MAX_NUMBER_OF_STREAMS] != null)) {
				place++;
				if(place == 2 * MAX_NUMBER_OF_STREAMS) {
					place = MAX_NUMBER_OF_STREAMS;
				}
			}
			if(place == outputStreamsPtr) return -1; // overflow
			this.outputStreamsPtr = place;
		}
		if(read) {
			this.inputStreams[place] = new FileInputStream(file.getAbsolutePath());
		} else {
			this.outputStreams[place - MAX_NUMBER_OF_STREAMS] = new FileOutputStream(file,append);	
		}
		return place;
	}
	
	public int fread(int fd,int _offset,int _size,int bytes) {
		if(isFileInputStream(fd)) {
			FileInputStream istream = getFileInputStream(fd);
			if(istream != null) {
                return istream.read___3BII(bytes,_offset,_size);
			}
		}
		// -2 stays apart from the -1 that stream reads report at end of data, marking a bad or
		// closed descriptor instead.
		return -2;
	}
	
	public int fread(int fd,int _offset,int _size,byte[] bytes) {
		if(isFileInputStream(fd)) {
			FileInputStream istream = getFileInputStream(fd);
			if(istream != null) {
                return istream.read(bytes,_offset,_size);
			}
		}
		return -2;
	}
	
	public int fwrite(int bytes,int _offset,int _count,int fd) {
		if(isFileOutputStream(fd)) {
			FileOutputStream ostream = getFileOutputStream(fd);
			if(ostream != null) {
                return ostream.write___3BII(bytes,_offset,_count);
			}
		}
		return -1;
	}
	
	public int fwrite(byte[] bytes,int _offset,int _count,int fd) {
		if(isFileOutputStream(fd)) {
			FileOutputStream ostream = getFileOutputStream(fd);
			if(ostream != null) {
                return ostream.write(bytes,_offset,_count);
			}
		}
		return -1;
	}
	
	public int isDirectory(int path) {
		File dir = newFile(path);
		if(dir == null) return -1;
		boolean b = dir.isDirectory();
		return b ? 1 : 0;
	}
	
	public int isFile(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.isFile() ? 1 : 0;
	}

	public int isHidden(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.isHidden() ? 1 : 0;
	}
	
	public int isReadOnly(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.canRead() ? 1 : 0;
	}
	
	public int isWriteOnly(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.canWrite() ? 1 : 0;

	}

	public long lastModified(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.lastModified();
	}
	
	public long length(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.length();
	}
	
	public int mkdir(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.mkdir() ? 1 : 0;
	}
	
	/**
	 * Unlike the other path calls, success is 0 and failure -1.
	 */
	public int remove(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.delete() ? 0 : -1;
	}
	
	public int rename(int paths,int pathd) {
		File s = newFile(paths);
		if(s == null) return -1;
		File d = newFile(pathd);
		if(d == null) return -1;
		return s.renameTo(d) ? 1 : 0;
	}

	/**
	 * Entry i of the listing goes to the i-th reference, filled from the end, so names needs at
	 * least one reference per directory entry. Each name is cut to its target's length minus one
	 * so the 0 always fits: a target of length 8 takes at most 7 characters.
	 */
	public void scandir(int path,int names) {
		File dir = newFile(path);
		if(dir== null) return;
		if(!dir.isDirectory()) return;
		solriTro.lang.String[] list = dir.list();
		// names is an array of 4-byte references to byte arrays
		int ptrNames = names + list.length * 4;
		for(int i=list.length;--i>=0;) {
			solriTro.lang.String s = list[i];
			int nameAti = Memories.getInt(ptrNames -= 4);
			int max = SolritroArraySupport.length(nameAti) - 1;
			int stringLength = s.length;
			if(stringLength>max) stringLength = max;
			Array.copy8Bits(s.chars,0,nameAti,0,stringLength);
			Memories.setByte(nameAti + stringLength * 1,(byte) 0);
		}
	}
	
	public int setLastModified(int path,long time) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.setLastModified(time) ? 1 : 0;
	}
	
	public int setReadOnly(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		return file.setReadOnly() ? 1 : 0;
	}
	
	/**
	 * Returns 2 for a directory, 0 when a new file was created, and 1 when createNewFile reports
	 * false.
	 */
	public int touch(int path) {
		File file = newFile(path);
		if(file == null) return -1;
		if(file.isDirectory()) return 2;
		return file.createNewFile()?0:1;
	}

	public static boolean isDirectoryInJarFile(int jarFile,int directory) {

		int length = SolritroArraySupport.length(jarFile) - 1;
		solriTro.lang.String jarName = new solriTro.lang.String(jarFile,null, 0, length);

		length = SolritroArraySupport.length(directory) - 1;
		solriTro.lang.String directoryString =  new solriTro.lang.String(directory,null, 0, length);

		JarFile jf = null;
		try {
			jf = new JarFile(jarName,false);
		} catch (Exception e) {
			// The finally block below is not reached from here, so both names are freed before
			// returning.
			jarName.i2j_disposeAndFree();
			directoryString.i2j_disposeAndFree();        	
			return false;
		}

		JarEntry[] entries = jf.entries();
		int nEntries = entries.length;
		try {
			for(int i= nEntries;--i>=0;) {
				JarEntry entry = entries[i];
				solriTro.lang.String entryName = entry.getName();
				// A plain prefix test: directory "com/fo" also matches "com/foo/Bar.class". Any
				// single match is enough.
				if(entryName.startsWith(directoryString)) {
					entryName.dispose();
					return true;
				}
				entryName.dispose();
			}
		} finally {
			jarName.i2j_disposeAndFree();        	
			directoryString.i2j_disposeAndFree();
			SolritroRuntimeSupport.free(entries);
		}
		return false;
	}

	/**
	 * This method is a JVM helper method and is used by S3 to lookup into the jar file
	 * 'jarNameRef' searching for the 'resourcePathRef' entry. The names of the entries
	 * of each scanned jar file are cached.
	 * @param jarNameRef the name of the jar file.
	 * @param resourcePathRef the path of the entry inside the jar file.
	 * @return a reference to a byte array holding the entry content, or 0 if not found
	 *         or on failure.
	 */
	public static int lookupJarEntryInJarFile(
					final int jarNameRef,
					final int resourcePathRef) {

		final String jarName = toJavaString(jarNameRef);
		String resourcePath = toJavaString(resourcePathRef);

		// Jar entry names carry no leading slash, so "/a/B.class" is looked up as "a/B.class".
		if (resourcePath.startsWith("/")) {
			resourcePath = resourcePath.substring(1);
		}

		// Once a jar has been scanned, a resource missing from its cached name set returns 0
		// without opening the jar again. Names stay cached for the life of the class, so later
		// changes to the jar on disk are not seen.
		if ((!jarEntries.containsKey(jarName)) || (jarEntries.get(jarName).contains(resourcePath))) {
			try (java.util.jar.JarFile jf = new java.util.jar.JarFile(jarName,false)) {
				java.util.jar.JarEntry entry = null;

				if (!jarEntries.containsKey(jarName)) {

					Set<String> classNames = new HashSet<String>();
					Enumeration<java.util.jar.JarEntry> entries = jf.entries();

					boolean found = false;

					while (entries.hasMoreElements()) {
						java.util.jar.JarEntry jarEntry = entries.nextElement();
						// Directory entries are left out of the cache, so a later lookup of a
						// directory path returns 0 without opening the jar.
						if (jarEntry.isDirectory()) {
							continue;
						}

						classNames.add(jarEntry.getName());

						if (!found) {
							if (resourcePath.equals(jarEntry.getName())) {
								entry = jarEntry;
								found = true;
							}
						}
					}

					jarEntries.put(jarName, classNames);

				} else {
					entry = jf.getJarEntry(resourcePath);
				}

				if (entry == null){
					return 0;
				}

				long expectedSize = entry.getSize();
				long maxReadableSize = Integer.MAX_VALUE;

				// Java arrays are indexed by int, so an entry larger than Integer.MAX_VALUE bytes
				// cannot be returned; an unknown size (-1) is refused rather than read to the end.
				if (expectedSize < 0) {
					S3Messages.err(SolritroStringSupport.internString("lookupJarEntryInJarFile(): Unknown size for entry "));
					S3Messages.errln(SolritroStringSupport.fromJavaLangString(resourcePath));
					return 0;
				} else if (expectedSize > maxReadableSize) {
					S3Messages.err(SolritroStringSupport.internString("lookupJarEntryInJarFile(): Not memory enough to load "));
					S3Messages.err(SolritroStringSupport.fromJavaLangString(resourcePath));
					S3Messages.err(SolritroStringSupport.internString(" from jar file "));
					S3Messages.errln(SolritroStringSupport.fromJavaLangString(jarName));

					return 0;
				}
				
				try (InputStream is = jf.getInputStream(entry)) {
					return getBytes(jf.getInputStream(entry));
				}
			} catch (Exception e) {}
		}
		return 0;
	}

	private static final String toJavaString(final int stringRef) {
		final solriTro.lang.String solriTroString = new solriTro.lang.String(stringRef, null, 0, SolritroArraySupport.length(stringRef));
		final String javaString = solriTroString.toString();
		solriTroString.i2j_disposeAndFree();
		return javaString;
	}

	private static int getBytes(InputStream inputStream) {
		try ( final ByteArrayOutputStream outputStream = new ByteArrayOutputStream() ) {
			final int bufferLength = 2048;
			byte[] buffer = new byte[bufferLength];
			int readLength;
			// Reads to end of stream in 2048-byte chunks; an IOException gives 0 rather than a
			// partial array.
			while ( (readLength = inputStream.read(buffer, 0, bufferLength)) != -1) {
				outputStream.write(buffer, 0, readLength);
			}
			byte[] byteArray = outputStream.toByteArray();
			return SolritroArraySupport.fromJavaToSolritroArray(byteArray);
		} catch (IOException ioe) {}

		return 0;
	}


	/**
	 * This method is a JVM helper method and is used by S3 to lookup into the jar file
	 * 'jarFile' for the sub entries of 'classname'. 
	 * @param jarFile is the path name of the application jar file.
	 * @param classname is the name of the entry inside the jar we want to look for.
	 * @return a string Array handling sub entries, or null if the jar file cannot be opened.
	 */
	public static solriTro.lang.String[] lookupForSubEntriesFromJarEntryInJarFile(int jarFile,int classname) {
		// The counting pass sizes the result array and the second pass applies the same test, so
		// both must stay in step; if the jar changes between the two opens the array can be too
		// short or end in nulls.
		int length = lookupForNbSubEntriesFromJarEntryInJarFile(jarFile,classname);
		if (length == -1) {
			return null;
		} else {
			int lengthName = SolritroArraySupport.length(jarFile) - 1;
			solriTro.lang.String jarName = new solriTro.lang.String(jarFile,null, 0, lengthName);
			JarFile jf = null;
			try {
				 jf = new JarFile(jarName, false);
			} catch (Exception e) {
				return null;
			}finally {
				jarName.i2j_disposeAndFree();
			}
			lengthName = SolritroArraySupport.length(classname) - 1;
			solriTro.lang.String classString =  new solriTro.lang.String(classname,null, 0, lengthName);
			solriTro.lang.String[] entriesString = new solriTro.lang.String[length];
			int entriesStringPtr = -1;
			JarEntry[] entries = jf.entries();
			for(int i= entries.length;--i>=0;) {
				JarEntry entry = entries[i];
				solriTro.lang.String entryName = entry.getName();
				// Entries whose names start with classname are kept, except the one named exactly
				// classname followed by "/".
				if (entryName.startsWith(classString) && !entry.getEntry().getName().equals(classString + "/")) {
					entriesString[ ++entriesStringPtr ] = entryName;
				} else {
					entryName.dispose();
				}
			}
			classString.i2j_disposeAndFree();
			SolritroRuntimeSupport.free(entries);
			return entriesString;
		}
	}

	/**
	 * This method is a S3 helper method and is used by S3 to lookup into the application
	 * jar file searching for the sub entries of 'classname'.
	 * @param jarData is the content of the application jar file.
	 * @param classname is the name of entry inside the jar file. It can be a real class 
	 *                  like java/lang/Object.class or a directory java/lang/.
	 * @return a string Array containing the sub entries, or null on failure.
	 */

	public static solriTro.lang.String [] lookupForSubEntriesFromJarEntryInJarData(int jarData,int classname) {
		try {
			java.io.File file = getFileFromJarData(jarData);
			String absolutePath = file.getAbsolutePath();
			// The path is copied with a trailing 0 because the file-based lookup drops the last
			// byte of each name as the terminator.
			byte [] bytesString = absolutePath.getBytes();
			int length = bytesString.length;
			byte[] bytes = new byte[length + 1];
			System.arraycopy(bytesString, 0, bytes, 0, length);
			bytes[length]   = 0;
			int path = SolritroArraySupport.fromJavaToSolritroArray(bytes);
			solriTro.lang.String[] entries = lookupForSubEntriesFromJarEntryInJarFile(path,classname);
			SolritroRuntimeSupport.free(path);
			return entries;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * This method is a JVM helper method and is used by S3 to lookup into the jar file
	 * 'jarFile' searching for the sub entries of 'classname'. This method 
	 * returns the number of sub entries that the jar file contains.
	 * @param jarFile is the path name of the application jar file.
	 * @param classname is the name of the entry inside the jar we want to look 
	 *                        for are sub entries.
	 * @return the number of sub entries, or -1 if the jar file cannot be opened.
	 */
	public static int lookupForNbSubEntriesFromJarEntryInJarFile(int jarFile,int classname) {

		int nbEntries = 0;
		int lengthName = SolritroArraySupport.length(jarFile) - 1;
		solriTro.lang.String jarName = new solriTro.lang.String(jarFile,null, 0, lengthName);
		JarFile jf = null;
		try {
			jf = new JarFile(jarName, false);
		} catch (Exception e) {
			return -1;
		}finally {
			jarName.i2j_disposeAndFree();
		}

		lengthName = SolritroArraySupport.length(classname) - 1;
		solriTro.lang.String classString =  new solriTro.lang.String(classname,null, 0, lengthName);
		JarEntry[] entries = jf.entries();
		for(int i= entries.length;--i>=0;) {
			JarEntry entry = entries[i];
			solriTro.lang.String entryName = entry.getName();
			if (entryName.startsWith(classString)) {
				String subEntryName = entry.getEntry().getName();
				if(!subEntryName.equals(classString.toString() + "/")) {
					nbEntries++;
				} 
			}                       
			entryName.i2j_disposeAndFree();
		}
		classString.i2j_disposeAndFree();
		SolritroRuntimeSupport.free(entries);
		
		return nbEntries;

	}

	private static IntToObjectTable JarDataToFile;
	
	private static java.io.File getFileFromJarData(int jarDataPointer) throws IOException {
		final int size = SolritroArraySupport.length(jarDataPointer);
		final byte[] bytes = SolritroArraySupport.fromSolriTroToJavaArray(jarDataPointer, size);
		return getFileFromJarData(jarDataPointer, bytes);
	}
	
	private static java.io.File getFileFromJarData(int jarDataPointer, byte[] jarData) throws IOException {
		IntToObjectTable jarDataToFile = JarDataToFile;
		if (jarDataToFile == null) {
			jarDataToFile = JarDataToFile = new IntToObjectTable();
		}

		// Temp files are keyed by the data address only; a second call with the same address
		// reuses the first file even if the bytes differ.
		final FakeSolritroObject fakeSolritroObject = (FakeSolritroObject) jarDataToFile.at(jarDataPointer);

		java.io.File file = null;
		if (fakeSolritroObject != null) {
			file = (java.io.File) fakeSolritroObject.getJavaObject();
			if (file != null) {
				return file;
			}
		}

		java.io.FileOutputStream fos = null;
		try {
			// The jar bytes are written to disk once so JarFile can open them by path; the file is
			// kept until the JVM exits.
			file = java.io.File.createTempFile("S3-TmpJar-ForApp", ".jar");
			file.deleteOnExit();

			fos = new java.io.FileOutputStream(file);
			fos.write(jarData);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}
			}
		}
		jarDataToFile.atPut(jarDataPointer, new FakeSolritroObject(file));
		return file;
	}

	/**
	 * This method is a S3 helper method and is used by S3 to lookup into the application
	 * jar file searching for the entry classname.
	 * @param jarDataPointer is the pointer to the content of the application jar
	 * @param jarData is the content of the application jar file.
	 * @param classname is the 0 terminated name of entry inside the jar file.
	 * @return null on failure, the loaded entry else.
	 */
	public static byte [] lookupJarEntryInJarData(int jarDataPointer, byte[] jarData,byte[] classname) {
		java.util.jar.JarFile jarFile = null;
		InputStream istream = null;
		try {
			jarFile = new java.util.jar.JarFile(getFileFromJarData(jarDataPointer, jarData));

			// -1 removes the last character which is used to indicate the end of the array
			String classString = new String(classname, 0, (classname.length - 1) );

			// get the true jar entry
			java.util.jar.JarEntry entry = jarFile.getJarEntry(classString);

			// Step 2: get the InputStream
			istream = jarFile.getInputStream(entry);

			// Step 3: read the bytes
			int available = istream.available();
			// available() is taken as the entry length; the loop keeps reading until that many
			// bytes have arrived.
			byte[] data = new byte[available];

			// read the entry
			for (int ptr = 0 ; ptr < available; ) {
				ptr += istream.read(data, ptr, available - ptr);
			}

			return data;
		} catch (IOException ioe) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException ioe) {
				}
			}
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * This method is a S3 helper method and is used by S3 to lookup into the application
	 * jar file searching for the entry classnamePtr.
	 * @param jarDataPtr is the content of the application jar.
	 * @param classnamePtr is the name of entry inside the jar file.
	 * @return 0 if the entry is not found, else the allocated array holding its content.
	 */
	public static int lookupJarEntryInJarData(int jarDataPtr,int classnamePtr) {
		int size = SolritroArraySupport.length(jarDataPtr);
		byte[] jarData = SolritroArraySupport.fromSolriTroToJavaArray(jarDataPtr,size); 
		size = SolritroArraySupport.length(classnamePtr);
		byte[] classname = SolritroArraySupport.fromSolriTroToJavaArray(classnamePtr,size);
		byte[] bytes = lookupJarEntryInJarData(jarDataPtr,jarData,classname);
		if(bytes==null) return 0;
		return SolritroArraySupport.fromJavaToSolritroArray(bytes);
	}
	
	public static int getJavaHome(int bytesAddr) {
		return fillWithSystemProperty("java.home", bytesAddr);
	}
	
	/**
	 * bytes needs room for two bytes; the returned 1 excludes the terminator.
	 */
	public static int getJavaHome(byte[] bytes) {
		bytes[0] = '.';
		bytes[1] = 0;
		return 1; //length of the bytes;
	}
	
	/**
	 * Writes the value's bytes in the default charset followed by a 0, so the buffer needs len + 1
	 * bytes; the returned length excludes the 0.
	 */
	private static int fillWithSystemProperty(String systemProperty, int bytesAddr) {
		byte[] value = java.lang.System.getProperty(systemProperty).getBytes();
		final int len = value.length;
		for(int i = -1; ++i<len;) {
			Memories.setByte(bytesAddr , value[i]);
			bytesAddr++;
		}
		Memories.setByte(bytesAddr , (byte) 0);
		return len;
	}
	
	public static char getPathSeparator() {
		final String pathSeparatorString = java.lang.System.getProperty("path.separator");
		return pathSeparatorString.charAt(0);
	}
	
	public static char getFileSeparator() {
		final String fileSeparatorString = java.lang.System.getProperty("file.separator");
		return fileSeparatorString.charAt(0);
	}
	
	
	/**
	 * Keeps only the first character of each root path; letters must hold one slot per root.
	 */
	public static int listRoots(final char[] letters) {
		final java.io.File roots[] = java.io.File.listRoots();
		for (int i = roots.length ; --i >= 0;) {
			letters[i] = roots[i].getPath().charAt(0);
		}
		return roots.length;
	}
	
	
	/**
	 * Room for 26 roots; listRoots(char[]) throws ArrayIndexOutOfBoundsException past that. Roots
	 * are stored last to first, two bytes each: with roots 'C' and 'D', charsAddr gets 'D' then
	 * 'C'.
	 */
	public static int listRoots(int charsAddr) {
		final char[] roots = new char[26];
		final int n = listRoots(roots);
		for (int i = n; --i>=0;) {
			Memories.setChar(charsAddr, roots[i]);
			charsAddr+=2;
		}
		return n;
	}
	
	public static void loadResources(final int path, final boolean isDirectory,
			final int suffix, final FoundResourceListener listener) {
		final java.io.File file = new java.io.File(newString(path));
		if (!file.exists()) {
			return;
		}
				
		final FileClasspath fpath;
		if (isDirectory) {
			fpath = new DirClasspath(file);
		}
		else {
			fpath = new JarClasspath(file);
		}
		
		final String suffixStr = newString(suffix);  
		final String[] entries = fpath.list(new EntryFilter() {
			public boolean accept(String entry) {
				return entry.endsWith(suffixStr);
			}
		});
		
		
		for (String entry : entries) {
			final byte[] content = fpath.load(entry);
			if (content != null) {
				int contentSolritroByteArray = SolritroArraySupport.fromJavaToSolritroArray(content);
				int entrySolritroByteArray = SolritroArraySupport.fromJavaToSolritroArray(entry.getBytes());
				
				// Both arrays are freed as soon as the listener returns, so it must copy anything
				// it keeps. Entries whose content loads as null get no call.
				listener.resourceFound(entrySolritroByteArray, contentSolritroByteArray);
				
				SolritroRuntimeSupport.free(entrySolritroByteArray);
				SolritroRuntimeSupport.free(contentSolritroByteArray);
			}
		}
	}
	
	private static String newString(int byteArray) {
		int size = SolritroArraySupport.length(byteArray);
		return SolritroStringSupport.fromSolriTroByteArrayToJavaString(byteArray, size).toString();
	}
	
	
	public static void visitEntries(final int byteArrayPath, final boolean directory, 
			final EntryVisitor visitor) {
		final java.io.File file = new java.io.File(newString(byteArrayPath));
		final FileClasspath cp;
		if (directory) {
			cp = new DirClasspath(file);
		}
		else {
			cp = new JarClasspath(file);
		}
		// The filter never accepts, so list collects nothing and the visiting happens inside
		// accept. After the visitor returns false, the next entry throws StopListException to end
		// the listing.
		cp.list(new EntryFilter() {
			private boolean stop;
			public boolean accept(String entry) {
				if (stop) {
					throw new StopListException();
				}
				stop = ! visitor.visit(SolritroArraySupport.fromJavaToSolritroArray(entry.getBytes()));
				return false;
			}
		});
	}
	
}
