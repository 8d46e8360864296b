package dalnoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the two programs' main, each run as a child java process since main calls System.exit
 */
public class CommandLineTest
{
    /** The text that the last child process printed, stdout and stderr together */
    private String m_output;

    /**
     * Run a main class in a child java process
     *
     * @param dir The working directory
     * @param mainClass The class to start
     * @param args The command line arguments
     * @return The exit status, 0-255
     */
    private int run(File dir, String mainClass, String... args) throws Exception
    {
        List<String> oCmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djpos.config.populatorFile=" + new File("stubs/jpos.xml").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        oCmd.addAll(Arrays.asList(args));
        File oOut = File.createTempFile("dalnoza", ".out");
        oOut.deleteOnExit();
        Process oProc = new ProcessBuilder(oCmd).directory(dir).redirectErrorStream(true).redirectOutput(oOut).start();
        int iStatus = oProc.waitFor();
        m_output = new String(Files.readAllBytes(oOut.toPath()), "UTF-8");
        return iStatus;
    }

    /**
     * -h prints the usage and exits 0; without dalnoza.properties both programs exit -1
     */
    @Test
    public void helpAndMissingProperties(@TempDir Path dir) throws Exception
    {
        File oRoot = new File(".");
        assertEquals(0, run(oRoot, "dalnoza.Dalnoza", "-h"));
        assertTrue(m_output.contains("Usage:dalnoza.Dalnoza"), m_output);
        assertEquals(0, run(oRoot, "dalnoza.UpdateScanner", "-h"));
        assertTrue(m_output.contains("Usage:dalnoza.UpdateScanner"), m_output);

        assertEquals(255, run(dir.toFile(), "dalnoza.Dalnoza", "-h"));
        assertTrue(m_output.contains("Failed to load properties file: dalnoza.properties"), m_output);
        assertEquals(255, run(dir.toFile(), "dalnoza.UpdateScanner", "-h"));
        assertTrue(m_output.contains("Failed to load dalnoza.properties, exiting."), m_output);
    }

    /**
     * -c exits with the comparison code; an update runs when the firmware is newer and is
     * refused without -u when it isn't; UpdateScanner updates without comparing
     */
    @Test
    public void compareAndUpdate(@TempDir Path dir) throws Exception
    {
        File oRoot = new File(".");
        assertEquals(3, run(oRoot, "dalnoza.Dalnoza", "-c", "-s", "USBScanner", "-f", "stubs/firmware.txt"));
        assertTrue(m_output.contains("Device ready to update."), m_output);
        assertEquals(3, run(oRoot, "dalnoza.UpdateScanner", "-c", "-s", "USBScanner", "-f", "stubs/firmware.txt"));
        assertTrue(m_output.contains("File version = 120,    Scanner version = 100"), m_output);

        assertEquals(0, run(oRoot, "dalnoza.Dalnoza", "-s", "USBScanner", "-f", "stubs/firmware.txt", "-v"));
        assertTrue(m_output.contains("The update firmware process has completed successfully."), m_output);
        Path oOld = dir.resolve("old.txt");
        Files.write(oOld, "VendorID=0x05F9\nProductID=0x4204\nVersion=90\n".getBytes("UTF-8"));
        assertEquals(255, run(oRoot, "dalnoza.Dalnoza", "-s", "USBScanner", "-f", oOld.toString(), "-v"));
        assertTrue(m_output.contains("Forced update required") && !m_output.contains("continuing"), m_output);
        assertEquals(0, run(oRoot, "dalnoza.UpdateScanner", "-s", "USBScanner", "-f", oOld.toString(), "-v"));
        assertTrue(m_output.contains("The update firmware process has completed successfully."), m_output);
    }

    /**
     * UpdateScanner -i writes the info file and stats.properties, and exits -1 when the info
     * tells of an exception; -l lists the scanners
     */
    @Test
    public void updateScannerInfoAndList(@TempDir Path dir) throws Exception
    {
        Files.write(dir.resolve("dalnoza.properties"), ("com.dls.jpos.dalnoza.statsOutputDirectory=" + dir.toString().replace('\\', '/') + "\n").getBytes("UTF-8"));
        assertEquals(0, run(dir.toFile(), "dalnoza.UpdateScanner", "-i", "-s", "RS232Scanner"));
        assertTrue(new String(Files.readAllBytes(dir.resolve("RS232Scanner_stats.xml")), "UTF-8").contains("FX200-000456"));
        assertTrue(Files.exists(dir.resolve("stats.properties")));
        assertEquals(255, run(dir.toFile(), "dalnoza.UpdateScanner", "-i", "-s", "NoSuchScanner"));
        assertTrue(m_output.contains("Failed to open \"NoSuchScanner\""), m_output);

        assertEquals(0, run(dir.toFile(), "dalnoza.UpdateScanner", "-l"));
        assertEquals("RS232Scanner\nUSBScanner\n", m_output.replace("\r", ""));
    }

    /**
     * The mistakes that the programs check: no scanner, an unknown option, a baud rate out of
     * range
     */
    @Test
    public void mistakes() throws Exception
    {
        File oRoot = new File(".");
        assertEquals(255, run(oRoot, "dalnoza.Dalnoza", "-i"));
        assertTrue(m_output.contains("No scanner target provided"), m_output);
        assertEquals(255, run(oRoot, "dalnoza.Dalnoza", "-z"));
        assertTrue(m_output.contains("Unknown option '-z'"), m_output);
        assertEquals(1, run(oRoot, "dalnoza.Dalnoza", "-i", "-s", "USBScanner", "-b", "100"));
        assertTrue(m_output.contains("Invalid baud rate specified"), m_output);
        assertEquals(2, run(oRoot, "dalnoza.UpdateScanner", "-z"));
        assertTrue(m_output.contains("Usage:dalnoza.UpdateScanner"), m_output);
    }
}
