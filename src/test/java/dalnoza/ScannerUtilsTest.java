package dalnoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;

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
     * When direct IO can't hand back the scanner, stay-enabled still ends the check, and a
     * starting baud rate fails info, compare and update; each leaves the scanner closed
     */
    @Test
    public void scannerNotRetrieved()
    {
        ScannerUtils oUtils = new ScannerUtils();
        oUtils.scanner = new Scanner()
        {
            @Override
            public void directIO(int command, int[] data, Object object) throws JposException
            {
                throw new JposException(JposConst.JPOS_E_FAILURE, "No direct IO");
            }
        };
        oUtils.setStayEnabled(true);
        assertTrue(oUtils.checkScanner("USBScanner"));
        assertEquals(JposConst.JPOS_S_CLOSED, oUtils.scanner.getState());
        oUtils.setStartingBaud(19200);
        assertTrue(oUtils.scannerInfo("USBScanner").startsWith("Failed to set the baud rate"));
        assertEquals(JposConst.JPOS_S_CLOSED, oUtils.scanner.getState());
        int[] iResult = new int[10];
        oUtils.compareVersions("USBScanner", "stubs/firmware.txt", iResult);
        assertEquals(0, iResult[0]);
        assertEquals(JposConst.JPOS_S_CLOSED, oUtils.scanner.getState());
        assertFalse(oUtils.updateScanner("USBScanner", "stubs/firmware.txt"));
        assertEquals(JposConst.JPOS_S_CLOSED, oUtils.scanner.getState());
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
