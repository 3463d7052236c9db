package solritro.os;

/**
 * Method invoked with an object argument.
 *
 * @see solritro.os.Thread#invokeMethodInStack(solriTro.lang.Object, RunObjectMethod, int)
 */
public interface RunObjectMethod {

    /**
     * Runs with the object given to Thread.invokeMethodInStack.
     */
    void call(solriTro.lang.Object argument);
}
