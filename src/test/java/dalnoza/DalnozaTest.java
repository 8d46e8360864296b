package dalnoza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the Dalnoza jobs against the stand-in scanners of stubs/jpos.xml
 */
public class DalnozaTest
{
    /** The line separator */
    private static final String SEP = System.getProperty("line.separator");

    /**
     * Write a firmware image
     *
     * @param dir The folder
     * @param vendor The vendor ID
     * @param product The product ID
     * @param version The firmware version
     * @return The image's path
     */
    private static String image(Path dir, String vendor, String product, int version) throws Exception
    {
        Path oFile = dir.resolve(vendor + product + version + ".txt");
        Files.write(oFile, ("VendorID=" + vendor + "\nProductID=" + product + "\nVersion=" + version + "\n").getBytes("UTF-8"));
        return oFile.toString();
    }

    /**
     * Compare the scanner with an image
     *
     * @param name The scanner's logical name
     * @param file The image
     * @return The comparison result
     */
    private static int[] compare(String name, String file)
    {
        Dalnoza oCmd = new Dalnoza();
        oCmd.setLogicalName(name);
        oCmd.setFilename(file);
        return oCmd.compareFirmware();
    }

    /**
     * The list holds the scanners alone, sorted
     */
    @Test
    public void listScanners()
    {
        assertEquals("RS232Scanner" + SEP + "USBScanner" + SEP, new Dalnoza().createList());
    }

    /**
     * The info file of a scanner holds its serial number and the baud rate set by -b; that of an
     * unknown name holds the failure text
     */
    @Test
    public void info(@TempDir Path dir) throws Exception
    {
        Path oSettings = dir.resolve("dalnoza.properties");
        Files.write(oSettings, ("com.dls.jpos.dalnoza.statsOutputDirectory=" + dir.toString().replace("\\", "/") + "\n").getBytes("UTF-8"));
        Dalnoza oCmd = new Dalnoza();
        oCmd.getProperties().load(oSettings.toString());
        oCmd.setStatExtension("xml");
        oCmd.setLogicalName("USBScanner");
        oCmd.setStartBaudRate(19200);
        oCmd.createInfo();
        String sInfo = new String(Files.readAllBytes(dir.resolve("USBScanner_stats.xml")), "UTF-8");
        assertTrue(sInfo.contains("<SerialNumber>HH100-000123</SerialNumber>"), sInfo);
        assertTrue(sInfo.contains("19200"), sInfo);

        oCmd.setLogicalName("NoSuchScanner");
        oCmd.createInfo();
        sInfo = new String(Files.readAllBytes(dir.resolve("NoSuchScanner_stats.xml")), "UTF-8");
        assertTrue(sInfo.startsWith("Failed to open \"NoSuchScanner\""), sInfo);
    }

    /**
     * The comparison tells an older and a newer image, and a vendor or product ID unlike the
     * scanner's
     */
    @Test
    public void compareFirmware(@TempDir Path dir) throws Exception
    {
        int[] iOlder = compare("USBScanner", image(dir, "0x05F9", "0x4204", 99));
        assertEquals(1, iOlder[0]);
        assertEquals(99, iOlder[3]);
        assertEquals(100, iOlder[4]);
        assertEquals(3, compare("USBScanner", image(dir, "0x05F9", "0x4204", 101))[0]);
        int[] iVendor = compare("USBScanner", image(dir, "0x0001", "0x4204", 101));
        assertArrayEquals(new int[] {6, 0x0001, 0x05F9}, new int[] {iVendor[0], iVendor[1], iVendor[2]});
        int[] iProduct = compare("USBScanner", image(dir, "0x05F9", "0x2210", 101));
        assertArrayEquals(new int[] {7, 0x2210, 0x4204}, new int[] {iProduct[0], iProduct[1], iProduct[2]});
    }

    /**
     * After an update, the scanner holds the image's version and the ending baud rate of -t
     */
    @Test
    public void updateFirmware(@TempDir Path dir) throws Exception
    {
        Dalnoza oCmd = new Dalnoza();
        oCmd.setLogicalName("RS232Scanner");
        oCmd.setFilename(image(dir, "0x05F9", "0x2210", 300));
        oCmd.setVerbose(true);
        oCmd.setEndBaudRate(38400);
        assertTrue(oCmd.updateFirmware());
        assertEquals(2, oCmd.compareFirmware()[0]);
        assertTrue(oCmd.getUtils().scannerInfo("RS232Scanner").contains("RS232 38400 baud"));
    }
}
