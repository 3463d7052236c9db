package solriTro.lang.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SolritroStringSupportTest {

    @Test
    public void internStringGivesOneImmortalInstancePerLiteral() {
        solriTro.lang.String r = SolritroStringSupport.internString("r");
        assertSame(r, SolritroStringSupport.internString("r"));
        r.dispose();
        assertEquals("r", SolritroStringSupport.toString(SolritroStringSupport.internString("r")));
    }
}
