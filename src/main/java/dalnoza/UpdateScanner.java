/*
 * Command-line tool that updates, compares, lists or queries barcode scanners by driving
 * ScannerUtils from options. main parses the options, loads dalnoza.properties, and builds each
 * setting from three layers: a hard-coded fallback, then a property keyed by the branding prefix,
 * then the command-line value. It then tests the action branches in a fixed order (compare, forced
 * update, info, list, plain update), and each branch it enters ends with System.exit. The instance
 * members (baud range, isEnabled, the JavaPOS listener methods) are not used by main.
 */
package dalnoza;

import com.dls.jpos.common.Branding;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateScanner implements DataListener, ErrorListener 
{
    /**
     * Printed at the head of the usage text by printUsage.
     */
    public static final String version = "1.14.027";
    /**
     * Set only in the info branch of main, where a fresh Props is created and saved as
     * stats.properties.
     */
    static Props scannerProps = null;
    static Props props = null;
    protected Scanner scanner = null;
    protected String scannerLogicalName = null;
    protected String statsOutputType = null;
    /**
     * Both baud fields stay within 0 to 115200 inclusive, because the setters reject anything
     * else; 0 is the initial value.
     */
    private int m_startBaud = 0;
    private int m_endBaud = 0;
    private static final Logger m_log = LogManager.getLogger(UpdateScanner.class);

    /**
     * Private, so instances are built only through the logical-name constructor, which chains here
     * first.
     */
    @SuppressWarnings("empty-statement")
    private UpdateScanner() throws JposException 
    {
        ;
    }

    public UpdateScanner(String scannerLogicalName) throws JposException 
    {
        this();
        this.scannerLogicalName = scannerLogicalName;
    }

    public int getStartingBaud() {
        return m_startBaud;
    }
    
    public int getEndingBaud() {
        return m_endBaud;
    }
    
    public void setStartingBaud(int iBaud)
    {
        // Bounds are inclusive, so 0 and 115200 are stored, while 230400 or -1 throw
        // IllegalArgumentException and leave the old value in place.
        if(iBaud >= 0 && iBaud <= 115200)
            m_startBaud = iBaud;
        else
            throw new IllegalArgumentException("Invalid starting baud rate.");
    }
    
    public void setEndingBaud(int iBaud)
    {
        // Same inclusive 0 to 115200 rule as the starting baud; no check ties the ending rate to
        // the starting one.
        if(iBaud >= 0 && iBaud <= 115200)
            m_endBaud = iBaud;
        else
            throw new IllegalArgumentException("Invalid ending baud rate.");
    }
    
    /**
     * Any exception from the device query is caught and logged, so a failure reads as disabled
     * (false) rather than propagating.
     */
    public boolean isEnabled()
    {
        boolean enabled = false;
        try
        {
            enabled = scanner.getDeviceEnabled();
        }
        catch(Exception e)
        {
            m_log.error("isEnabled: Exception determining if scanner is enabled. ", e);
        }
        
        return enabled;
    }

    public static void main(String args[]) 
    {
        m_log.trace("main (in)");
        
        // Command Line Parser
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option help = parser.addBooleanOption('h', "help");
        CmdLineParser.Option info = parser.addBooleanOption('i', "info");
        CmdLineParser.Option list = parser.addBooleanOption('l', "list");
        CmdLineParser.Option compare = parser.addBooleanOption('c', "compare");
        CmdLineParser.Option verbose = parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option scannerArg = parser.addStringOption('s', "scanner");
        CmdLineParser.Option modelNumArg = parser.addStringOption('m',"model");
        CmdLineParser.Option statExtArg = parser.addStringOption('x', "statExt");
        CmdLineParser.Option forceUpdate = parser.addBooleanOption('u', "force");
        CmdLineParser.Option filename = parser.addStringOption('f', "filename");
        // Registered so that -b/--startBaud and -t/--endBaud parse as string options instead of
        // raising an unknown-option error.
        parser.addStringOption('b', "startBaud");
        parser.addStringOption('t', "endBaud");
        
        // Load default properties
        props = new Props();

        // Parse the arguments
        m_log.debug("main: Parsing command line arguments.");
        // A bad option prints the parser message and the usage, then exits with status 2, before
        // any properties are read.
        try
        {
            parser.parse(args);
        }
        catch(CmdLineParser.OptionException e)
        {
            m_log.error("main: Exception parsing options. ", e);

            System.err.println(e.getMessage());
            printUsage();
            m_log.trace("main (out)");
            System.exit(2);
        }
        
        // Load properties
        m_log.debug("main: Loading dalnoza.properties.");
        // Nothing can proceed without dalnoza.properties, so a failed load exits -1 before any
        // option is acted on.
        boolean bLoaded = props.load("dalnoza.properties");
        if(!bLoaded)
        {
            m_log.error("main: Failed to load dalnoza.properties.  Exiting.");
            
            System.err.println("Failed to load dalnoza.properties, exiting.");
            System.exit(-1);
        }
        // One ScannerUtils instance carries the verbosity flag and performs every scanner
        // operation in the branches below.
        ScannerUtils scu = new ScannerUtils();
        
        // Setup variables
        Boolean bHelp = false;
        Boolean bVerbose = false;
        Boolean bList =false;
        Boolean bInfo = false;
        Boolean bCompare = false;
        Boolean bForceUpdate = false;
        String modelNumber = "xxxxxxxxxx";
        String scannerName = null;
        String updateFileName = null;
        String statsOutputType = null;
        
        // Default value for option arguments
        String sDef = "";
        // The branding prefix is part of every property key read below, so a different prefix
        // reads a different set of settings from the same file.
        Branding oBr = Branding.getInstance();
        String sPre = oBr.getBrandingPrefix();
        
        // Get default (or overridden by properties) boolean values 
        String sProp = null;
        // Property keys are built from the branding prefix, e.g. prefix "abc" gives
        // "com.abc.jpos.dalnoza.info".
        sProp = "com." + sPre + ".jpos.dalnoza.info";
        // Each flag takes the property value, with the local initial value as the fallback; the
        // command-line lookups further down then override these.
        bInfo = props.get(sProp, bInfo);
        sProp = "com." + sPre + ".jpos.dalnoza.compare";
        bCompare = props.get(sProp, bCompare);
        sProp = "com." + sPre + ".jpos.dalnoza.list";
        bList = props.get(sProp, bList);
        sProp = "com." + sPre + ".jpos.dalnoza.verbose";
        bVerbose = props.get(sProp, bVerbose);
        sProp = "com." + sPre + ".jpos.dalnoza.forceUpdate";
        bForceUpdate = props.get(sProp, bForceUpdate);
        sProp = "com." + sPre + ".jpos.dalnoza.statsOutputType";
        statsOutputType = props.get(sProp, "txt");
        
        // Help handler
        bHelp = (Boolean)parser.getOptionValue(help, false);
        if(bHelp)
        {
            printUsage();
            m_log.trace("main (out)");
            System.exit(0);
        }
        
        // Verbose handler
        bVerbose = (Boolean)parser.getOptionValue(verbose, bVerbose);
        if(bVerbose)
        {
            scu.verbosity = true;
        }
        
        // List handler
        bList = (Boolean)parser.getOptionValue(list, bList);
            
        // Info handler
        bInfo = (Boolean)parser.getOptionValue(info, bInfo);
        
        // Compare handler
        bCompare = (Boolean)parser.getOptionValue(compare, bCompare);
        
        // Force handler
        bForceUpdate = (Boolean)parser.getOptionValue(forceUpdate, bForceUpdate);
        
        // Model Number handler
        sProp = "com." + sPre + ".jpos.dalnoza.modelNumber";
        sDef = props.get(sProp, "xxxxxxxxxx");
        // The model number only reaches the debug log here.
        modelNumber = (String)parser.getOptionValue(modelNumArg, sDef);
        m_log.debug("main: Model Number = " + modelNumber);
        
        // Statistics Output Type handler
        sProp = "com." + sPre + ".jpos.dalnoza.statsOutputType";
        sDef = props.get(sProp, "xml");
        statsOutputType = (String)parser.getOptionValue(statExtArg, sDef);
        
        // Scanner handler
        sProp = "com." + sPre + ".jpos.dalnoza.scannerName";
        // "default" serves as the no-scanner marker: every action branch except list refuses to
        // run while the name still equals it.
        sDef = props.get(sProp, "default");
        scannerName = (String)parser.getOptionValue(scannerArg, sDef);

        // Filename handler
        sProp = "com." + sPre + ".jpos.dalnoza.fileName";
        // "NONE" is the no-file marker in the same way; an update or compare runs only when a
        // property or -f supplies a real file name.
        sDef = props.get(sProp, "NONE");
        updateFileName = (String)parser.getOptionValue(filename, sDef);
        
         // Compare runs only when force is off, so giving both -c and -u skips this block and goes
         // to the forced update. The length checks also reject an empty string supplied through a
         // property or an option.
         if(updateFileName.length() > 0 && scannerName.length() > 0 && bCompare == true && bForceUpdate == false && !scannerName.contentEquals("default") && !updateFileName.contentEquals("NONE")) {
            m_log.debug("main: Comparing firmware version.");
            // compareVersions fills this array: slot 0 holds the outcome code, slots 1 and 2 hold
            // the IDs printed for codes 6 and 7, and slots 3 and 4 hold the file and scanner
            // versions.
            int result[] = { 0,0,0,0,0,0,0,0,0,0 };
            scu.compareVersions(scannerName, updateFileName, result);
            
            m_log.info("main: Compare result = " + Integer.toString(result[0]));
            m_log.info("main: File version = " + Integer.toString(result[3]) + ",    Scanner version = " + Integer.toString(result[4]));
        
            // Codes 1 to 4 are the JavaPOS compare outcomes (older, same, newer, different), the
            // only ones for which the version numbers are printed.
            if(result[0] > 0 && result[0] < 5) {
                System.out.println("File version = " + Integer.toString(result[3]) + ",    Scanner version = " + Integer.toString(result[4]));
            }
            
            // Every case exits with the outcome code as the process status, so a caller can branch
            // on it; for example, a scanner firmware older than the file gives FIRMWARE_NEWER and
            // exit status 3. The break after each exit is never reached.
            switch(result[0]) {
                // FIRMWARE_OLDER compares the file against the scanner, so it means the scanner
                // already holds newer firmware, as the message says.
                case JposConst.JPOS_CFV_FIRMWARE_OLDER:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Firmware version in scanner is newer than the file version.  Force update required.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                case JposConst.JPOS_CFV_FIRMWARE_SAME:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Firmware version in scanner is the same as the file version.  Force update required.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                case JposConst.JPOS_CFV_FIRMWARE_NEWER:
                    System.out.println("Firmware version in scanner is older than the file version. Device ready to update.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                case JposConst.JPOS_CFV_FIRMWARE_DIFFERENT:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Firmware version is newer or different than the file version.  Force update required.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                case JposConst.JPOS_CFV_FIRMWARE_UNKNOWN:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Error/Exception occured during comparison.  Result unknown.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                // Codes 6 and 7 come from compareVersions rather than JavaPOS; the two IDs print
                // as four-digit uppercase hex, so 4660 prints as 1234.
                case 6:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Invalid Vendor ID found in file:  " + String.format("%04X",result[1]) + " != " + String.format("%04X", result[2]));
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                case 7:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Invalid Product ID found in file:  " + String.format("%04X",result[1]) + " != " +  String.format("%04X", result[2]));
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
                // Any other code, including 0 from an untouched array, is reported as unknown and
                // still used as the exit status.
                default:
                    m_log.info("main: Exiting due to compare versions being " + Integer.toString(result[0]));
                    
                    System.out.println("Unknown response returned from comparison.");
                    m_log.trace("main (out)");
                    System.exit(result[0]);
                    break;
            }   
        }
        
        // A forced update skips the version check entirely. A failure exits -1, and a success
        // exits 0.
        if(updateFileName.length() > 0 && scannerName.length() > 0 && bForceUpdate && !scannerName.contentEquals("default") && !updateFileName.contentEquals("NONE"))
        {   
            m_log.debug("main: Forcing update");
            boolean success;
            
            // Verbosity is passed again here, so updateScanner sees the final merged flag even
            // when it came only from properties.
            scu.setVerbosity(bVerbose);
            success = scu.updateScanner(scannerName, updateFileName);
            if(!success)
            {
                System.err.println(UpdateScanner.class.getName() + " - Forced update failed");
                m_log.error("main: Forced update failed.");
                m_log.trace("main (out)");
                System.exit(-1);
            }
            
            try
            {
                if(bVerbose)
                    System.out.println("Resetting scanner - please wait");
                // Waits 30 seconds for the scanner to reset after a successful update; an
                // interrupt is logged, but the process still exits 0.
                Thread.sleep(30000);
            }
            catch(InterruptedException ex)
            {
                m_log.error("main: Interrupted waiting for reset. ", ex);
                
                System.err.println(UpdateScanner.class.getName()+ex.getMessage());
            }
            m_log.trace("main (out)");
            System.exit(0);
        }
        
        //Print usage if trying to get info for no specified scanner name
        if(bInfo && scannerName.length() == 0)
        {
            // Reached only when -s or the scannerName property gave an empty string, since the
            // fallback is "default".
            m_log.info("main: Scanner name length is 0");
            printUsage();
            m_log.trace("main (out)");
            System.exit(0);
        }
        
        // An info request with the name still "default" skips this block and falls through to the
        // list and update checks.
        if(bInfo && scannerName.length() > 0 && !scannerName.contentEquals("default"))
        {                
            m_log.debug("main: Sending Info command to scanner.");
            
            String scannerInfo = scu.scannerInfo(scannerName);
            scannerProps = new Props();
            scannerProps.save("stats.properties");
        
            String outputDirectory = "";
            String statsFilename = "";
            FileWriter outFile = null;
            File statsFile = null;
            File dirTest = null;
                    
            sProp = "com." + sPre + ".jpos.dalnoza.statsOutputDirectory";
            // The output directory comes only from properties; its empty fallback forces the
            // temp-directory choice below.
            outputDirectory = props.get(sProp, outputDirectory);
            
            // For example, scanner "Scanner1" with output type "xml" gives "Scanner1_stats.xml".
            statsFilename = scannerName + "_stats." + statsOutputType;
            
            dirTest = new File(outputDirectory);
            
            // check if the path is empty or not a directory or not accessible
            if(outputDirectory.length() == 0 || !dirTest.isDirectory() || !dirTest.canWrite()) {
                // The system temp directory is the fallback, so the stats file always has a
                // directory even when the property is missing or unusable.
                outputDirectory = System.getProperty("java.io.tmpdir");
            }
            
            // normalize path separators for the current platform
            if(File.separatorChar == '\\') {
                outputDirectory = outputDirectory.replace("/", "\\");
            } else {
                outputDirectory = outputDirectory.replace("\\", "/");
            }

            // Appends a separator only when it is missing, so "/tmp" becomes "/tmp/" while "/tmp/"
            // is left unchanged and never doubled.
            if(!outputDirectory.substring(outputDirectory.length() - 1).equals(File.separator)) {
                outputDirectory = outputDirectory + File.separator;
            }

            
            statsFilename = outputDirectory + statsFilename;
            
            try {
                statsFile = new File(statsFilename);
                // Any old stats file is removed first, and the new one holds the info text
                // followed by CRLF.
                if(statsFile.exists())
                    statsFile.delete();
                
                outFile = new FileWriter(statsFile);
                outFile.write(scannerInfo + "\r\n");
                outFile.flush();
                outFile.close();
            } catch(IOException e) {
                m_log.error("main: I/O Exception writing file. ", e);
                System.out.print("Error creating log file. " + e.getLocalizedMessage());
            }
            
            // Didn't get info?
            Pattern p = Pattern.compile(Pattern.quote("Exception"), Pattern.CASE_INSENSITIVE); 
            Matcher m = p.matcher(scannerInfo);

            if(m.find()) {
                m_log.info("main: Exiting due to an exception when getting scanner info.");
                
                System.err.println(scannerInfo);
                m_log.trace("main (out)");
                System.exit(-1);
            }
            
            // On success the info appears on the console only in verbose mode, and the exit status
            // is 0.
            if(bVerbose)
                System.out.println(scannerInfo);
            m_log.trace("main (out)");
            System.exit(0);
         }
         
        // List needs no scanner or file name: it prints each logical name from getScannerList on
        // its own line and exits 0.
        if(bList)
        {
            m_log.debug("main: Getting list of scanners.");
            ArrayList<String> al = scu.getScannerList();
            
            ListIterator<String> it = al.listIterator();
            while(it.hasNext()) {
                String scanName = it.next();
                System.out.println(scanName);
            }

            m_log.trace("main (out)");
            System.exit(0);
            
        }


        // Plain update is reached only when no earlier branch exited, that is, without -c, -u, or
        // a usable -i, and with a real scanner name and file. It exits -1 on failure and 0 on
        // success.
        if(updateFileName.length() > 0 && scannerName.length() > 0 && !scannerName.contentEquals("default") && !updateFileName.contentEquals("NONE")) {
            m_log.debug("main: Updating scanner.");
            
            boolean success;
            scu.setVerbosity(bVerbose);
            success = scu.updateScanner(scannerName, updateFileName);
            if(!success)
            {
                m_log.error("main: Updated Failed.");
                System.err.println(UpdateScanner.class.getName() + " - Update failed");
                m_log.trace("main (out)");
                System.exit(-1);
            }
            m_log.trace("main (out)");
            System.exit(0);
        }
               
        // With the "default" or "NONE" markers still in place and no list request, main returns
        // without doing anything, and the process ends normally.
        m_log.trace("main (out)");
    }

    public void dataOccurred(DataEvent de) 
    {
        // TODO code application logic here
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void errorOccurred(ErrorEvent ee) 
    {
        // TODO code application logic here
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
	/**
	 * Usage goes to standard error, both for -h and after a parse failure or an empty scanner name
	 * with -i.
	 */
	private static void printUsage() 
        {
            String helpString = "dalnoza version: " + version + "\n" +
					"Usage:dalnoza.UpdateScanner [-v, --verbose] [-h, --help] [-i, --info] [-l, --list] [-c, --compare] [-f, --force] [-s, --scanner] <ScannerName> [-f, --filename] <Filename>\r\n" + 
                                        "The default behavior is to update the firmware using the [-s, --scanner] <ScannerName> [-f,--filename] <Filename> options\r\n" +
                                        "Options:\r\n" +
                                        "-h, --help     print usage information\r\n" +
                                        "-i, --info     save info to file (default: <DeviceClass>_info.txt*), --scanner <ScannerName> is required\r\n" +
                                        "-c, --compare  compare <FileName> with firmware in <ScannerName>, --scanner <ScannerName> & --filename <FileName> are required\r\n" +
                                        "-l, --list     list all available ScannerNames in jpos.xml file\r\n" +
                                        "-u, --force    force update regardless of file version passed in\r\n" +
                                        "-m, --model    model number used in statistics and information capture\r\n" +
					"-s, --scanner  scanner target (logical name from jpos.xml)\r\n" + 
					"-f, --filename file target for updating/comparing\r\n" +
					"-v, --verbose  print operational information to the console\r\n" +
                                        "* <DeviceClass> refers to the DeviceClass property from jpos.xml\r\n";
            
            System.err.println(helpString);
	}
}
