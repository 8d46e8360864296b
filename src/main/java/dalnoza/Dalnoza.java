package dalnoza;

import com.dls.jpos.common.Branding;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Dalnoza class allows command line access to the ScannerUtils class
 *
 */
public class Dalnoza implements StatusUpdateListener
{

    /**
     * The version of the utility
     */
    public static final String version = "1.14.038";

    /**
     * The name of the properties file
     */
    public static final String PROPS_FILE = "dalnoza.properties";

    /**
     * The ending baud rate to be tested
     */
    private int m_endBaud = 0;

    /**
     * The name of the file to be compared or updated
     */
    private String m_filename = "";

    /**
     * The value of the forceUpdate flag (-u)
     */
    private boolean m_forceUpdate = false;

    /**
     * The name of the device to be accessed
     */
    private String m_logicalName = "";

    /**
     * The model number of the device to be accessed
     */
    private String m_modelNumber = "";

    /**
     * The Props object containing the loaded props file
     */
    private Props m_props = null;

    /**
     * Set this flag if saving the info to a file
     */
    private boolean m_saveInfo = false;

    /**
     * The value of the preserve the scanner initial enabled state
     */
    private boolean m_stayEnabled = false;

    /**
     * The Props object for the Jpos control object properties
     */
    private Props m_scannerProps = null;

    /**
     * The starting baud rate to be tested
     */
    private int m_startBaud = 0;

    /**
     * The file format extension to use when outputting stats
     *
     * Default: empty
     */
    private String m_statExt = "";

    /**
     * The Utilities class used to access the scanner
     */
    private ScannerUtils m_utils = null;

    /**
     * The value of the verbosity
     */
    private boolean m_verbose = false;

    /**
     * Log4j2 logging
     */
    private static final Logger m_log = LogManager.getLogger(Dalnoza.class);

    /**
     * The constructor, initializes the utilities object and properties
     */
    public Dalnoza()
    {
        // Create the utilities object
        m_utils = new ScannerUtils();

        // Create the properties object, it is loaded later
        m_props = new Props();
    }

    /**
     * Perform the firmware version comparison using the provided device and file
     *
     * @return The int[] containing comparison info about the firmware
     *
     */
    public int[] compareFirmware()
    {
        // compareVersions fills this array. compareResult reads only slots 0 to 4: [0] is the
        // result code, [1] and [2] are the two IDs shown for codes 6 and 7, [3] is the file
        // version and [4] is the scanner version. The other slots are never read here.
        int[] iResult = new int[10];

        // Get the version number from the binary image file and
        // the scanner
        getUtils().compareVersions(getLogicalName(), getFilename(), iResult);
        return iResult;
    }

    /**
     * Echo the results of the firmware version comparison
     *
     * @param iResult The result from the firmware version comparison
     *
     */
    void compareResult(int[] iResult)
    {
        m_log.trace("compareResult (in): " + Arrays.toString(iResult));
        System.out.println("Compare result = " + Integer.toString(iResult[0]));
        m_log.info("compareResult: File version = " + Integer.toString(iResult[3]) + ",   Scanner version = " + Integer.toString(iResult[4]));
        // Versions are printed only for the comparison outcomes 1 to 4. Codes 5 to 7 report an
        // error, and the version slots are not shown for them.
        if (iResult[0] > 0 && iResult[0] < 5)
        {
            System.out.println("File version = " + Integer.toString(iResult[3]) + ",   Scanner version = " + Integer.toString(iResult[4]));
        }
        String temp = "";
        boolean err = false;
        switch (iResult[0])
        {
            case JposConst.JPOS_CFV_FIRMWARE_OLDER:
                temp = "Firmware version in scanner is newer than the file version.  Force update required.";
                break;
            case JposConst.JPOS_CFV_FIRMWARE_SAME:
                temp = "Firmware version in scanner is the same as the file version.  Force update required.";
                break;
            case JposConst.JPOS_CFV_FIRMWARE_NEWER:
                temp = "Firmware version in scanner is older than the file version. Device ready to update.";
                break;
            case JposConst.JPOS_CFV_FIRMWARE_DIFFERENT:
                temp = "Firmware version is newer or different than the file version.  Force update required.";
                break;
            case JposConst.JPOS_CFV_FIRMWARE_UNKNOWN:
                temp = "Error/Exception occured during comparison.  Result unknown.";
                err = true;
                break;
            case 6:
                // %04X prints at least four uppercase hex digits. Example: 0x1A2 prints as "01A2".
                temp = "Invalid Vendor ID found in file:  "
                        + String.format("%04X", iResult[1]) + " != "
                        + String.format("%04X", iResult[2]);
                err = true;
                break;
            case 7:
                temp = "Invalid Product ID found in file:  "
                        + String.format("%04X", iResult[1]) + " != "
                        + String.format("%04X", iResult[2]);
                err = true;
                break;
            // An unrecognized code is logged at info, not as an error, and the process still exits
            // with that code when -c is given.
            default:
                temp = "Unknown response returned from comparison.";
                break;
        }
        if (err)
        {
            m_log.error("compareResult: " + temp);
        }
        else
        {
            m_log.info("compareResult: " + temp);
        }
        System.out.println(temp);
    }

