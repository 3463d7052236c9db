package solriTro.lang.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenreren.s3.error.handler.UnrecoverableErrorHandlerLogFile;

public class UnrecoverableErrorHandlerTest {

    private static final String PROPERTY = "solritro.runtime.java.errorhandler";

    @Test
    public void theHandlerIsTheClassTheNamedPropertyGives() {
        System.setProperty(PROPERTY, UnrecoverableErrorHandlerLogFile.class.getName());
        try {
            assertEquals(UnrecoverableErrorHandlerLogFile.class, UnrecoverableErrorHandler.getHandler().getClass());
        } finally {
            System.clearProperty(PROPERTY);
        }
        assertEquals(UnrecoverableErrorHandler.class, UnrecoverableErrorHandler.getHandler().getClass());
    }
}
