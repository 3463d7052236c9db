/*
 * Links a, c and d pairwise and e with b, then prints each resulting group, here d,c,a and e,b,
 * followed by the closed matrix.
 */
package com.sollalix.tools.graphsupport;

import java.util.ArrayList;

public class TestTransitiveClosure {
    public static void main(final String[] args) {
        final String a = "a";
        final String b = "b";
        final String c = "c";
        final String d = "d";
        final String e = "e";

        final TransitiveCloture<String> m =
                new TransitiveCloture<String>(new String[]{a, b, c, d, e});
        // Lookup compares by identity, which works because the constructor's array holds these
        // same String objects.
        m.linkAll(new String[]{a, c, d});
        m.linkAll(new String[]{e, b});

        final ArrayList<int[]> sets = m.getDisjointSet();
        for (int i = sets.size(); --i >= 0;) {
            final int[] set = sets.get(i);
            for (int j = set.length; --j >= 0;) {
                System.out.print(m.input[set[j]] + ",");
            }
            System.out.println();
        }
        System.out.println(m);
    }
}