    /**
     * Retrieve the detailed information on the scanner and output information
     * to a text file and optionally the console.
     *
     */
    public void createInfo()
    {
        ScannerUtils oUtils = getUtils();
        String sName = getLogicalName();
        String sInfo = "";
        Branding oBr = Branding.getInstance();
        String sProp = "";
        Props oProps = getProperties();
        String sOutd = "";
        String sExt = "";
        String sPre = "";
        String sFile = "";
        FileWriter oWriter = null;
        File oFile = null;
        // Used to test the output folder for writability,
        // so we can revert to another folder if needed
        File oTest = null;

        m_log.trace("createInfo (in)");

        // The device is queried before the output path is worked out, so the scanner is accessed
        // even when writing the file later fails.
        sInfo = oUtils.scannerInfo(sName);

        // The branding prefix that is used by multiple properties
        sPre = oBr.getBrandingPrefix();

        // Retrieve the output directory
        sProp = "com." + sPre + ".jpos.dalnoza.statsOutputDirectory";
        sOutd = oProps.get(sProp, "");
        m_log.debug("createInfo: Using output directory: " + sOutd);

        // Retrieve the default extension of the output file
        sProp = "com." + sPre + ".jpos.dalnoza.statsOutputType";
        // A value from the properties file takes precedence over the -x option. If both are empty
        // the file name ends in a bare dot. Example: logical name "Scan1" with extension "txt"
        // gives "Scan1_stats.txt".
        sExt = oProps.get(sProp, getStatExtension());
        m_log.debug("createInfo: Using stats extension: " + sExt);

        // The default output file name
        sFile = sName + "_stats." + sExt;

        // If the directory is not writable or invalid, then use the default temp folder
        // Test the output folder for writability
        oTest = new File(sOutd);

        // An empty directory is tested first. new File("") is neither a directory nor writable, so
        // an empty property always falls back to java.io.tmpdir.
        if (sOutd.isEmpty() || !oTest.isDirectory() || !oTest.canWrite())
        {
            m_log.warn("createInfo: Specified directory is not valid, or cannot be written: " + sOutd);

            // Get the system default temp folder
            sOutd = System.getProperty("java.io.tmpdir");

            m_log.warn("createInfo: Using system default temp directory: " + sOutd);
        }

        // If there is a separator in the directory, ensure it ends with the proper one
        if (File.separatorChar == '\\')
        {
            // We're on Windows
            sOutd = sOutd.replace("/", File.separator);
        }
        else
        {
            // Mixed separators are normalized to the platform one. Example: "C:/stats" becomes
            // "C:\stats" on Windows, and "out\\stats" becomes "out/stats" elsewhere.
            sOutd = sOutd.replace("\\", File.separator);
        }

        // This guarantees one trailing separator before the file name is joined. Example: "/tmp"
        // becomes "/tmp/", and "/tmp/" is left unchanged.
        if (!sOutd.endsWith(File.separator))
        {
            sOutd += File.separator;
        }
        sFile = sOutd + sFile;

        m_log.debug("createInfo: Writing stats to " + sFile);

        // Simply always replace the file
        oFile = new File(sFile);
        if (oFile.exists())
        {
            m_log.info("createInfo: Replacing existing stats file at " + sFile);
            // The result of delete is ignored, since FileWriter truncates or creates the file in
            // either case.
            oFile.delete();
        }

        // Instead of throwing an exception we'll simply output to stderr and return
        try
        {
            oWriter = new FileWriter(oFile);
        }
        catch (IOException ex)
        {
            m_log.error("createInfo: Exception creating file. ", ex);
            System.err.println("Error creating stats file. " + ex.getLocalizedMessage());
            return;
        }

        try
        {
            oWriter.write(sInfo + System.getProperty("line.separator"));

            oWriter.flush();

            oWriter.close();
        }
        catch (IOException ex)
        {
            m_log.error("createInfo: Exception writing file. ", ex);
            System.err.println("Error writing stats file. " + ex.getLocalizedMessage());
            return;
        }

        // The info is echoed to the console only after it has been written to the file. On any
        // file error nothing is echoed.
        if (isVerbose())
        {
            System.out.println(sInfo);
        }

        m_log.trace("createInfo (out)");
    }

