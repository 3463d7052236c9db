/*
 * Ant task that copies selected project properties into JVM system properties and then runs its
 * superclass's execute. execute first derives immutableBlocksSize from the two sector setters when
 * it is still -1. It then forwards keys starting with either S3 prefix, plus the error-handler
 * key, printing each one when tracing is on. launchRightS3 passes the arguments to S3Launcher.
 */
package ist.s3;

import java.util.Enumeration;

import org.apache.tools.ant.BuildException;

public class S3inJavaTask extends AbstractS3inJavaTask {

   /**
    * Set through the Ant attribute setters; their product becomes immutableBlocksSize when that is
    * -1, and both stay 0 if the setters are never called.
    */
   private int nbSector ;
   
   private int sectorSize ;
   
   private static final String ERROR_HANDLER_PROPERTY = "solritro.runtime.java.errorhandler";
   
   public void launchRightS3(String[] args){
     S3Launcher.launch(args);
   }

   
   public void execute() throws BuildException {
             
      // -1 means no explicit size was given; for example, sectorSize 512 and nbSector 8 give 4096.
      if (this.immutableBlocksSize == -1){
         this.immutableBlocksSize = this.sectorSize * this.nbSector ;
      }  
      
      // Tracing is on only when verboseModes is non-null and contains "info" anywhere.
      boolean trace = this.verboseModes != null && this.verboseModes.indexOf("info") != -1;
      
      String prefix1 = "SolritroRuntimeSupport.S3.";
      // Same text as S3Memories.PREFIX_JAVA_MEMORY without its trailing dot, so every memory size
      // key matches.
      String prefix2 = "S3.JavaMemory";
      Enumeration keys = super.getProject().getProperties().keys() ;
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         String value = getProject().getProperty(key);         
         if (key.startsWith(prefix1) || key.startsWith(prefix2)) {
            // Each matching key is copied before super.execute runs.
            System.setProperty(key,value);
            traceAddSystemProperty(trace, key, value);
         }
         else if (S3inJavaTask.ERROR_HANDLER_PROPERTY.equals(key)) {
            System.setProperty(key, value);
            traceAddSystemProperty(trace, key, value);
         }
      }
   
      super.execute();
      
   }
   
   private void traceAddSystemProperty(boolean trace, String key, String value) {
      if (trace) {
         System.out  .println("add System property key=" + key + " value=" + value);
      }
   }
   
   public void setImmutableBlocksSectorSize(int sectorSize){
      this.sectorSize = sectorSize ;         
   }
   
   
   public void setImmutableBlocksNbSector(int nbSector){
      this.nbSector = nbSector ;         
   }
   
  
} // END OF CLASS S3inJavaTask
