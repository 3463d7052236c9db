/*
 * Lays out and tracks the runtime memory areas. initialize reads each area size from a property
 * given in kilobytes, which getSize scales to bytes through getPropertyInt. It then makes three
 * allocations: one block holding both heap semispaces followed by the system and application
 * string areas, one for statics and one for methods. Every start address and size is kept in
 * shared static fields. disposeRam frees the three blocks that initialize recorded, and the range
 * checks and the occupation report read the same fields, using securePtr to compare addresses as
 * unsigned values.
 */
package ist.s3;

import solriTro.lang.Memories;
import solriTro.lang.String;
import solriTro.lang.StringBuilder;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.proc.Interpretor;
import ist.s3.tool.ParseNumber;
import ist.s3.tool.Tools;

/**
 * S3 memories administration.
 */
public class S3Memories extends solriTro.lang.Object {

   //start addresses of all memories areas 
   public static int StartAddressRam ;
   
   //to free the corresponding block
   public static int ReservedMethodsInRam ;
   public static int ReservedStaticsInRam ;
   /**
    * Block addresses returned by allocateArray in initialize; disposeRam frees exactly these three
    * values.
    */
   public static int ReservedHeapInRam ;
    
   /**
    * Start of the methods and statics blocks, equal to ReservedMethodsInRam and
    * ReservedStaticsInRam after initialize.
    */
   public static int Methods ;
   public static int Statics ;
      //FNI
      public static int FNIInternedStrings ;
      /**
       * initialize never assigns the FNI start fields and sets both FNI sizes to zero.
       */
      public static int FNICharsOfAllStrings ;
      
      //application 
      public static int AppInternedStrings ;
      public static int AppCharsOfAllStrings ;
   
   //system
      public static int SystemInternedStrings ;
      public static int SystemCharsOfAllStrings ;
   
   /**
    * Two semispaces of HeapSize bytes each, laid back to back at the start of the heap block, with
    * HeapFromSpace first.
    */
   public static int HeapToSpace ;
   public static int HeapFromSpace ;
   
   public static int Heap ;
   /**
    * All sizes are in bytes once initialize has run, because getSize multiplies the kilobyte value
    * by 1024.
    */
   public static int HeapSize ;
   
   /**
    * Interned-string area sizes are one fifth of the matching chars area, with integer division.
    */
   public static int FNIInternedStringsSize ;
   public static int AppInternedStringsSize ;
   public static int SystemInternedStringsSize ;
   
   public static int MethodsSize ;
   public static int StaticsSize ;
   public static int FNICharsOfAllStringsSize ;
   public static int AppCharsOfAllStringsSize ;
   public static int SystemCharsOfAllStringsSize ;
   
   /**
    * Read from its property in initialize but not included in any block allocated here.
    */
   public static int ThreadStackSize ;
   
   /**
    * Set to 256000 by i2j_clinitCall.
    */
   public static int MinimalStackSize ;
   
   //property keys, appended to PREFIX_JAVA_MEMORY
   public static final String HEAP_SIZE_KEY                   = SolritroStringSupport.internString("HeapSize") ;
   public static final String FNI_CHARS_SIZE_KEY              = SolritroStringSupport.internString("FNICharsSize") ;
   public static final String APPLICATION_CHARS_SIZE_KEY      = SolritroStringSupport.internString("ApplicationCharsSize") ;
   public static final String SYSTEM_CHARS_SIZE_KEY           = SolritroStringSupport.internString("SystemCharsSize") ;
   public static final String STATICS_SIZE_KEY                = SolritroStringSupport.internString("StaticsSize") ;
   public static final String METHODS_SIZE_KEY                = SolritroStringSupport.internString("MethodsSize") ;
   public static final String THREAD_STACK_SIZE_KEY           = SolritroStringSupport.internString("ThreadStackSize") ;
   
   /**
    * Every memory property key is this prefix followed by one of the suffixes above, e.g.
    * S3.JavaMemory.HeapSize.
    */
   public static final String PREFIX_JAVA_MEMORY              = SolritroStringSupport.internString("S3.JavaMemory.") ;
   
   
   //default values (in Kbytes)
   public static final int DEFAULT_HEAP_SIZE             = 4000 ;
   public static final int DEFAULT_METHODS_SIZE          = 1500 ;
   public static final int DEFAULT_STATICS_SIZE          = 200 ;
      public static final int DEFAULT_FNI_CHARS_SIZE             = 100 ;
      public static final int DEFAULT_APPLICATION_CHARS_SIZE     = 250 ;
      public static final int DEFAULT_SYSTEM_CHARS_SIZE          = 100;
   
   public static final int DEFAULT_THREAD_STACK_SIZE          = 300 ;
  
