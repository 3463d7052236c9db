/*
 * Fills a six-element closure matrix by hand, computes and prints its transitive closure, then
 * prints each group returned by getDisjointSet with its members read back from tab.
 */
package com.sollalix.tools.graphsupport;

import java.util.ArrayList;

public class TestDisjointSet {

    public Integer[] tab = new Integer[6];

    public TestDisjointSet() {
        // Each slot holds its own index, so a printed entry equals the matrix index it stands for.
        tab[0] = new Integer(0);
        tab[1] = new Integer(1);
        tab[2] = new Integer(2);
        tab[3] = new Integer(3);
        tab[4] = new Integer(4);
        tab[5] = new Integer(5);
    }

    public static void main(final String[] args) {

        final TestDisjointSet test = new TestDisjointSet();

        final TransitiveCloture<Integer> mat = new TransitiveCloture<Integer>(test.tab);
        mat.matrix[0][2] = true;
        mat.matrix[1][0] = true;
        mat.matrix[2][1] = true;
        mat.matrix[3][2] = true;
        mat.matrix[3][4] = true;
        mat.matrix[3][4] = true;
        mat.matrix[5][4] = true;
        mat.matrix[4][5] = true;
        mat.matrix[0][5] = true;


        mat.doTransitiveClosure();

        System.out.println(mat.toString());


        final ArrayList<int[]> result = mat.getDisjointSet();
        int i = result.size();
        // Walks the groups from last to first and each group's members from highest index down, so
        // output runs in reverse order.
        while (--i >= 0) {
            final int[] set = result.get(i);
            System.out.print("[");
            int j = set.length;
            while (--j >= 0) {
                final Integer entry = test.tab[set[j]];
                System.out.print(entry);
            }
            System.out.println("]");

        }


    }
}
