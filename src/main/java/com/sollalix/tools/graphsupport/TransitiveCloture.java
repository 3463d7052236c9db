package com.sollalix.tools.graphsupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Records links between elements in a boolean matrix and computes the transitive closure
 * and the disjoint groups of linked elements.
 */
public class TransitiveCloture<T> {
    /**
     * Cell [i][j] true means input[i] is linked to input[j]. Links are stored in the upper
     * triangle only until doReflection runs.
     */
    public boolean[][] matrix;
    public T[] input;
    public int size;

    public TransitiveCloture(final T[] input) {
        size = input.length;
        this.input = input;
        matrix = new boolean[size][size];

    }

    /**
     * Add a direct link from T1 to T2 . @see getDisjointSet
     */
    public boolean link(final T one, final T another) {
        // Elements are matched by reference (==), not equals. If either element is not found, its
        // index stays -1 and nothing is linked.
        int indexOne = -1;
        int indexAnother = -1;
        int i = size;
        while (--i >= 0 && ((indexOne == -1) || (indexAnother == -1))) {
            if (input[i] == one) {
                indexOne = i;
            }
            if (input[i] == another) {
                indexAnother = i;
            }
        }
        if ((indexOne != -1) && (indexAnother != -1)) {
            link(indexOne, indexAnother);
            return true;
        }
        return false;
    }



    public boolean link(final T one, final T[] another) {
        return link(one, another, 0, another.length - 1);
    }

    /**
     * @param one one type of the linkage
     * @param another another types
     * @param low lower the index to take into account to fill the link
     * @param high upper index bound to take into account to fill the link
     * @return true if everything went well
     */
    public boolean link(final T one, final T[] another, final int low, final int high) {
        int i = size;
        int indexOne = -1;
        while (--i >= 0) {
            if (input[i] == one) {
                indexOne = i;
                break;
            }
        }
        if (indexOne == -1) {
            return false;
        }
        boolean ok = true;
        // Walks from high down to low, inclusive. Once a link fails, && skips the remaining calls,
        // so earlier links stay and later ones are never made.
        for (i = high; i >= low; i--) {
            ok = ok && link(indexOne, another[i]);
        }
        return ok;
    }


    public boolean linkAll(final T[] linked) {
        int i = 0;
        final int nb = linked.length;
        final int size = this.size;
        final int[] indexes = new int[nb];
        int ptr = -1;
        // All elements are resolved before any link is made, so one unknown element returns false
        // and leaves the matrix untouched.
        for (; i < nb; i++) {
            final int currentPtr = ptr;
            final T obj = linked[i];
            int j = size;
            while (--j >= 0) {
                if (input[j] == obj) {
                    ptr++;
                    indexes[ptr] = j;
                    break;
                }
            }
            if (currentPtr == ptr) {
                return false;
            }
        }
        // Every pair is linked once: n elements give n*(n-1)/2 links, e.g. three elements give
        // three links. Fewer than two elements link nothing and return true.
        for (i = 0; i < nb - 1; i++) {
            final int indexOne = indexes[i];
            int k = i;
            while (++k < nb) {
                final int indexAnother = indexes[k];
                link(indexOne, indexAnother);
            }
        }
        return true;
    }

    /**
     * @return true if the link has been performed
     */
    private boolean link(final int indexOne, final T another) {
        int indexAnother = -1;
        int i = size;
        while (--i >= 0) {
            if (input[i] == another) {
                indexAnother = i;
                break;
            }
        }
        if (indexAnother == -1) {
            return false;
        }
        link(indexOne, indexAnother);
        return true;
    }

    /**
     * The smaller index is always the row, which keeps links in the upper triangle. Equal indexes
     * set the diagonal.
     */
    private void link(final int index1, final int index2) {
        if (index1 < index2) {
            matrix[index1][index2] = true;
        } else {
            matrix[index2][index1] = true;
        }
    }


