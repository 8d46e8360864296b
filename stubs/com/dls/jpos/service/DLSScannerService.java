/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * the JavaPOS Scanner service of a simulated scanner (DLSScanner). It keeps the state that
 * JavaPOS reads, and compares, updates and reports on the simulated scanner.
 */
package com.dls.jpos.service;

import com.dls.jpos.common.DLSException;
import com.dls.jpos.common.DLSState;
import com.dls.jpos.interpretation.DLSScanner;

import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService114;

/**
 * The JavaPOS Scanner service of a simulated scanner
 */
public class DLSScannerService implements ScannerService114
{
    /** The jpos.xml entry, null for a carrier made by the application */
    private JposEntry m_entry;
    /** The simulated scanner, set on open or handed over by directIO */
    private DLSScanner m_scanner;
    /** The event callbacks given to open */
    private EventCallbacks m_callbacks;
    /** Is the device claimed? */
    private boolean m_claimed = false;
    /** Are data events enabled? */
    private boolean m_dataEventEnabled = false;

    /**
     * Constructor of a carrier that directIO(-7) fills with the scanner
     */
    public DLSScannerService()
    {
    }

    /**
     * Constructor of the service of a jpos.xml entry
     *
     * @param entry The jpos.xml entry
     */
    public DLSScannerService(JposEntry entry)
    {
        m_entry = entry;
    }

    /**
     * Retrieve the simulated scanner
     *
     * @return The scanner, or null if none was handed over
     */
    public DLSScanner getScanner()
    {
        return m_scanner;
    }

    /**
     * Send a status update event to the application
     *
     * @param status The status code
     */
    private void fireStatus(int status)
    {
        m_callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(m_callbacks.getEventSource(), status));
    }

    /**
     * Change the functional state of the scanner
     *
     * @param state The new state
     * @throws JposException if the scanner refuses it
     */
    private void changeState(DLSState state) throws JposException
    {
        try
        {
            m_scanner.setState(state);
        }
        catch (DLSException ex)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "State change failed", ex);
        }
    }

    public void open(String logicalName, EventCallbacks cb) throws JposException
    {
        m_scanner = DLSScanner.getInstance(m_entry);
        m_callbacks = cb;
    }

    public void claim(int timeout) throws JposException
    {
        m_claimed = true;
    }

    public void release() throws JposException
    {
        m_claimed = false;
    }

    public void close() throws JposException
    {
        m_claimed = false;
    }

    public boolean getClaimed() throws JposException
    {
        return m_claimed;
    }

    public boolean getDeviceEnabled() throws JposException
    {
        return m_scanner.getState() == DLSState.ENABLED;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException
    {
        changeState(enabled ? DLSState.ENABLED : DLSState.DISABLED);
    }

    public boolean getDataEventEnabled() throws JposException
    {
        return m_dataEventEnabled;
    }

    public void setDataEventEnabled(boolean enabled) throws JposException
    {
        m_dataEventEnabled = enabled;
    }

    public int getDeviceServiceVersion() throws JposException
    {
        return 1014000;
    }

    /**
     * Hand the scanner to the DLSScannerService given as object (command -7)
     */
    public void directIO(int command, int[] data, Object object) throws JposException
    {
        if (command != -7 || !(object instanceof DLSScannerService))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Unknown directIO command " + command);
        }
        ((DLSScannerService) object).m_scanner = m_scanner;
    }

    public void compareFirmwareVersion(String fileName, int[] result) throws JposException
    {
        m_scanner.compareFirmwareVersion(fileName, result);
    }

    /**
     * Send the image to the scanner one line a record, reporting progress as JPOS_SUE_UF_PROGRESS + percent
     */
    public void updateFirmware(String fileName) throws JposException
    {
        int[] iResult = new int[5];
        List<String> oRecords = m_scanner.compareFirmwareVersion(fileName, iResult);
        if (iResult[0] > JposConst.JPOS_CFV_FIRMWARE_NEWER)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Firmware file does not fit the scanner, compare result " + iResult[0]);
        }
        for (int i = 1; i <= oRecords.size(); i++)
        {
            fireStatus(JposConst.JPOS_SUE_UF_PROGRESS + i * 99 / oRecords.size());
        }
        fireStatus(3001);
        m_scanner.updated(iResult[3]);
        fireStatus(JposConst.JPOS_SUE_UF_COMPLETE);
    }

    public void retrieveStatistics(String[] statistics) throws JposException
    {
        statistics[0] = m_scanner.getStatistics();
    }

    public void deleteInstance() throws JposException { }
    public String getCheckHealthText() throws JposException { return ""; }
    public String getDeviceServiceDescription() throws JposException { return "Simulated scanner service"; }
    public boolean getFreezeEvents() throws JposException { return false; }
    public void setFreezeEvents(boolean freezeEvents) throws JposException { }
    public String getPhysicalDeviceDescription() throws JposException { return m_entry.getLogicalName(); }
    public String getPhysicalDeviceName() throws JposException { return m_entry.getLogicalName(); }
    public int getState() throws JposException { return JposConst.JPOS_S_IDLE; }
    public void checkHealth(int level) throws JposException { }
    public boolean getAutoDisable() throws JposException { return false; }
    public void setAutoDisable(boolean autoDisable) throws JposException { }
    public int getDataCount() throws JposException { return 0; }
    public boolean getDecodeData() throws JposException { return false; }
    public void setDecodeData(boolean decodeData) throws JposException { }
    public byte[] getScanData() throws JposException { return new byte[0]; }
    public byte[] getScanDataLabel() throws JposException { return new byte[0]; }
    public int getScanDataType() throws JposException { return 0; }
    public void clearInput() throws JposException { }
    public int getCapPowerReporting() throws JposException { return JposConst.JPOS_PR_NONE; }
    public int getPowerNotify() throws JposException { return JposConst.JPOS_PN_DISABLED; }
    public void setPowerNotify(int powerNotify) throws JposException { }
    public int getPowerState() throws JposException { return JposConst.JPOS_PS_UNKNOWN; }
    public boolean getCapStatisticsReporting() throws JposException { return true; }
    public boolean getCapUpdateStatistics() throws JposException { return false; }
    public void resetStatistics(String statistics) throws JposException { }
    public void updateStatistics(String statistics) throws JposException { }
    public boolean getCapCompareFirmwareVersion() throws JposException { return true; }
    public boolean getCapUpdateFirmware() throws JposException { return true; }
    public void clearInputProperties() throws JposException { }
}
