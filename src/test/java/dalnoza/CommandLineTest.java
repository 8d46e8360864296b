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
     * -c exits with the comparison code; an update of a firmware that isn't newer is refused
     * without -u
     */
    @Test
    public void compareAndRefusedUpdate(@TempDir Path dir) throws Exception
    {
        File oRoot = new File(".");
        assertEquals(3, run(oRoot, "dalnoza.Dalnoza", "-c", "-s", "USBScanner", "-f", "stubs/firmware.txt"));
        assertTrue(m_output.contains("Device ready to update."), m_output);
        assertEquals(3, run(oRoot, "dalnoza.UpdateScanner", "-c", "-s", "USBScanner", "-f", "stubs/firmware.txt"));
        assertTrue(m_output.contains("File version = 120,    Scanner version = 100"), m_output);

        Path oOld = dir.resolve("old.txt");
        Files.write(oOld, "VendorID=0x05F9\nProductID=0x4204\nVersion=90\n".getBytes("UTF-8"));
        assertEquals(255, run(oRoot, "dalnoza.Dalnoza", "-s", "USBScanner", "-f", oOld.toString(), "-v"));
        assertTrue(m_output.contains("Forced update required"), m_output);
        assertTrue(!m_output.contains("continuing"), m_output);
    }
}