    public ArrayList<int[]> getDisjointSet() {
        // Reflection must come first. The closure only follows row-to-column entries, so without
        // the mirrored lower half a group would miss its lower indexes. This call changes the
        // matrix permanently.
        doReflection();
        doTransitiveClosure();
        return computeDisjointSet();
    }

    public List<T> getElementsLinkedWith(final T one) {
        final List<T> a = new ArrayList<T>();
        final int index = getIndexOf(one);
        if (index != -1) {
            // Reads the row as it stands. Before getDisjointSet, only links toward higher indexes
            // show; afterwards the row holds the whole group, including one itself. Results come
            // in descending index order.
            final boolean[] line = matrix[index];
            int i = line.length;
            while (--i >= 0) {
                if (line[i]) {
                    a.add(input[i]);
                }
            }
        }
        return a;
    }


    /**
     * Returns the highest index whose entry is the same reference, or -1 if there is none.
     */
    private int getIndexOf(final Object one) {
        int i = size;
        while (--i >= 0) {
            if (input[i] == one) {
                return i;
            }

        }
        return -1;
    }

    /**
     * The Matrix is upper triangular, so if cf is linked with cz (cf,cz is true) we have cz linked with cf (cz,cf is true).
     */
    public void doReflection() {
        for (int i = size; --i >= 0;) {
            final boolean[] lineI = matrix[i];
            for (int j = size; --j > i;) {
                if (lineI[j]) {
                    matrix[j][i] = true;
                }
            }
        }
    }

    /**
     * The spared Boolean matrix becomes full containing all partial order
     * The transitive closure is computed using Warshall algorithm: If the matrice contains c1,c2 and c2,c3 then
     * c1,c3 is added
     */
    public void doTransitiveClosure() {
        int i = size;
        // The diagonal is set first so every element is in its own group. computeDisjointSet
        // relies on lineI[i] being true so that each group contains i.
        while (--i >= 0) {
            matrix[i][i] = true;
        }

        // j is the intermediate element and must be the outermost loop. Any row k that reaches j
        // gains every column j reaches. Cost grows with size cubed.
        for (int j = 0; j < size; j++) {
            final boolean[] lineJ = matrix[j];
            for (int k = 0; k < size; k++) {
                final boolean[] lineK = matrix[k];
                if (lineK[j]) {
                    for (int t = 0; t < size; t++) {
                        if (lineJ[t]) {
                            lineK[t] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the list of independent linked group coming from the matrix
     * i.e: if in java one has A,B,C linked and another X,Y, this method will return list of
     * [A,B,C] and [X,Y].
     */
    private ArrayList<int[]> computeDisjointSet() {
        // Initial capacity is half the size, e.g. 3 for 6 elements.
        final ArrayList<int[]> disjointSet = new ArrayList<int[]>(size >> 1);
        final int[] stateInputs = new int[size];
        int nb;
        for (int i = 0; i < size; i++) {
            // Row i of the first unvisited index is taken as a whole group. The groups are
            // disjoint only on a reflected and closed matrix.
            if (stateInputs[i] == 0) {
                final boolean[] lineI = matrix[i];
                nb = 0;
                // Finding number of nodes under the lineI[i]
                for (int j = 0; j < size; j++) {
                    nb = nb + (lineI[j] ? 1 : 0);
                }
                final int[] currentSet = new int[nb];
                int ptr = -1;
                // Consuming the knowledge
                for (int j = 0; j < size; j++) {
                    if (lineI[j]) {
                        ptr++;
                        currentSet[ptr] = j;
                        stateInputs[j] = 1;
                    }

                }
                disjointSet.add(currentSet);
                // Marks i as visited even when its diagonal entry is false.
                stateInputs[i] = 1;
            }
        }
        return disjointSet;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            final boolean[] line = matrix[i];
            sb.append("[");
            for (int j = 0; j < size; j++) {
                // Each true cell prints as (row-column), one matrix row per line, with trailing
                // commas kept.
                if (line[j]) {
                    sb.append("(").append(input[i]).append('-').append(input[j]).append("),");
                }
            }
            sb.append("]\n");
        }
        return sb.toString();
    }
}