    /**
     * Retrieve a list of available jpos control objects that are present in
     * jpos.xml
     *
     * @return The scanner names, one per line
     *
     */
    public String createList()
    {
        ScannerUtils oUtils = getUtils();
        // Embedded carriage return characters in the string, so use a StringBuilder for ease
        StringBuilder oSt = new StringBuilder();
        String sSep = System.getProperty("line.separator");
        String sScanner = "";

        m_log.trace("createList (in)");

        ArrayList<String> oList = oUtils.getScannerList();
        ListIterator<String> oIt = oList.listIterator();

        while (oIt.hasNext())
        {
            sScanner = oIt.next();
            oSt.append(sScanner);
            // A separator follows every name, including the last one. An empty scanner list gives
            // an empty string.
            oSt.append(sSep);
        }

        m_log.trace("createList (out)");

        return oSt.toString();
    }

    /**
     * Retrieve the currently set endBaud value
     *
     * @return Default: 0
     *
     */
    public int getEndBaudRate()
    {
        return m_endBaud;
    }

    /**
     * Retrieve the currently set filename value
     *
     * @return Target file name
     *
     */
    public String getFilename()
    {
        return m_filename;
    }

    /**
     * Build a help string
     *
     * @return The usage text
     *
     */
    public String getHelp()
    {
        String sep = System.getProperty("line.separator");

        String helpString = "dalnoza version: " + Dalnoza.version + sep
                + "Usage:dalnoza.Dalnoza [-h, --help] "
                + "[-i, --info] [-l, --list] "
                + "[-c, --compare] [-s, --scanner] <ScannerName> [-f, --filename] <Filename> "
                + "[-b, --startBaud] <StartingBaud> [-t, --endBaud] <EndingBaud> "
                + "[-u, --force] [-e, --enabled] [-v, --verbose]" + sep
                + "The default behavior is to update the firmware using the "
                + "[-s, --scanner] <ScannerName> [-f,--filename] <Filename> options" + sep
                + "Options:" + sep
                + "-h, --help      print usage information" + sep
                + "-i, --info      save info to file (default: <DeviceClass>_info.txt*), --scanner <ScannerName> is required" + sep
                + "-l, --list      list all available ScannerNames in jpos.xml file" + sep
                + "-c, --compare   compare <FileName> with firmware in <ScannerName>, --scanner <ScannerName> & --filename <FileName> are required" + sep
                + "-s, --scanner   scanner target (logical name from jpos.xml)" + sep
                + "-f, --filename  file target for updating/comparing" + sep
                + "-b, --startBaud set the starting baud rate for serial devices" + sep
                + "-t, --endBaud   set the ending baud rate for serial devices" + sep
                + "-u, --force     force update regardless of file version passed in" + sep
                + "-e, --enabled   leave scanner enabled after update/compare/info command" + sep
                + "-v, --verbose   print operational information to the console" + sep
                + "* <DeviceClass> refers to the DeviceClass property from jpos.xml" + sep;

        return helpString;
    }

    /**
     * Retrieve the currently set device logical name
     *
     * @return The logical device name
     *
     */
    public String getLogicalName()
    {
        return m_logicalName;
    }

