/*
 * Holds the micro JVM model the simulation measures against: element and header sizes for sizing
 * simulated objects and arrays, the heap ratio that MemorySimulation.getMaxHeap divides by, the
 * settings passed to each immutables block, and a table flagging specific method descriptors. The
 * constructor sets default sizes, initialize records whether the size information has been loaded,
 * and dispose releases the blocks and the table.
 */
package ist.s3.microjvm;

import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3ApplicationMode;
import ist.s3.microjvm.info.MicroJvmInfoFile;
import ist.s3.soar.SoarFileInfo;
import ist.s3.soar.SoarTypesSize;
import ist.tools.IntToIntTable;

public class MicroJvm
{
   /**
    * MemorySimulation divides the simulated heap size by this; the default 1.0 leaves it
    * unchanged.
    */
   public double             heapRatio;

   /**
    * These immutables settings are passed to each block when it is added, so they must be set
    * before addImmutablesBlock is called.
    */
   public boolean            immutablesBlockReuseKeys;

   public int                immutablesBlockKeyCharacterSize;
   public int                immutablesBlockObjectLinkOverhead;
   public int                immutablesBlockObjectOverhead;
   public int                immutablesBlockWriteGranularity;
   public int                immutablesBlockTableOverhead;

   /**
    * Blocks occupy indices 1 to nbBlocks, because addImmutablesBlock pre-increments before
    * storing.
    */
   public int                nbBlocks;
   public ImmutablesBlock[]  immutablesBlocks;
   private static final int  IMMUTABLES_BLOCKS_INC = 5;

   /**
    * Static, yet the constructor creates a new table each time, so all instances share the table
    * from the latest construction.
    */
   private static IntToIntTable specificMethods; // methods specific to the micro Jvm
   private static final int SPECIFIC_METHOD = 1;

   public int                nbApplicationTypes, ramSize;

   public boolean            areMethodsSizeInitialized;                        // soar and micro Jvm info files have been loaded
   public boolean            areAllocationSizeInitialized;                     // application's classes simulated size have been computed

   // micro Jvm simulated sizes
   public int                objectHeaderSize;
   public int                referenceEltSize;
   public int                doubleEltSize;
   public int                longEltSize;
   public int                floatEltSize;
   public int                intEltSize;
   public int                charEltSize;
   public int                shortEltSize;
   public int                byteEltSize;
   public int                arrayHeaderSize;

   public int                alignmentSize = 4;

   public static final int   NOT_INITIALIZED = -1;

   public MicroJvm() {
      arrayHeaderSize = 8;

      byteEltSize = 1;
      shortEltSize = 2;
      charEltSize = 2;
      intEltSize = 4;
      floatEltSize = 4;
      longEltSize = 8;
      doubleEltSize = 8;
      referenceEltSize = 4;

      objectHeaderSize = 4;

      heapRatio = 1.0;

      specificMethods = new IntToIntTable();
   }

   /**
    * Walks the array from the end and skips empty slots.
    */
   public void dispose()
   {
				if (immutablesBlocks != null)
					{
								int i = immutablesBlocks.length;
								while (--i >= 0)
									{
													if (immutablesBlocks[i] != null) immutablesBlocks[i].dispose();
									}
					}
				specificMethods.dispose();
   }

   public void initialize()
   {
      // Allocation sizes count as ready when type sizes were loaded or the board-compliance option
      // is set.
      areAllocationSizeInitialized = (SoarTypesSize.NbTypes > 0 || S3ApplicationMode.optionsManager.boardCompliance);
      areMethodsSizeInitialized = ( SoarFileInfo.SoarFileLoaded && SoarFileInfo.SoarFileCLDCLoaded && MicroJvmInfoFile.MicroJvmInfoLoaded);
   }

   public void setSpecificMethod(int fullMethodDesc)
   {
      specificMethods.atPut(fullMethodDesc, SPECIFIC_METHOD);
   }

   public boolean isSpecificMethod(int fullMethodDesc)
   {
      // Guards against being called before any instance has created the table.
      if (specificMethods == null)
         return false;

      return specificMethods.at(fullMethodDesc) == SPECIFIC_METHOD;
   }

   /**
    * Grows the array by IMMUTABLES_BLOCKS_INC when the next slot would reach its length; with
    * length 5 and nbBlocks 4, a 9-slot array is made and the block is stored at index 5.
    */
   public void addImmutablesBlock(String name, long size)
   {
      ImmutablesBlock[] blocks = immutablesBlocks;
      if (blocks == null)
      	blocks = immutablesBlocks = new ImmutablesBlock[IMMUTABLES_BLOCKS_INC];
      else if (nbBlocks + 1 == immutablesBlocks.length)
      {
         ImmutablesBlock[] newArray = new ImmutablesBlock[nbBlocks + IMMUTABLES_BLOCKS_INC];
         System.arraycopy(immutablesBlocks, 0, newArray, 0, immutablesBlocks.length);
         // The old array is released through the runtime support once its contents have been
         // copied.
         SolritroRuntimeSupport.free(immutablesBlocks);
         immutablesBlocks = newArray;
      }

      immutablesBlocks[++nbBlocks] = new ImmutablesBlock(
      	name,
         size, immutablesBlockTableOverhead,
         immutablesBlockWriteGranularity,
         immutablesBlockObjectOverhead,
         immutablesBlockObjectLinkOverhead,
         immutablesBlockKeyCharacterSize,
         immutablesBlockReuseKeys
      );
   }

    // descriptorId: negative values are primitive type descriptors
    public int getElementSize(int descriptorId)
    {
        // Maps negative primitive descriptor ids to their element size and non-negative ids to the
        // reference size. A negative id not listed returns 0; for example, -9 gives shortEltSize,
        // which is 2 by default.
        switch (descriptorId)
        {
            case -16:
            case -15:
            case -10:
            case -6:
                return intEltSize;
            case -14:
            case -11:
                return longEltSize;
            case -13:
            case -8:
            case -4:
                return byteEltSize;
            case -9:
                return shortEltSize;
            case -7:
                return doubleEltSize;
            case -5:
                return charEltSize;
            default:
            {
                // object and array
                if (descriptorId >= 0)
                    return referenceEltSize;
                else
                    return 0;
            }
        }
    }
}
