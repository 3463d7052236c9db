/*
 * Keeps a monitor-guarded table of data references and hands out slot indices as handles. track
 * reuses the first zero slot or grows the table by one, untrack zeroes a slot, and getData reads
 * one. gcScan rewrites each non-zero reference with the allocator's copy, so handles still work
 * after objects move.
 */
package ist.s3.tool;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.allocator.Allocator;

public class OpenedResourceBuffers extends solriTro.lang.Object {

	private int dataReferences;
	private final Monitor monitor = new Monitor();

	public OpenedResourceBuffers() {
		// The element count is read from the word just before the data, at offset -4.
		dataReferences = SolritroRuntimeSupport.allocateArray( 0, 4);
	}

	public int track(final int data) {
		final Monitor guard = monitor;
		guard.enter();
		try {
			// find the first free slot
			int index = 0;
			// Zero marks a free slot; e.g. with [a,0,b], track returns 1.
			while( index < Memories.intMemory[ dataReferences - 4 >> 2]){
				if( Memories.intMemory[ dataReferences + (index << 2) >> 2] != 0) index++;
				else break;
			}
			if ( index == Memories.intMemory[ dataReferences - 4 >> 2])
				increaseSize();
			Memories.intMemory[ dataReferences + (index << 2) >> 2] = data;
			return index;
		} finally {
			guard.exit();
		}
	}

	/**
	 * Grows by exactly one slot and is called only while track holds the monitor.
	 */
	private void increaseSize() {
		final int nbReferences = Memories.intMemory[ dataReferences - 4 >> 2];
		final int newDataRefences = SolritroRuntimeSupport.allocateArray( nbReferences + 1, 4);
		Array.copy32Bits(dataReferences, 0, newDataRefences, 0, nbReferences);
		SolritroRuntimeSupport.free( dataReferences);
		dataReferences = newDataRefences;
	}

	public boolean untrack(final int dataIndex) {
		final Monitor guard = monitor;
		guard.enter();
		try {
			// An out-of-range index returns false without change, while getData returns 0 for it.
			if( dataIndex < 0 || dataIndex >= Memories.intMemory[ dataReferences - 4 >> 2])
				return false;
			Memories.intMemory[ dataReferences + (dataIndex << 2) >> 2] = 0;
		} finally {
			guard.exit();
		}
		return true;
	}

	public int getData(final int index) {
		final Monitor guard = monitor;
		guard.enter();
		try {
			if ( index < 0 || index >= Memories.intMemory[ dataReferences - 4 >> 2])
				return 0;
			return Memories.intMemory[ dataReferences + (index << 2) >> 2];
		} finally {
			guard.exit();
		}
	}
	
	public void gcScan( final Allocator allocator){
		final Monitor guard = monitor;
		guard.enter();
		try {
			int i = -1;
			while( ++i < Memories.intMemory[ dataReferences - 4 >> 2]){
				final int reference = Memories.intMemory[ dataReferences + (i << 2) >> 2];
				if ( reference != 0)
					Memories.intMemory[ dataReferences + (i << 2) >> 2] = allocator.copy( reference);
			}
		} finally {
			guard.exit();
		}
	}
}