    /**
     * Retrieve the currently set model number
     *
     * @return The device model number
     *
     */
    public String getModelNumber()
    {
        return m_modelNumber;
    }

    /**
     * Retrieve the Props object that contains the dalnoza properties
     *
     * @return The dalnoza properties
     *
     */
    public Props getProperties()
    {
        return m_props;
    }

    /**
     * Retrieve the currently set startBaud value
     *
     * @return Default: 0
     *
     */
    public int getStartBaudRate()
    {
        return m_startBaud;
    }

    /**
     * Retrieve the currently set stats extension value
     *
     * @return Default: empty
     *
     */
    public String getStatExtension()
    {
        return m_statExt;
    }

    /**
     * Retrieve the currently set stayEnabled value
     *
     * @return Default: false
     *
     */
    public boolean getStayEnabled()
    {
        return m_stayEnabled;
    }

    /**
     * The accessor that returns the ScannerUtils object instance.
     *
     * @return The associated ScannerUtils object
     *
     */
    protected ScannerUtils getUtils()
    {
        return m_utils;
    }

    /**
     * Retrieve the currently set force update value
     *
     * @return Default: false
     *
     */
    public boolean isForceUpdate()
    {
        return m_forceUpdate;
    }

    /**
     * Retrieve the currently set save info value
     *
     * @return Default: false
     *
     */
    public boolean isSaveInfo()
    {
        return m_saveInfo;
    }

    /**
     * Retrieve the currently set verbose value
     *
     * @return Default: false
     *
     */
    public boolean isVerbose()
    {
        return m_verbose;
    }