   /**
    * Free all reserved memories blocks.
    */
   public static void disposeRam(){
      // Frees the heap block first, then statics, then methods, using the addresses stored by
      // initialize.
      SolritroRuntimeSupport.free(S3Memories.ReservedHeapInRam) ;
      SolritroRuntimeSupport.free(S3Memories.ReservedStaticsInRam) ;
      SolritroRuntimeSupport.free(S3Memories.ReservedMethodsInRam) ;
   }
   
   /**
    * Initialize s3 memories. Get sizes of all blocks you need : heap, methods area, statics area and thread stack.    
    */
   public static void initialize(S3Option[] options, int nbOption) {

      // With no property set, HeapSize becomes 4000 * 1024 = 4,096,000 bytes.
      S3Memories.HeapSize = S3Memories.getSize(S3Memories.HEAP_SIZE_KEY, S3Memories.DEFAULT_HEAP_SIZE) ;
      S3Memories.ThreadStackSize = S3Memories.getSize(S3Memories.THREAD_STACK_SIZE_KEY, S3Memories.DEFAULT_THREAD_STACK_SIZE) ;
      S3Memories.StaticsSize = S3Memories.getSize(S3Memories.STATICS_SIZE_KEY, S3Memories.DEFAULT_STATICS_SIZE) ;
      S3Memories.MethodsSize = S3Memories.getSize(S3Memories.METHODS_SIZE_KEY, S3Memories.DEFAULT_METHODS_SIZE) ;
      
      S3Memories.SystemCharsOfAllStringsSize = S3Memories.getSize(S3Memories.SYSTEM_CHARS_SIZE_KEY, S3Memories.DEFAULT_SYSTEM_CHARS_SIZE);
      S3Memories.AppCharsOfAllStringsSize = S3Memories.getSize(S3Memories.APPLICATION_CHARS_SIZE_KEY, S3Memories.DEFAULT_APPLICATION_CHARS_SIZE);
      // FNI chars and interned areas get no space, so they add nothing to the block below.
      S3Memories.FNICharsOfAllStringsSize = 0 ;
      
      //interned strings areas are dimensioned from their chars areas
      S3Memories.SystemInternedStringsSize = S3Memories.SystemCharsOfAllStringsSize / 5 ;
      S3Memories.AppInternedStringsSize = S3Memories.AppCharsOfAllStringsSize / 5 ;
      S3Memories.FNIInternedStringsSize = 0 ;
      
      // The heap is counted twice, once per semispace; with all defaults this is 8,192,000 +
      // 102,400 + 256,000 + 20,480 + 51,200 = 8,622,080 bytes.
      int reservedRamSize = (2 * S3Memories.HeapSize) + S3Memories.SystemCharsOfAllStringsSize + S3Memories.AppCharsOfAllStringsSize + S3Memories.SystemInternedStringsSize + S3Memories.AppInternedStringsSize + S3Memories.FNICharsOfAllStringsSize + S3Memories.FNIInternedStringsSize ;
        
         //now allocates : first heap (all spaces), then statics area and methods area.
         S3Memories.ReservedHeapInRam = SolritroRuntimeSupport.allocateArray(reservedRamSize, 1);
         S3Memories.Heap = S3Memories.ReservedHeapInRam ;
         
         // ptr walks through the block: each area's start is computed from ptr before ptr advances
         // by that area's size. The areas are therefore contiguous in the order listed, and with
         // the FNI sizes at zero the last one ends exactly at reservedRamSize.
         int ptr = S3Memories.Heap ;
         
         S3Memories.HeapFromSpace = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.HeapSize ;
         
         S3Memories.HeapToSpace = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.HeapSize ;
         
         S3Memories.SystemCharsOfAllStrings = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.SystemCharsOfAllStringsSize ;
         
         S3Memories.SystemInternedStrings = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.SystemInternedStringsSize ;
         
         S3Memories.AppCharsOfAllStrings = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.AppCharsOfAllStringsSize ;
         
         S3Memories.AppInternedStrings = Memories.i2j_startAddress(ptr,0 ,S3Memories.Heap) ;
         ptr = ptr + S3Memories.AppInternedStringsSize ;
         
         S3Memories.ReservedStaticsInRam = SolritroRuntimeSupport.allocateArray(S3Memories.StaticsSize, 1);
         S3Memories.Statics = S3Memories.ReservedStaticsInRam ;
         
         S3Memories.ReservedMethodsInRam = SolritroRuntimeSupport.allocateArray(S3Memories.MethodsSize, 1);
         S3Memories.Methods = S3Memories.ReservedMethodsInRam ;
         
         // Only a methodsPtr still at -1 is pointed at the new methods area; a value set earlier
         // is kept.
         if (Interpretor.methodsPtr == -1){
            Interpretor.methodsPtr = S3Memories.Methods ;
         }
      
   }   
 
     
   private static int getSize(String key, int defaultValue) {
      
      // Example: a property value of 2000 gives 2,048,000 bytes, while a missing or non-numeric
      // value gives defaultValue * 1024.
      return 1024*S3Memories.getPropertyInt(S3Memories.PREFIX_JAVA_MEMORY, key, defaultValue) ;
   }
   
   
    /**
   * Gets the integer value associated to the system property. If value cannot be parsed as integer, return defaultValue.
   */
   public static int getPropertyInt(String keyPrefix, String keySuffix, int defaultValue){
      // The full key is built by concatenation and disposed once the lookup has returned its int.
      String key = new StringBuilder().append(keyPrefix).append(keySuffix).toStringAndFree() ;    
      int result = S3Memories.getPropertyInt(key, defaultValue) ;
      key.dispose();
      return result ;
   }
   
   
   public static int getPropertyInt(String key, int defaultValue){
      String str = Tools.getJavaProperty(key);
      int result ;
      // A null string means the property is absent, so the default is used without parsing.
      if (str == null){
         result = defaultValue ;
      } else {
         //address of the byte array holding the property value
         int bytes = str.toByteArray();
         // Only the first byte is checked: a leading '-' or digit sends all str.length() bytes to
         // the parser, while anything else, such as "abc", yields defaultValue.
         char c = (char) Memories.byteMemory[bytes + 0] ;
         if ((c == '-') || ((c >= '0') && (c <= '9'))){
            result = ParseNumber.internParseInt___3BII(bytes, 0, str.length() );
            if (result == 0){
               //reserved value, its not a number.
               result = defaultValue ;
            }
         } else {
            result = defaultValue ;
         }
         // The byte copy and the property string are both released on the non-null path, after
         // parsing has finished.
         SolritroRuntimeSupport.free(bytes) ;
        
         str.dispose();
         
      }     
      return result ;  
   }
   
