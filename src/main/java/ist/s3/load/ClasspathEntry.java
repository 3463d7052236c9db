/*
 * Wraps a classpath path held as a byte array in memory and classifies it once, at construction,
 * as either an archive or a directory.
 */
package ist.s3.load;

import solriTro.io.File;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public class ClasspathEntry extends solriTro.lang.Object {
    public boolean apiClasspath;
    private final boolean isJar;
    public final int path;

    public ClasspathEntry(final int path, final byte[] path_) {
        this.path = path;
        this.isJar = checkIsJar(path);
    }
    
    /**
     * A path counts as an archive only if it ends in ".jar" or ".fs3" with at least one byte
     * before the dot and is not an existing directory; the temporary String and File are disposed
     * before returning.
     */
    private boolean checkIsJar(final int cp) {
    	boolean isJarOrFs3 = false;
    	if(this.extensionIsJar(cp) || this.extensionIsFs3(cp)) { 
    		solriTro.lang.String fullNameAsString = new solriTro.lang.String(cp, null);
    		File file = new File(fullNameAsString);
    		if(!file.isDirectory()) {
    			isJarOrFs3 = true;
    		}
    		fullNameAsString.dispose();
    		file.dispose();
    	}
		return isJarOrFs3;
	}
    
    private boolean extensionIsJar(final int cp) {
    	int cpLength = Memories.intMemory[cp - 4 >> 2];
    	return (cpLength > 4 && 
    		Memories.byteMemory[cp + (cpLength-4) * 1] == '.' &&
    		Memories.byteMemory[cp + (cpLength-3) * 1] == 'j' && 
    		Memories.byteMemory[cp + (cpLength-2) * 1] == 'a' && 
    		Memories.byteMemory[cp + (cpLength-1) * 1] == 'r');
    }
    
    private boolean extensionIsFs3(final int cp) {
    	int cpLength = Memories.intMemory[cp - 4 >> 2];
    	return (cpLength > 4 &&
    		Memories.byteMemory[cp + (cpLength-4) * 1] == '.' && 
    		Memories.byteMemory[cp + (cpLength-3) * 1] == 'f' && 
    		Memories.byteMemory[cp + (cpLength-2) * 1] == 's' && 
    		Memories.byteMemory[cp + (cpLength-1) * 1] == '3');
    }
    
    public boolean isJar() {
    	return this.isJar;
    }
    
    public void dispose() {
    	SolritroRuntimeSupport.free(this.path);
    }
    
    /**
     * Every path that is not an archive counts as a directory, whether or not it exists.
     */
    public boolean isDirectory() {
    	return !this.isJar;
    }
    
}
