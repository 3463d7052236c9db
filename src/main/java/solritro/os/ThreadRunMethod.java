package solritro.os;

/**
 * Method run by a thread once started.
 */
public interface ThreadRunMethod {

    void call();
}
