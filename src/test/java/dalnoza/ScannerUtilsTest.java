package dalnoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Tests of the ScannerUtils calls that no command uses
 */
public class ScannerUtilsTest
{
    /**
     * A scanner passes the check, also when left enabled; an unknown name fails it
     */
    @Test
    public void checkScanner()
    {
        ScannerUtils oUtils = new ScannerUtils();
        assertTrue(oUtils.checkScanner("USBScanner"));
        oUtils.setStayEnabled(true);
        assertTrue(oUtils.checkScanner("USBScanner"));
        assertFalse(oUtils.checkScanner("NoSuchScanner"));
    }

    /**
     * The scale list holds the scales alone
     */
    @Test
    public void scaleList()
    {
        assertEquals(Arrays.asList("CheckoutScale"), new ScannerUtils().getScaleList());
    }
}
