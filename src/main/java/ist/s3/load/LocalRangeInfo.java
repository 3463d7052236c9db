package ist.s3.load;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * Value range of a local variable of a method, with its intervals.
 */
public class LocalRangeInfo extends solriTro.lang.Object {

  long max;
  long min;
  
  /** The table of intervals.
      Stored as a int[][]. */
  public int/*int[][]*/ intervals;
  
  /** The number of intervals in intervals */
  public int nbInterval;

  /** The index of the local */
  public int index;
  
  /** The method info */
  public MethodInfo mi;
            
  public LocalRangeInfo(MethodInfo mi, int index, int nbInterval, long min, long max) {
super();    
    this.mi = mi;
    this.index = index;
    this.nbInterval = nbInterval;
    this.min = min;
    this.max = max; 
    // intervals holds the address of an nbInterval by 2 int table, with two ints per row.
    intervals = SolritroRuntimeSupport.allocateArrayMultiDim(new int[] {nbInterval, 2}, 4, 1, 0);
  }
  
  /**
   * Each row is freed before the outer array, because its slots hold the row addresses.
   */
  public void dispose() {
    for(int i = nbInterval; --i>=0; ) {
      SolritroRuntimeSupport.free(Memories.intMemory[intervals + i * 4 >> 2/*int[][]*/]);
    }
    SolritroRuntimeSupport.free(intervals);

  }
  /**
   * Reads nbInterval u2 pairs four bytes apart. Rows fill from last to first, so with two
   * intervals the first pair lands in row 1.
   */
  public void computeIntervals(int startIntervals) {
    for(int ptr = startIntervals, i = nbInterval; --i>=0; ) {
      Memories.intMemory[Memories.intMemory[intervals + i * 4 >> 2/*int[][]*/] + 0/*int[]*/ >> 2] = mi.type.classfile.u2(ptr);
      Memories.intMemory[Memories.intMemory[intervals + i * 4 >> 2/*int[][]*/] + 4/*int[]*/ >> 2] = mi.type.classfile.u2(ptr + 2);
      ptr += 4;
    }
  }

  /**
   * Both bounds are inclusive.
   */
  public boolean valueInTheRange(long value) {
    return value >= min && value <= max;
  }
}