    /**
     * Entry point for the command-line inteface
     *
     * Parse the command-line arguments, and process the request The default
     * behavior is to initiate the updatefirmware process if all of the required
     * parameters are available
     *
     * @param args The arguments passed in via the command-line
     *
     */
    public static void main(String[] args) throws CmdLineParser.IllegalOptionValueException
    {
        m_log.trace("main (in)");
        m_log.info("dalnoza version " + Dalnoza.version);

        // Add the command line parser
        CmdLineParser oParse = new CmdLineParser();

        // defined the options that we want to parse
        CmdLineParser.Option oHelp = oParse.addBooleanOption('h', "help");
        CmdLineParser.Option oInfo = oParse.addBooleanOption('i', "info");
        CmdLineParser.Option oList = oParse.addBooleanOption('l', "list");
        CmdLineParser.Option oCompare = oParse.addBooleanOption('c', "compare");
        CmdLineParser.Option oVerbose = oParse.addBooleanOption('v', "verbose");
        CmdLineParser.Option oScanner = oParse.addStringOption('s', "scanner");
        CmdLineParser.Option oStat = oParse.addStringOption('x', "statExt");
        CmdLineParser.Option oForce = oParse.addBooleanOption('u', "force");
        CmdLineParser.Option oEnabled = oParse.addBooleanOption('e', "enabled");
        CmdLineParser.Option oFile = oParse.addStringOption('f', "filename");
        CmdLineParser.Option oStartB = oParse.addIntegerOption('b', "startBaud");
        CmdLineParser.Option oEndB = oParse.addIntegerOption('t', "endBaud");

        // Define the general object
        boolean success = true;
        // The ScannerUtils instance is created here, before parsing, because the setters called
        // later forward their values to it.
        Dalnoza oCmd = new Dalnoza();
        Props oProps = null;

        // process any errors from the parser.
        try
        {
            // Only unknown options are caught here. A bad value for an integer option, such as "-b
            // abc", raises IllegalOptionValueException, which leaves main through its throws
            // clause.
            oParse.parse(args);
        }
        catch (CmdLineParser.UnknownOptionException e)
        {
            m_log.error("main: Exception parsing options. ", e);
            System.err.println("Exception parsing options: " + e.getLocalizedMessage());
            m_log.trace("main (out)");
            System.exit(-1);
        }

        // Retrieve the properties file
        m_log.debug("main: Loading properties from " + Dalnoza.PROPS_FILE);
        oProps = oCmd.getProperties();

        // The properties file is loaded before -h and -l are checked, so a missing or unreadable
        // dalnoza.properties ends the run with -1 even when only help or the list was asked for.
        success = oProps.load(Dalnoza.PROPS_FILE);
        if (!success)
        {
            m_log.error("main: Failed to load " + Dalnoza.PROPS_FILE);
            System.err.println("Failed to load properties file: " + Dalnoza.PROPS_FILE);
            m_log.trace("main (out)");
            System.exit(-1);
        }

        // Retrieve the necessary initial command line options and set the corresponding proterties
        //
        // Retrieve the help property and exit if set
        Boolean bHelp = (Boolean) oParse.getOptionValue(oHelp, false);
        // Help and list are handled before the scanner check, so they do not need -s.
        if (bHelp)
        {
            // Display the help and exit
            System.out.println(oCmd.getHelp());
            m_log.trace("main (out): Exiting after printing help");
            System.exit(0);
        }

        // Retrieve the list property and exit if set
        Boolean bList = (Boolean) oParse.getOptionValue(oList, false);
        if (bList)
        {
            // Display the list of ScannerNames and exit
            System.out.println(oCmd.createList());
            m_log.trace("main (out): Exiting after printing list of ScannerNames");
            System.exit(0);
        }

        // Retrieve the scanner (logical name) property and set or exit if
        // required
        String sScanner = (String) oParse.getOptionValue(oScanner, "");
        // Every path after this point needs the logical name: info, compare and update.
        if (sScanner.isEmpty())
        {
            m_log.error("main: No scanner target provided.");
            System.err.println("Invalid command: No scanner target provided, see help");
            m_log.trace("main (out)");
            System.exit(-1);
        }
        oCmd.setLogicalName(sScanner);

        // Retrieve the verbosity property and set
        Boolean bVerbose = (Boolean) oParse.getOptionValue(oVerbose, false);
        oCmd.setVerbose(bVerbose);

        // Retrieve the enabled property and set
        Boolean bEnabled = (Boolean) oParse.getOptionValue(oEnabled, false);
        oCmd.setStayEnabled(bEnabled);

        // Indicates the stats output type, default is filename extension
        String sStat = (String) oParse.getOptionValue(oStat, "");
        // This must be set before createInfo runs, because there it is the fallback when the
        // extension property is absent.
        oCmd.setStatExtension(sStat);

        // Retrieve the startBaud property
        int iStart = (Integer) oParse.getOptionValue(oStartB, 0);
        // If unset, then retain the default value
        if (iStart != 0)
        {
            // A value of 0 means the option was not given, so the field keeps its default. Any
            // other value, including a negative one, goes through setStartBaudRate, and an
            // out-of-range value throws an IllegalArgumentException that main does not catch.
            oCmd.setStartBaudRate(iStart);
        }

        // Retrieve the info property and exit if set
        Boolean bInfo = (Boolean) oParse.getOptionValue(oInfo, false);
        // Info exits before the filename check, so -f is not required for -i. createInfo reports
        // its own file errors, yet the process still exits with 0.
        if (bInfo)
        {
            oCmd.createInfo();
            m_log.trace("main (out): Exiting after getting scanner info");
            // The default exit code
            System.exit(0);
        }

        // Retrieve the file property, required
        String sFile = (String) oParse.getOptionValue(oFile, "");
        if (sFile.isEmpty())
        {
            m_log.error("main: No file target provided.");
            System.err.println("Invalid command: No file target provided, see help");
            m_log.trace("main (out)");
            System.exit(-1);
        }
        oCmd.setFilename(sFile);

        // Compare the binary angainst the scanner
        int[] iCompare = oCmd.compareFirmware();

        // The comparison above runs on every path past this point, not just with -c, because its
        // code 3 is what lets an unforced update go ahead further down.
        Boolean bCompare = (Boolean) oParse.getOptionValue(oCompare, false);
        if (bCompare)
        {
            oCmd.compareResult(iCompare);
            // The process exit status is the raw comparison code, so scripts can tell codes 1 to 7
            // apart. Only code 0 or an unknown code that is 0 would give a zero status.
            m_log.trace("main (out): Exiting after comparing firmware versions");
            // The exit code is the returned result code from the comparison
            System.exit(iCompare[0]);
        }

        // Retrieve the endBaud property
        int iEnd = (Integer) oParse.getOptionValue(oEndB, 0);
        // If unset, then retain the default value
        if (iEnd != 0)
        {
            // The ending baud is applied only after the info and compare branches have exited, so
            // -t affects only the update path. The starting baud is applied before info.
            oCmd.setEndBaudRate(iEnd);
        }

        // Retrieve the force property
        Boolean bForce = (Boolean) oParse.getOptionValue(oForce, false);
        // Set the force update property
        oCmd.setForceUpdate(bForce);

        // Check that if *not* forced, then check for a firmware version update (newer)
        if (bForce || iCompare[0] == JposConst.JPOS_CFV_FIRMWARE_NEWER)
        {
        }
        else
        {
            // An update goes ahead only when -u is given or the comparison returned 3, meaning the
            // scanner holds an older version. Codes 1, 2, 4, error codes 5 to 7 and unknown codes
            // all stop here with -1 unless forced.
            m_log.error("main: Forced update required");
            System.err.println("File version is not newer than scanner version. Forced update required");
            m_log.trace("main (out)");
            System.exit(-1);
        }

        // Perform the firmware update
        success = oCmd.updateFirmware();

        // updateFirmware passes only the logical name and file name. The force flag takes effect
        // solely through the check above.
        if (!success)
        {
            m_log.trace("main (out)");
            // The default error code for update firmware
            System.exit(-1);
        }

        m_log.trace("main (out)");
        // The updateFirmware process was successful, return a 0 exit code
        System.exit(0);
    }

