package ist.s3.tool;

/**
 * Empty object that JavaNativesPool.entryPointResource creates, to keep a
 * reference to the native resource implementation package.
 */
public class NewResource extends solriTro.lang.Object {

}
