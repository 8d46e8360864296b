/*
 * Stand-in for the scanner maker's JavaPOS service (com.dls.jpos), which can't be had:
 * the error of the scanner's own classes.
 */
package com.dls.jpos.common;

/**
 * An error of the scanner's own classes
 */
public class DLSException extends Exception
{
}
