/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * a simulated scanner. Its identity comes from its jpos.xml entry; a firmware image is a
 * properties text file with VendorID, ProductID and Version keys.
 */
package com.dls.jpos.interpretation;

import com.dls.jpos.common.DLSDeviceInfo;
import com.dls.jpos.common.DLSException;
import com.dls.jpos.common.DLSState;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * A simulated scanner, one for each logical name for the life of the JVM
 */
public class DLSScanner
{
    /** The scanners made so far, by logical name */
    private static final Map<String, DLSScanner> m_scanners = new HashMap<String, DLSScanner>();
    /** The jpos.xml entry of the scanner */
    private JposEntry m_entry;
    /** The vendor ID */
    private int m_vendorId;
    /** The product ID */
    private int m_productId;
    /** The firmware version */
    private int m_version;
    /** The interface settings */
    private DLSDeviceInfo m_info;
    /** The functional state */
    private DLSState m_state = DLSState.DISABLED;
    /** The baud rate to switch to once an update ends, 0 for none */
    private int m_futureBaud = 0;

    /**
     * Constructor
     *
     * @param entry The jpos.xml entry of the scanner
     */
    private DLSScanner(JposEntry entry)
    {
        m_entry = entry;
        m_vendorId = Integer.decode(prop("vendorID"));
        m_productId = Integer.decode(prop("productID"));
        m_version = Integer.decode(prop("firmwareVersion"));
        m_info = new DLSDeviceInfo(Integer.decode(prop("baudRate")));
    }

    /**
     * Retrieve the scanner of a jpos.xml entry, made on the first call
     *
     * @param entry The jpos.xml entry
     * @return The scanner of that logical name
     */
    public static synchronized DLSScanner getInstance(JposEntry entry)
    {
        DLSScanner oScanner = m_scanners.get(entry.getLogicalName());
        if (oScanner == null)
        {
            oScanner = new DLSScanner(entry);
            m_scanners.put(entry.getLogicalName(), oScanner);
        }
        return oScanner;
    }

    /**
     * Retrieve a property of the jpos.xml entry
     *
     * @param name The property name
     * @return The value as text
     */
    private String prop(String name)
    {
        return m_entry.getProp(name).getValueAsString();
    }

    /**
     * Retrieve the interface settings
     *
     * @return The device info
     */
    public DLSDeviceInfo getDeviceInfo()
    {
        return m_info;
    }

    /**
     * Retrieve the functional state
     *
     * @return The state
     */
    public DLSState getState()
    {
        return m_state;
    }

    /**
     * Set the functional state
     *
     * @param state The new state
     * @throws DLSException never, the simulated scanner takes every state
     */
    public void setState(DLSState state) throws DLSException
    {
        m_state = state;
    }

    /**
     * Schedule the baud rate that the scanner switches to once an update ends
     *
     * @param baud The baud rate
     */
    public void scheduleFutureBaudRateChange(int baud)
    {
        m_futureBaud = baud;
    }

    /**
     * Compare a firmware image with the scanner
     *
     * @param fileName The firmware image
     * @param result [0] the outcome 1-3 or 5-7, [1] and [2] the IDs of file and scanner on a
     *               mismatch, [3] and [4] the versions of file and scanner
     * @return The lines of the image, the records that an update sends
     * @throws JposException if the image can't be read
     */
    public synchronized List<String> compareFirmwareVersion(String fileName, int[] result) throws JposException
    {
        List<String> oRecords;
        Properties oImage = new Properties();
        try
        {
            oRecords = Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1);
            oImage.load(new StringReader(String.join("\n", oRecords)));
        }
        catch (IOException ex)
        {
            throw new JposException(JposConst.JPOS_E_NOEXIST, "Cannot read firmware file " + fileName, ex);
        }
        int iVendor = Integer.decode(oImage.getProperty("VendorID", "-1"));
        int iProduct = Integer.decode(oImage.getProperty("ProductID", "-1"));
        String sVersion = oImage.getProperty("Version");
        if (iVendor != m_vendorId)
        {
            result[0] = 6;
            result[1] = iVendor;
            result[2] = m_vendorId;
        }
        else if (iProduct != m_productId)
        {
            result[0] = 7;
            result[1] = iProduct;
            result[2] = m_productId;
        }
        else if (sVersion == null)
        {
            result[0] = JposConst.JPOS_CFV_FIRMWARE_UNKNOWN;
        }
        else
        {
            result[3] = Integer.decode(sVersion);
            result[4] = m_version;
            result[0] = (result[3] < m_version) ? JposConst.JPOS_CFV_FIRMWARE_OLDER
                    : (result[3] == m_version) ? JposConst.JPOS_CFV_FIRMWARE_SAME : JposConst.JPOS_CFV_FIRMWARE_NEWER;
        }
        return oRecords;
    }

    /**
     * Finish a firmware update: take the new version and the scheduled baud rate
     *
     * @param version The firmware version now in the scanner
     */
    public synchronized void updated(int version)
    {
        m_version = version;
        if (m_futureBaud != 0)
        {
            m_info.setBaud(m_futureBaud);
            m_futureBaud = 0;
        }
    }

    /**
     * Build the UnifiedPOS statistics of the scanner
     *
     * @return The statistics XML
     */
    public synchronized String getStatistics()
    {
        return "<?xml version=\"1.0\" ?>\n"
                + "<UPOSStat version=\"1.14.0\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\">\n"
                + "  <Equipment>\n"
                + "    <UnifiedPOSVersion>1.14</UnifiedPOSVersion>\n"
                + "    <DeviceCategory UPOS=\"" + prop("deviceCategory") + "\"/>\n"
                + "    <ManufacturerName>" + prop("vendorName") + "</ManufacturerName>\n"
                + "    <ModelName>" + prop("productName") + "</ModelName>\n"
                + "    <SerialNumber>" + prop("serialNumber") + "</SerialNumber>\n"
                + "    <FirmwareRevision>" + m_version + "</FirmwareRevision>\n"
                + "    <Interface>RS232 " + m_info.getBaud() + " baud</Interface>\n"
                + "  </Equipment>\n"
                + "</UPOSStat>";
    }
}
