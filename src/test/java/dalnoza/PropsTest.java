/*
 * Checks that Props.load reports whether a file was read, and that both get overloads answer
 * stored values or the given default for absent keys.
 */
package dalnoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the settings class
 */
public class PropsTest
{
    /**
     * A missing file answers false; a loaded file answers its settings, and the defaults for
     * absent keys
     */
    @Test
    public void loadAndGet(@TempDir Path dir) throws Exception
    {
        Props oProps = new Props();
        // A missing file raises an IOException inside load, which is caught and turned into false.
        assertFalse(oProps.load(new File(dir.toFile(), "missing.properties").getPath()));

        Path oFile = dir.resolve("dalnoza.properties");
        Files.write(oFile, "com.dls.jpos.dalnoza.statsOutputType=txt\ncom.dls.jpos.dalnoza.verbose=true\n".getBytes("UTF-8"));
        // The same object loads after the failed attempt, so a failed load leaves it usable.
        assertTrue(oProps.load(oFile.toString()));
        assertEquals("txt", oProps.get("com.dls.jpos.dalnoza.statsOutputType", "xml"));
        // The false literal boxes to Boolean, selecting the Boolean overload, which parses the
        // trimmed "true".
        assertEquals(Boolean.TRUE, oProps.get("com.dls.jpos.dalnoza.verbose", false));
        assertEquals("xml", oProps.get("com.dls.jpos.dalnoza.absent", "xml"));
        // An absent key yields the passed default, not a parse of null.
        assertEquals(Boolean.FALSE, oProps.get("com.dls.jpos.dalnoza.absent", false));
    }
}
