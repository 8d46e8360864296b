package dalnoza;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings of the command line programs, read from and written to a properties file in the
 * working directory.
 */
public class Props
{
    /** The loaded settings */
    private Properties m_props = new Properties();
    /** Log4J logger object */
    private static final Logger m_log = LogManager.getLogger(Props.class);

    /**
     * Constructor, the settings are empty until load is called
     */
    public Props()
    {
    }

    /**
     * Load the settings from the named properties file
     *
     * @param fileName The properties file, relative to the working directory
     * @return true if the file was read, false if it is missing or unreadable
     */
    public boolean load(String fileName)
    {
        m_log.trace("load (in): " + fileName);
        try (FileInputStream oIn = new FileInputStream(fileName))
        {
            m_props.load(oIn);
        }
        catch (IOException ex)
        {
            m_log.error("load: Exception reading " + fileName + " - ", ex);
            m_log.trace("load (out): False");
            return false;
        }
        m_log.trace("load (out): True");
        return true;
    }

    /**
     * Retrieve a setting
     *
     * @param key The setting name
     * @param def The value to answer when the setting is absent
     * @return The setting, or def
     */
    public String get(String key, String def)
    {
        return m_props.getProperty(key, def);
    }

    /**
     * Retrieve a setting as a boolean
     *
     * @param key The setting name
     * @param def The value to answer when the setting is absent
     * @return The setting read as a boolean, or def
     */
    public Boolean get(String key, Boolean def)
    {
        String sValue = m_props.getProperty(key);
        return (sValue == null) ? def : Boolean.valueOf(sValue.trim());
    }

    /**
     * Write the settings to the named properties file
     *
     * @param fileName The properties file, relative to the working directory
     */
    public void save(String fileName)
    {
        m_log.trace("save (in): " + fileName);
        try (FileOutputStream oOut = new FileOutputStream(fileName))
        {
            m_props.store(oOut, null);
        }
        catch (IOException ex)
        {
            m_log.error("save: Exception writing " + fileName + " - ", ex);
        }
        m_log.trace("save (out)");
    }
}
