/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * the interface settings of the simulated scanner.
 */
package com.dls.jpos.common;

/**
 * The interface settings of a scanner
 */
public class DLSDeviceInfo
{
    /** The current baud rate */
    private int m_baud;

    /**
     * Constructor
     *
     * @param baud The baud rate the scanner starts at
     */
    public DLSDeviceInfo(int baud)
    {
        m_baud = baud;
    }

    /**
     * Retrieve the current baud rate
     *
     * @return The baud rate
     */
    public int getBaud()
    {
        return m_baud;
    }

    /**
     * Set the baud rate
     *
     * @param baud The baud rate
     */
    public void setBaud(int baud)
    {
        m_baud = baud;
    }
}
