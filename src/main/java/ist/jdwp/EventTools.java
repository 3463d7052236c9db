package ist.jdwp;

public class EventTools extends solriTro.lang.Object
{
    /**
     * @return the IST event kind (index of the EventFilter request tables, 0..15)
     * of a JDWP event kind, -1 if there is none
     */
    public static int JDWPidToISTid(int jdwpEventKind)
    {
        switch (jdwpEventKind)
        {
        case 90: return 0;  // VM start
        case 99: return 1;  // VM death
        case 6:  return 2;  // thread start
        case 7:  return 3;  // thread death
        case 8:  return 4;  // class prepare
        case 9:  return 5;  // class unload
        case 20: return 6;  // field access
        case 21: return 7;  // field modification
        case 4:  return 8;  // exception
        case 2:  return 9;  // breakpoint
        case 1:  return 10; // single step
        case 40: return 11; // method entry
        case 41: return 12; // method exit
        case 10: return 13; // class load
        case 30: return 14; // exception catch
        case 31: return 15; // user defined
        default: return -1;
        }
    }
}
