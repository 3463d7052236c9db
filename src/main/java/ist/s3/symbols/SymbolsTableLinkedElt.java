/*
 * Holds one trie edge: the packed previous and current char, source and target state ids, the next
 * entry in its bucket and the element of the preceding char.
 */
package ist.s3.symbols;

public class SymbolsTableLinkedElt extends solriTro.lang.Object {             

    public SymbolsTableLinkedElt next;
    public SymbolsTableLinkedElt parent;
    public int transition;
    public int state;
    public int newState;
    
    public SymbolsTableLinkedElt(int transition, int state, int newState) {
        this.transition = transition;
        this.state=state;
        this.newState =newState;
    }

    public char getChar() {
        // The low 16 bits are the current char.
        return (char)(transition & 0x0000FFFF);
    }

    public boolean isTransitionFor(int transition, int state) {
        return (transition==this.transition)&&(state==this.state);
    }    
}