   public static void printMemoriesOccupation(){
      
      if (S3OptionsManager.verbose(4)){
         
         // Sums the int word found four bytes before each of the three reserved blocks, which is
         // printed as the total reserved size.
         int reservedRamSize = Memories.intMemory[(S3Memories.ReservedHeapInRam-4)>>2] + Memories.intMemory[(S3Memories.ReservedStaticsInRam-4)>>2] + Memories.intMemory[(S3Memories.ReservedMethodsInRam-4)>>2] ;
             
         
         StringBuilder sb = new StringBuilder() ;
         sb.append(SolritroStringSupport.internString("S3 reserved size= ")).append(reservedRamSize);
         
          // Each area is printed as a half-open range [start, start+size[, the same bounds that
          // the isValid*Address checks use.
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("HeapFromSpace     "), S3Memories.HeapFromSpace, S3Memories.HeapSize);
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("HeapToSpace       "), S3Memories.HeapToSpace, S3Memories.HeapSize);
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("SystemInternChars       "), S3Memories.SystemCharsOfAllStrings, S3Memories.SystemCharsOfAllStringsSize) ;
          S3Memories.appendBlockDesc(sb, SolritroStringSupport.internString("SystemInternedStrings   "), S3Memories.SystemInternedStrings, S3Memories.SystemInternedStringsSize);
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("AppInternChars       "), S3Memories.AppCharsOfAllStrings, S3Memories.AppCharsOfAllStringsSize);
          S3Memories.appendBlockDesc(sb, SolritroStringSupport.internString("AppInternedStrings   "), S3Memories.AppInternedStrings, S3Memories.AppInternedStringsSize);
          //Je SUPPOSE QUE SI UN BLOC FNI EST INITIALISE AU DEBUT
          //SES TAILLES SERONT EGALES A ZERO A LA FIN DE L'EXECUTION
          if (S3Memories.FNICharsOfAllStrings != 0){
             S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("FNIInternChars    "), S3Memories.FNICharsOfAllStrings, S3Memories.FNICharsOfAllStringsSize);
             S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("FNIInternedStrings "), S3Memories.FNIInternedStrings, S3Memories.FNIInternedStringsSize);
          }
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("Statics           "), S3Memories.Statics, S3Memories.StaticsSize);
          S3Memories.appendBlockDesc(sb,SolritroStringSupport.internString("MethodsArea       "), S3Memories.Methods, S3Memories.MethodsSize);
          
         S3Messages.printFree(sb.toStringAndFree());
      }
   }

   private static void appendBlockDesc(StringBuilder sb, String title, int begin, int size){
      // Example: title "Statics", begin 1000 and size 24 produce a new tab-indented line "Statics=
      // [1000,1024[".
      sb.append(SolritroStringSupport.internString("\n\t")).append(title).append(SolritroStringSupport.internString("= [")) ;
      sb.append(begin).append(SolritroStringSupport.internString(","));
      sb.append(begin+size).append(SolritroStringSupport.internString("["));
   }
  
   
 
      public static boolean isLinkVerboseMode(S3Option[] options, int nbOption){
         
         // Scans the options from last to first and returns true at the first -verbose option
         // whose extraInfo contains "link" anywhere; with no such option, or nbOption 0, it
         // returns false.
         for (int i = nbOption ; --i >= 0 ;){
            if (options[i].optionString.equals(SolritroStringSupport.internString("-verbose"))){
               if (options[i].extraInfo.indexOf(SolritroStringSupport.internString("link")) != -1){
                  return true ;
               }
            }            
         }
         return false ;
      }
      
   
   public static boolean isValidStaticAddress(int addr){
      // Address zero is rejected before any range test.
      if (addr == 0 ){
         return false ;
      }
      // Compared as unsigned values; the end of the statics area is excluded.
      long addrL = S3Memories.securePtr(addr) ;
      long staticSpaceStart = S3Memories.securePtr(S3Memories.Statics);
      long staticSpaceEnd = S3Memories.securePtr(S3Memories.Statics + S3Memories.StaticsSize);

      return (addrL >= staticSpaceStart) && (addrL < staticSpaceEnd) ;

   }
   
   public static boolean isValidObjectAddress(int addr){
      if (addr == 0 ){
         return false ;
      }
      
      // Accepts addresses in either semispace or in the system or application string areas; the
      // statics, methods and FNI areas are not among these ranges.
      long heapFromSpaceStart = S3Memories.securePtr(S3Memories.HeapFromSpace);
      long heapFromSpaceEnd = S3Memories.securePtr(S3Memories.HeapFromSpace + S3Memories.HeapSize);
      long heapToSpaceStart = S3Memories.securePtr(S3Memories.HeapToSpace);
      long heapToSpaceEnd = S3Memories.securePtr(S3Memories.HeapToSpace + S3Memories.HeapSize);
      
      long systemInternedStringsStart = S3Memories.securePtr(S3Memories.SystemInternedStrings);
      long systemInternedStringsEnd = S3Memories.securePtr(S3Memories.SystemInternedStrings + S3Memories.SystemInternedStringsSize);
      long appInternedStringsStart = S3Memories.securePtr(S3Memories.AppInternedStrings);
      long appInternedStringsEnd = S3Memories.securePtr(S3Memories.AppInternedStrings + S3Memories.AppInternedStringsSize);
      
      long systemCharsOfAllStringsStart = S3Memories.securePtr(S3Memories.SystemCharsOfAllStrings);
      long systemCharsOfAllStringsEnd = S3Memories.securePtr(S3Memories.SystemCharsOfAllStrings + S3Memories.SystemCharsOfAllStringsSize);
      long appCharsOfAllStringsStart = S3Memories.securePtr(S3Memories.AppCharsOfAllStrings);
      long appCharsOfAllStringsEnd = S3Memories.securePtr(S3Memories.AppCharsOfAllStrings + S3Memories.AppCharsOfAllStringsSize);
      
      
      
      long addrL = S3Memories.securePtr(addr);

      return 
          (addrL >= heapFromSpaceStart) && (addrL < heapFromSpaceEnd)
          || (addrL >= heapToSpaceStart) && (addrL < heapToSpaceEnd)
          || (addrL >= systemInternedStringsStart) && (addrL < systemInternedStringsEnd)
          || (addrL >= appInternedStringsStart) && (addrL < appInternedStringsEnd)
          || (addrL >= systemCharsOfAllStringsStart) && (addrL < systemCharsOfAllStringsEnd)
          || (addrL >= appCharsOfAllStringsStart )&& (addrL < appCharsOfAllStringsEnd)
        ;

   }
   
   //unsigned view of a 32 bits address
   public static long securePtr(int ptr){
      // Masking with 0xFFFFFFFF keeps the low 32 bits as a non-negative long, so an int address of
      // 0x80000000 compares as 2147483648 rather than as a negative number.
      return ptr & 0xFFFFFFFFl ;
   }
   
   public static void i2j_clinitCall(){
      // Assigns the static initial values: MinimalStackSize 256000 and StartAddressRam 0.
      S3Memories.MinimalStackSize = 256000 ;
      S3Memories.StartAddressRam = 0 ;
   }
     
   
} // END OF CLASS S3Memories
