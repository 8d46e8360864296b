/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * the functional state of the simulated scanner.
 */
package com.dls.jpos.common;

/**
 * The functional state of a scanner
 */
public enum DLSState
{
    /** The scanner is enabled */
    ENABLED,
    /** The scanner is disabled */
    DISABLED
}
