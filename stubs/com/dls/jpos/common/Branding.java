/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * answers the branding prefix that the settings keys are built from.
 */
package com.dls.jpos.common;

/**
 * The branding of the JavaPOS service
 */
public class Branding
{
    /** The one instance */
    private static final Branding m_instance = new Branding();

    /**
     * Retrieve the branding
     *
     * @return The one instance
     */
    public static Branding getInstance()
    {
        return m_instance;
    }

    /**
     * Retrieve the prefix of the settings keys, com.PREFIX.jpos...
     *
     * @return The branding prefix
     */
    public String getBrandingPrefix()
    {
        return "dls";
    }
}
