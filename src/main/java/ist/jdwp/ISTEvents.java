package ist.jdwp;

/**
 * IST event kinds. Their values are inlined by the translation (as for jdwp.Misc):
 * see EventTools.JDWPidToISTid.
 */
public interface ISTEvents
{

}
