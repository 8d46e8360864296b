/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * the factory that JavaPOS calls, through the creation factoryClass of a jpos.xml entry, to
 * make the service of that entry.
 */
package com.dls.jpos.service;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Makes the simulated scanner service of a jpos.xml entry
 */
public class DLSServiceInstanceFactory implements JposServiceInstanceFactory
{
    /**
     * Make the service of an entry
     *
     * @param logicalName The logical name of the entry
     * @param entry The jpos.xml entry, whose props the service reads
     * @return The service
     * @throws JposException for an entry that is not a scanner
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
    {
        String sCategory = entry.getProp("deviceCategory").getValueAsString();
        if (!"Scanner".equalsIgnoreCase(sCategory))
        {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "No simulated service for a " + sCategory);
        }
        return new DLSScannerService(entry);
    }
}
