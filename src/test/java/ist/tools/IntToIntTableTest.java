/*
 * Fills an IntToIntTable created with 3 with 300 pairs, then checks that an overwrite, a zero
 * value, an old key, an absent key reading 0 and the count of keys all hold after growth.
 */
package ist.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solriTro.lang.support.SolritroArraySupport;

public class IntToIntTableTest {

    @Test
    public void growingBucketsKeepTheirPairs() {
        IntToIntTable table = new IntToIntTable(3);
        for (int key = 1; key <= 300; key++) {
            table.atPut(key, -key);
        }
        table.atPut(7, 70);
        assertEquals(70, table.at(7));
        table.atPut(8, 0);
        assertEquals(0, table.at(8));
        assertEquals(-299, table.at(299));
        assertEquals(0, table.at(301));
        assertEquals(300, SolritroArraySupport.length(table.keys()));
        table.dispose();
    }
}