    /**
     * Set the endBaudRate value
     *
     * @param iBaud The ending baud rate, 2400 - 115200
     *
     */
    public void setEndBaudRate(int iBaud)
    {

        // Validate the range, must be between 2400 and 115200
        if (iBaud < 2400 || iBaud > 115200)
        {
            // Both limits are inclusive, so 2400 and 115200 are accepted. The value reaches
            // ScannerUtils only after it passes this check.
            throw new IllegalArgumentException("Invalid baud rate specified, range 2400 - 115200");
        }

        m_endBaud = iBaud;

        // The field and ScannerUtils are kept in step. Changing the field without this call would
        // have no effect on the device.
        getUtils().setEndingBaud(iBaud);
    }

    /**
     * Set the filename value
     *
     * @param sFilename The target filename
     *
     */
    public void setFilename(String sFilename)
    {
        m_filename = sFilename;
    }

    /**
     * Set the force update value
     *
     * @param bForce The force update flag
     *
     */
    public void setForceUpdate(boolean bForce)
    {
        m_forceUpdate = bForce;
    }

    /**
     * Set the logical device name value
     *
     * @param sName The logical device name
     *
     */
    public void setLogicalName(String sName)
    {
        m_logicalName = sName;
    }

    /**
     * Set the device model number value
     *
     * @param sModel The device model number
     *
     */
    public void setModelNumber(String sModel)
    {
        m_modelNumber = sModel;
    }

    /**
     * Set the Props object that contains the dalnoza properties
     *
     * @param oProps The dalnoza properties
     *
     */
    public void setProperties(Props oProps)
    {
        m_props = oProps;
    }

    /**
     * Set the save info value
     *
     * @param bSave The save info flag
     *
     */
    public void setSaveInfo(boolean bSave)
    {
        m_saveInfo = bSave;
    }

    /**
     * Set the startBaudRate value
     *
     * @param iBaud The starting baud rate, 2400 - 115200
     *
     */
    public void setStartBaudRate(int iBaud)
    {
        // Validate the range, must be between 2400 and 115200
        if (iBaud < 2400 || iBaud > 115200)
        {
            // Same inclusive 2400 to 115200 range as the ending baud.
            throw new IllegalArgumentException("Invalid baud rate specified, range 2400 - 115200");
        }

        m_startBaud = iBaud;

        getUtils().setStartingBaud(iBaud);
    }

    /**
     * Set the statsExtension value
     *
     * @param sExt The stats file extension
     *
     */
    public void setStatExtension(String sExt)
    {
        m_statExt = sExt;
    }

    /**
     * Set the stayEnabled value
     *
     * @param bEnabled The stay enabled flag
     *
     */
    public void setStayEnabled(boolean bEnabled)
    {
        m_stayEnabled = bEnabled;
        // ScannerUtils holds its own copy of this flag, so it is forwarded here rather than read
        // from the field later.
        getUtils().setStayEnabled(bEnabled);
    }

    /**
     * Set the verbose value
     *
     * @param bVerbose The verbosity flag
     *
     */
    public void setVerbose(boolean bVerbose)
    {
        m_verbose = bVerbose;
        // Forwarded so that ScannerUtils prints its own progress output at the same verbosity
        // level.
        getUtils().setVerbosity(bVerbose);
    }

    /**
     * A method from the StatusUpdateListener interface
     *
     * @param sue The status update event
     *
     */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent sue)
    {
        String sep = System.getProperty("line.separator");

        int status = sue.getStatus();

        // Firmware records sent, perform any reset and finish
        if (status == 3001)
        {
            // This is printed whatever the verbose setting, and the early return skips the result
            // switch below.
            System.out.println(sep + "Records sent, resetting scanner to complete the process...");
            return;
        }

        // Retrieve the percent count on responses
        if ((status >= JposConst.JPOS_SUE_UF_PROGRESS) && (status < JposConst.JPOS_SUE_UF_COMPLETE))
        {
            // Status codes 2100 to 2199 carry a percentage. Example: 2145 means 45%.
            int value = status - JposConst.JPOS_SUE_UF_PROGRESS;
            if (m_verbose)
            {
                // %% prints a literal percent sign and %n ends the line. Progress lines appear
                // only in verbose mode.
                String outString = String.format("The update firmware process is continuing... %d%%%n", value);
                System.out.print(outString);
            }
        }

        // Process the rest of the fatal errors and exceptions
        switch (status)
        {
            // Codes 2200 to 2205 are final outcomes. They are always logged, at info level even
            // for failures, while console text appears only in verbose mode. Progress codes also
            // reach this switch and fall to the default case.
            case JposConst.JPOS_SUE_UF_COMPLETE:
                m_log.info("statsUpdateOccurred: Firmware Update Complete.");
                if (m_verbose)
                {
                    System.out.print(sep + "The update firmware process has completed successfully." + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_OK:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device still operational.");
                if (m_verbose)
                {
                    System.out.print(sep + "***********************************************************************" + sep
                            + "The update firmware process failed but the device is still operational." + sep
                            + "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_UNRECOVERABLE:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device suspended.");
                if (m_verbose)
                {
                    System.out.print(sep
                            + "***********************************************************************" + sep
                            + "The update firmware process failed and the device is neither usable" + sep
                            + "nor recoverable through software. The device requires service to be returned to an" + sep
                            + "operational state." + sep
                            + "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_NEEDS_FIRMWARE:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device unusable until successful update.");
                if (m_verbose)
                {
                    System.out
                            .print(sep
                                    + "***********************************************************************"
                                    + sep
                                    + "The update firmware process failed and the device will" + sep
                                    + "not be operational until another attempt to update the" + sep
                                    + "firmware is successful." + sep
                                    + "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_UNKNOWN:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device in unknown state.");
                if (m_verbose)
                {
                    System.out.print(sep + "**********************************************************************" + sep
                            + "The update firmware process failed and the device is in an indeterminate state." + sep
                            + "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_COMPLETE_DEV_NOT_RESTORED:
                m_log.info("statusUpdateOccurred: Firmware Update completed, but device/service was not restored.");
                if (m_verbose)
                {
                    System.out
                            .print(sep
                                    + "***********************************************************************"
                                    + sep
                                    + "The update firmware process succeeded, however the Service and/or" + sep
                                    + "the physical device cannot be returned to the state they were in before the" + sep
                                    + "update firmware process started. The Service has restored all properties to" + sep
                                    + "their default initialization values. To ensure consistent Service and" + sep
                                    + "physical device states, the application needs to close the Service, then" + sep
                                    + "open, claim, and enable again, and also restore all custom application settings."
                                    + sep + "**********************************************************************" + sep);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initiate the updateFirmware process using the instance data
     *
     * @return true if successful, false otherwise
     *
     */
    public boolean updateFirmware()
    {
        // Use the ScannerUtils to perform the firmware update
        return getUtils().updateScanner(m_logicalName, m_filename);
    }

}
