package dalnoza;

import com.dls.jpos.common.DLSDeviceInfo;
import com.dls.jpos.common.DLSException;
import com.dls.jpos.common.DLSState;
import com.dls.jpos.interpretation.DLSScanner;
import com.dls.jpos.service.DLSScannerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntryRegistry;
import jpos.config.simple.xml.SimpleXmlRegPopulator;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each public operation drives the one shared scanner field through open, claim, enable, disable,
 * release and close. One operation must therefore finish before another starts on the same
 * instance. The class registers itself as its own event listener.
 */
public class ScannerUtils implements DataListener, ErrorListener, StatusUpdateListener
{
    /** The scanner device object */
    public Scanner scanner=new Scanner();
    /** The firmware file */
    public String fileName;
    /** Data from scan decode */
    byte [] scanData=new byte[0];
    /** Data label from scan decode */
    byte [] scanDataLabel=new byte[0];
    /** Data type from scan decode */
    int scanDataType=-1;
    /** is autoDisable on the device? */
    boolean autoDisable;
    /** is data event enable on the device? */
    boolean dataEventEnabled;
    /** is device enabled? */
    boolean deviceEnabled;
    /** are events to be frozen? */
    boolean freezeEvents;
    /** data should be decoded */
    boolean decodeData;
    /** device needs to be updated */
    boolean updateDevice=true;
    /** verbose output */
    boolean verbosity=false;
    /** Use threads instead of synchronous call */
    boolean threadNotification=true;
    /** Boolean to signal if starting baud rate needs to be seet */
    private boolean m_startBaudFlag = false;
    /** Boolean to signal if ending baud rate needs to be seet */
    private boolean m_endBaudFlag = false;
    /** Boolean to signal if should stay in enabled functional state */
    private boolean m_stayEnabled = false;
    /** Start Baudrate value */
    private int m_startBaud = 0;
    /** End Baudrate value */
    private int m_endBaud = 0;
    /** System Property line.separator */
    private String sep = "";
    /** Log4J logger object */
    private static final Logger m_log = LogManager.getLogger(ScannerUtils.class);

    /**
     * Constructor
     */
    public ScannerUtils()
    {
        // The platform line separator joins every multi-line console message and returned message.
        sep = System.getProperty("line.separator");
    }

    /**
     * Bypass the final device disable by only marking the internal
     * scanner state as disabled.  This is called from a couple
     * of different places in logic.
     *
     * @param oScanner
     */
    private void bypassDisable( DLSScanner oScanner )
    {
        // Only the service's internal state is changed to DISABLED. setDeviceEnabled(false) is
        // never sent, so the device stays functional while the release and close that follow can
        // still go ahead. If the state change throws, the error is logged and the caller carries
        // on, as it does when getDLSScanner could not retrieve the scanner and hands in null.
        m_log.trace("bypassDisable (in)");
        if (oScanner == null)
        {
            m_log.trace("bypassDisable (out)");
            return;
        }
        try
        {
            oScanner.setState(DLSState.DISABLED);
        }
        catch (DLSException ex)
        {
            m_log.error("bypassDisable: Exception changing device state - " + ex);
            System.err.println("Jpos exception on state change" + sep + ex.getLocalizedMessage());
        }
        m_log.trace("bypassDisable (out)");
    }

    /**
     * Check method that opens up a scanner with the given name and runs it
     * through open, claim, enable, disable, release and close.
     *
     * @param scannerName name of the scanner to open.
     * @return if the scanner passed the basic updateDevice tests.
     */
    public boolean checkScanner(String scannerName)
    {
        m_log.trace("checkScanner (in): " + scannerName);

        // open the scannerName
        m_log.debug("checkScanner: Opening scanner.");
         // Every helper after openScanner leaves the scanner closed when it fails, because it
         // releases and closes on its own error path. Callers therefore only return false here and
         // never close again. A failed open does no cleanup because nothing is open yet.
         if (!openScanner(scannerName)) { m_log.trace("checkScanner (out): False"); return false; }

        // Only error and data listeners are added here. Status updates are listened for only in
        // updateScanner.
        scanner.addErrorListener(this);
        scanner.addDataListener(this);
        
        // claim the scannerName
        m_log.debug("checkScanner: Claiming scanner.");
        // claimScanner is given 1000 here and in scannerInfo, but 0 in compareVersions and
        // updateScanner.
        if (!claimScanner(1000)) { m_log.trace("checkScanner (out): False"); return false; }

        // enable the scanner device
        m_log.debug("checkScanner: enabling scanner.");
        if (!enableScanner()) { m_log.trace("checkScanner (out): False"); return false; }

	// Leave the scanner enabled so that a device can do barcode
	// scanning if it has triggers on it.
        if (m_stayEnabled)
        {
            m_log.debug("checkScanner: Leaving scanner in enabled functional state");
            // When the scanner is left enabled, release and close still run, so the device is
            // given up while it keeps scanning.
            bypassDisable(getDLSScanner());
        }
        // disable the scanner device
        else
        {
            m_log.debug("checkScanner: disabling scanner.");
            if (!disableScanner()) { m_log.trace("checkScanner (out): False"); return false; }
        }
	
        // release the scanner device
        m_log.debug("checkScanner: releasing scanner.");
        if (!releaseScanner()) { m_log.trace("checkScanner (out): False"); return false; }

        // On the early-return paths above, this removal is not reached, but closeScanner has
        // already removed all listeners there.
        scanner.removeDataListener(this);
        scanner.removeErrorListener(this);
        
        // close the scanner device
        try
        {
            scanner.close();
        }
        catch (JposException e)
        {
            m_log.error("checkScanner: Exception closing scanner - ",  e);
            System.err.println("Jpos exception on close" + sep + e.getLocalizedMessage());
            m_log.trace("checkScanner (out): False");
            return false;
        }

        m_log.trace("checkScanner (out): True");
        return true;
    }

    /**
     * Helper method to claim the scanner
     *
     * @param timeout, same as the  time out param for Jpos claim call.
     * @return true if scanner was claimed otherwise false
     */
    private boolean claimScanner(Integer timeout)
    {
        try
        {
            scanner.claim(timeout);
            // A fixed 250 ms pause follows a successful claim. If the sleep is interrupted, the
            // error is logged and the claim still counts as successful.
            Thread.sleep(250);
            return true;
        }
        catch (JposException e)
        {
            m_log.error("claimScanner: Exception claiming scanner - " +  e);
            System.err.println("Jpos exception on claim" + sep + e.getLocalizedMessage());
            closeScanner();
            return false;
        }
        catch (InterruptedException e)
        {
            m_log.error("claimScanner: Exception on sleep after claim - ",  e);
            System.err.println("Exception on Sleep after Claim" + sep + e.getLocalizedMessage());
        }
        // This line is reached only after an interrupted sleep. The claim itself succeeded, so
        // true is returned.
        return true;
    }

    /**
     * Helper method to remove the listeners and close the scanner
     */
    private void closeScanner()
    {
        // All three listeners are removed whether or not each one was added, so this method can be
        // called after any step.
        m_log.debug("closeScanner: Removing listeners.");
        scanner.removeDataListener(this);
        scanner.removeErrorListener(this);
        scanner.removeStatusUpdateListener(this);
        
        m_log.debug("closeScanner: Closing scanner.");
        try
        {
            // A close failure is logged and swallowed. Callers cannot see it and still report the
            // step that led here as failed.
            scanner.close();
        } catch (JposException e)
        {
            m_log.error("closeScanner: Exception closing scanner - " + e);
            System.err.println("Jpos exception on close" + sep + e.getLocalizedMessage());
        }
    }

    /**
     * Accepts a scanner type and a string that points to a binary to do a Jpos
     * CompareFirmwareVersion call.
     *
     * @param scannerName name of the scanner to be compared
     * @param firmwareFileName the firmware binary
     * @param results receives the comparison result
     */
    public void compareVersions(String scannerName, String firmwareFileName, int[] results)
    {
        // results is written only by compareFirmwareVersion. On every failure path it keeps
        // whatever the caller put in it, and nothing else tells the caller that the comparison did
        // not happen.
        m_log.trace("compareVersions (in): " + scannerName + ", " + firmwareFileName);

        // open the scannerName
        m_log.debug("compareVersions: Opening scanner.");
        if (!openScanner(scannerName)) { m_log.trace("compareVersions (out)"); return; }

        scanner.addErrorListener(this);
        scanner.addDataListener(this);
        
        // Set the boot baud rate
        if ( m_startBaudFlag )
        {
            // The rate is applied after open and before claim, the same order that scannerInfo and
            // updateScanner use.
            m_log.debug("compareVersions: Updating baud rate to " + Integer.toString(m_startBaud));
            DLSScanner oScanner = getDLSScanner();
            if (oScanner == null) { closeScanner(); m_log.trace("compareVersions (out)"); return; }
            DLSDeviceInfo info = oScanner.getDeviceInfo();
            info.setBaud(m_startBaud);
        }
        
        // claim the scannerName
        m_log.debug("compareVersions: Claiming scanner.");
        // The timeout of 0 is passed through unchanged to the JavaPOS claim call.
        if (!claimScanner(0)) { m_log.trace("compareVersions (out)"); return; }
        
        // enable the scanner device
        m_log.debug("compareVersions: Enabling scanner.");
        if (!enableScanner()) { m_log.trace("compareVersions (out)"); return; }
        
        // compare firmware version.
        m_log.debug("compareVersions: Comparing firmware version.");
        try
        {
            scanner.compareFirmwareVersion(firmwareFileName, results);
        }
        catch (JposException e)
        {
            m_log.error("compareVersions: Exception comparing firmware version - ",  e);
            System.err.println("JposException: " + e);
            // disable the scanner device
            if (m_stayEnabled)
            {
                bypassDisable(getDLSScanner());
            }
            else
            {
                if (!disableScanner()) { return; }
            }
            
            // release the scanner device
            if (!releaseScanner()) { return; }
            
            // close the scanner device
            closeScanner();
            m_log.trace("compareVersions (out)");
            return;
        }

        // Leave the scanner enabled so that a device can do barcode
        // scanning if it has triggers on it.
        if (m_stayEnabled)
        {
            m_log.debug("compareVersions: Leaving scanner in enabled functional state");
            bypassDisable(getDLSScanner());
        }
        // disable the scanner device
        else
        {
            m_log.debug("compareVersions: Disabling scanner.");
            if (!disableScanner()) { m_log.trace("compareVersions (out)"); return; }
        }
        m_log.debug("compareVersions: Releasing scanner.");
        if (!releaseScanner()) { m_log.trace("compareVersions (out)"); return; }
        closeScanner();

        m_log.trace("compareVersions (out)");
    }

    /**
     * Handle user defined data events
     *
     * @param dataEvent data event message
     */
    public void dataOccurred(DataEvent dataEvent)
    {
        // Data events are only printed. None of the scan data fields are filled from them.
        System.err.println("dataOccurred: " + dataEvent);
    }

    /**
     * Helper method to disable data events
     *
     * @return true if data events were successfully disabled or false
     */
    private boolean disableDataScanner()
    {
        try
        {
            scanner.setDataEventEnabled(false);
        }
        catch (JposException e)
        {
            m_log.error("disableDataScanner: Exception disabling data on scanner - " + e);
            System.err.println("Jpos exception on data disable" + sep + e.getLocalizedMessage());
            // disable the scanner device
            if (m_stayEnabled)
            {
                bypassDisable(getDLSScanner());
            }
            else
            {
                if (!disableScanner()) { return false; }
            }
            
            // release the scanner device
            if (!releaseScanner()) { return false; }
            
            // close the scanner device
            closeScanner();
            return false;
        }
        return true;
    }
    
    /**
     * Helper method to disable the scanner
     *
     * @return true if scanner succesufully disables or false
     */
    private boolean disableScanner()
    {
        try
        {
            scanner.setDeviceEnabled(false);
        }
        catch (JposException e)
        {
            m_log.error("disableScanner: Exception disabling scanner - " + e);
            System.err.println("Jpos exception on disable" + sep + e.getLocalizedMessage());
            // release the scanner device
            if (!releaseScanner()) { return false; }
            
            // close the scanner device
            closeScanner();
            return false;
        }
        return true;
    }

    /**
     * Helper method to enable data events
     *
     * @return If a runtime exception occurs or false or returns true
     * if everything goes right.
     */
    private boolean enableDataScanner()
    {
        try
        {
            scanner.setDataEventEnabled(true);
            // The same 250 ms pause and the same handling of an interrupted sleep apply as after
            // claim.
            Thread.sleep(250);
        }
        catch (JposException e)
        {
            m_log.error("enableDataScanner: Exception enabling data on scanner - " + e);
            System.err.println("Jpos exception on data enable" + sep + e.getLocalizedMessage());
            // disable the scanner
            if (m_stayEnabled)
            {
                bypassDisable(getDLSScanner());
            }
            else
            {
                if (!disableScanner()) { return false; }
            }
            
            // release the scanner device
            if (!releaseScanner()) { return false; }
            
            // close the scanner device
            closeScanner();
            return false;
        }
        catch (InterruptedException e)
        {
            m_log.error("enableDataScanner: Exception on sleep after data event enable - ",  e);
            System.err.println("Exception on Sleep after Data Event Enable" + sep + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Helper method to enable the scanner
     *
     * @return If a runtime exception occurs or false or returns true
     * if everything goes right.
     */
    private boolean enableScanner()
    {
        try
        {
            scanner.setDeviceEnabled(true);
            // The same 250 ms pause and the same handling of an interrupted sleep apply as after
            // claim.
            Thread.sleep(250);
        } catch (JposException e)
        {
            m_log.error("enableScanner: Exception enabling scanner - " + e);
            System.err.println("Jpos exception on enable" + sep + e.getLocalizedMessage());
            // close the scanner
            if (!releaseScanner()) { return false; }
            closeScanner();
            return false;
        }
        catch (InterruptedException e)
        {
            m_log.error("enableScanner: Exception on sleep after enable - ",  e);
            System.err.println("Exception on Sleep after Enable" + sep + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Handle user defined error events
     *
     * @param errorEvent
     */
    public void errorOccurred(ErrorEvent errorEvent)
    {
        m_log.error("errorOccurred: ErrorEvent encountered. " + errorEvent);
        System.err.println("errorOccurred: " + errorEvent);
    }

    /**
     * Returns the DLSScanner instance.
     *
     * @return The Scanner instance or null if one doesn't exist.
     */
    public DLSScanner getDLSScanner()
    {
        m_log.trace("getDLSScanner (in)");
        
        DLSScanner toReturn = null;
        // The service object acts as a carrier that directIO fills with the scanner instance. If
        // directIO throws, the error is logged and whatever the carrier holds is still returned.
        // The javadoc says that can be null.
        DLSScannerService tempService = new DLSScannerService();
        try
        {
            // -7: direct IO command that hands back the scanner instance through the service
            scanner.directIO(-7, new int[] {}, tempService);
        }
        catch(JposException ex)
        {
            m_log.error("getDLSScanner: Exception retrieving DLSScanner instance - " + ex);
            System.err.println("Jpos exception on DLSScanner retrieval" + sep + ex.getLocalizedMessage());
        }
        toReturn = tempService.getScanner();
        
        m_log.trace("getDLSScanner (out)");
        return toReturn;
    }

    /**
     * Get all the Scale devices.
     *
     * @return ArrayList of Scales
     */
    public ArrayList<String> getScaleList()
    {
        return getScannerScaleList("Scale");
    }

    /**
     * Get all the Scanner devices.
     *
     * @return ArrayList of Scanners
     */
    public ArrayList<String> getScannerList()
    {
        return getScannerScaleList("Scanner");
    }

    /**
     * Get all the Scanner or Scale devices.
     *
     * @param type - "Scale" or "Scanner"
     * @return ArrayList of Scanners or Scales.
     */
    private ArrayList<String> getScannerScaleList(String type)
    {
        m_log.trace("getScannerScaleList (in): " + type);

        // The JavaPOS XML registry is loaded afresh on every call. Each entry is expected to carry
        // deviceCategory, vendorName and productName properties.
        SimpleEntryRegistry reg =  new SimpleEntryRegistry(new SimpleXmlRegPopulator());
        reg.load();
        JposEntry entry; //iterator
        Object data[][]= new Object[reg.getSize()][4];
        ArrayList<String> retList = new ArrayList<String>();

        Enumeration entriesEnum = reg.getEntries();
        int count=0;
        Object[] row;    //row
        while (entriesEnum.hasMoreElements())
        {
            entry =(JposEntry)entriesEnum.nextElement();
            row = new Object[]{
                entry.getProp("deviceCategory").getValueAsString(),
                entry.getLogicalName(),
                entry.getProp("vendorName").getValueAsString(),
                entry.getProp("productName").getValueAsString()
            };
            data[count] = row;
            // The category match ignores case, so "scanner" matches the type "Scanner". Only the
            // logical name is added to the list.
            if (type.equalsIgnoreCase((String)data[count][0]))
            {
                retList.add(data[count][1].toString());
            }
            count++;
        }

        // sort the list
        Collections.sort(retList);

        m_log.trace("getScannerScaleList (out)");
        return retList;
    }

    /**
     * Returns if the ScannerUtils instances is displaying
     * optional output from Jpos calls.  (Defaults to false.)
     **
     * @return verbose state.
     */
    public boolean getVerbosity()
    {
        return verbosity;
    }
    
    /**
     * Helper method to see if a file is actually a file and writable.
     *
     * @param f file which will be checked for validity.
     * @return if the file is actually a file and can be written
     */
    public boolean isValid(File f)
    {
        // This is false for a directory or a path that does not exist, as well as for a read-only
        // file.
        if(f.isFile() && f.canWrite())
            return true;
        return false;
    }

    /**
     * Helper method to open the scanner
     *
     * @return true if scanner was open otherwise false
     */
    private boolean openScanner(String scannerName)
    {
        try
        {
            scanner.open(scannerName);
        }
        catch (JposException e)
        {
            m_log.error("openScanner: Exception opening scanner - " + e);
            System.err.println("Jpos exception on open" + sep + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Helper method to release the scanner
     *
     * @return true if scanner was released otherwise false
     */
    private boolean releaseScanner()
    {
        try
        {
            scanner.release();
        }
        catch (JposException e)
        {
            m_log.error("claimScanner: Exception releasing scanner - " + e);
            System.err.println("Jpos exception on release" + sep + e.getLocalizedMessage());
            // A failed release still closes the scanner, which keeps every helper's failure path
            // ending closed.
            closeScanner();
            return false;
        }
        return true;
    }

     /**
     * Gets the statistics from the given device.
     * 
     * @param scannerName - The name of the device to query for stats.
     * @return A String containing the status message.
     */
    public String scannerInfo(String scannerName)
    {
        m_log.trace("scannerInfo (in): " + scannerName);
        // set up some vars
        String msg = "";
        // All 100 slots are set to "" so that slots the call never writes add nothing to the
        // concatenated text. Slot 0 being "" is the request passed to retrieveStatistics.
        String[] stats = new String[100];
        Arrays.fill(stats, "");
        stats[0] = "";
        
        // open the scanner
        m_log.debug("scannerInfo: Opening scanner.");
        if (!openScanner(scannerName))
        {
            msg = "Failed to open \"" + scannerName + "\", " + sep +
                  "please try a different scanner." + sep +
                  "Exception caught, see log file for details.";
            m_log.trace("scannerInfo (out)");
            return msg;
        }
        
        // Set the boot baud rate
        if ( m_startBaudFlag )
        {
            m_log.debug("scannerInfo: Updating baud rate to " + Integer.toString(m_startBaud));
            DLSScanner oScanner = getDLSScanner();
            if (oScanner == null)
            {
                closeScanner();
                msg = "Failed to set the baud rate of \"" + scannerName + "\", " + sep +
                      "please try a different scanner." + sep +
                      "Exception caught, see log file for details.";
                m_log.trace("scannerInfo (out)");
                return msg;
            }
            DLSDeviceInfo info = oScanner.getDeviceInfo();
            info.setBaud(m_startBaud);
        }
        
        // claim the scanner
        m_log.debug("scannerInfo: Claiming scanner.");
        if (!claimScanner(1000))
        {
            msg = "Failed to claim \"" + scannerName + "\", " + sep +
                  "please try a different scanner." + sep +
                  "Exception caught, see log file for details.";
            m_log.trace("scannerInfo (out)");
            return msg;
        }
        
        // enable the scanner
        m_log.debug("scannerInfo: Enabling scanner.");
        if (!enableScanner())
        {
            msg = "Failed to enable \"" + scannerName + "\", " + sep +
                  "please try a different scanner." + sep +
                  "Exception caught, see log file for details.";
            m_log.trace("scannerInfo (out)");
            return msg;
        }
        
        // get the status
        try
        {
            scanner.retrieveStatistics(stats);
            StringBuilder result = new StringBuilder();
            // Every slot is joined, not just slot 0. Any slot left untouched contributes an empty
            // string.
            for (int i = 0; i < stats.length; i++)
            {
                result.append(stats[i]);
            }
            msg = result.toString();
            m_log.info("scannerInfo: " + scannerName + " statistics - " + msg);
        } 
        catch (JposException e)
        {
            // A statistics failure does not end the method. Disable, release and close still run,
            // and this message is returned unless a later step fails and replaces it.
            m_log.error("scannerInfo: Exception retrieving scanner statistics - ",  e);
            msg = "Failed to get statistics from \"" + scannerName + "\", " + sep +
                  "please try a different scanner." + sep +
                  "Exception: " + e.getMessage() + sep;
        }
        // set device to disabled state
        
        if (m_stayEnabled)
        {
            m_log.debug("scannerInfo: Leaving scanner in enabled functional state");
            bypassDisable(getDLSScanner());
        }
        else
        {
            m_log.debug("scannerInfo: Disabling scanner.");
            if (!disableScanner())
            {
                // This replaces any statistics text or statistics error message that was gathered
                // earlier.
                msg = "Failed to disable \"" + scannerName + "\", " + sep +
                    "please try a different scanner." + sep +
                    "Exception caught, see log file for details.";
                m_log.trace("scannerInfo (out)");
                // Disable failure has already released and closed the scanner, so returning is all
                // that remains.
                return msg;
            }
        }

        // release the scanner
        m_log.debug("scannerInfo: Releasing scanner.");
        if (!releaseScanner())
        {
            msg = "Failed to release \"" + scannerName + "\", " + sep +
                  "please try a different scanner." + sep +
                  "Exception caught, see log file for details.";
            m_log.trace("scannerInfo (out)");
            return msg;
        }
        // close the scanner
        try
        {
            scanner.close();
        }
        catch (JposException e)
        {
            m_log.error("scannerInfo: Exception releasing and closing scanner - ",  e);
            msg = "Failed to close \"" + scannerName + sep +
                  "Exception: " + e.getMessage() + sep;
            m_log.trace("scannerInfo (out)");
            return msg;
        }
        
        m_log.trace("scannerInfo (out)");
        return msg;

    }
    
    /**
     * Set the custom baud rate at which the scanner firmware update process should be slowed down from
     *
     * @param baud The ending baud rate
     */
    public void setEndingBaud(int baud)
    {
        // The range 2400 to 115200 is inclusive: 2400 and 115200 are accepted, and 1200 throws.
        // The flag is set only for a valid rate, so a rejected call keeps any earlier setting. No
        // method clears the flag, so once set it applies to every later updateScanner on this
        // instance.
        if ( baud < 2400 || baud > 115200)
        {
            throw new IllegalArgumentException("Invalid ending baud rate (" + Integer.toString(baud) + "), must be between 2400 - 115200" );
        }
        else
        {
            m_endBaudFlag = true;
            m_endBaud = baud;
        }
    }
    
    /**
     * Set the custom baud rate at which the scanner firmware update process should begin
     *
     * @param baud The starting baud rate
     */
    public void setStartingBaud(int baud)
    {
        // The range is inclusive, as for the ending rate. Once a starting rate is set, it is
        // applied in compareVersions, scannerInfo and updateScanner for the life of this instance,
        // but not in checkScanner.
        if ( baud < 2400 || baud > 115200)
        {
            throw new IllegalArgumentException("Invalid starting baud rate (" + Integer.toString(baud) + "), must be between 2400 - 115200" );
        }
        else
        {
            m_startBaudFlag = true;
            m_startBaud = baud;
        }
    }
    
    /**
     * Set whether the scanner should be left in the enabled functional state
     *
     * @param bEnabled true to leave the scanner enabled
     */
    public void setStayEnabled(boolean bEnabled)
    {
        m_stayEnabled = bEnabled;
    }
    
    /**
     * Sets the verbosity of this class
     *
     * @param ver verbosity level
     */
    public void setVerbosity(boolean ver)
    {
        verbosity = ver;
    }

    /**
     * Display proper message based on Status event 
     *
     * @param sue
     */
    public void statusUpdateOccurred(StatusUpdateEvent sue)
    {
        int status = sue.getStatus();
        
        // This message prints whatever the verbosity setting is.
        if (status == 3001)
        {
            System.out.println(sep + "Records sent, resetting scanner to complete the process...");
        }
        // 2100..2199: firmware update progress in percent
        else if ((status >= JposConst.JPOS_SUE_UF_PROGRESS) && (status < (JposConst.JPOS_SUE_UF_PROGRESS + 100)))
        {
            int value = status - JposConst.JPOS_SUE_UF_PROGRESS;
            String outString; 
            if(verbosity)
            {
                outString = String.format("The update firmware process is continuing... %d%%%n", value);
                System.out.print(outString);
            }
        }
        // This switch runs after the if chain. Its codes overlap neither 3001 nor the progress
        // range, so each event prints at most one message.
        switch (status)
        {
            case JposConst.JPOS_SUE_UF_COMPLETE:
                m_log.info("statsUpdateOccurred: Firmware Update Complete.");
                if (verbosity)
                {
                    System.out.print(sep + "The update firmware process has completed successfully." + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_OK:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device still operational.");
                if (verbosity)
                {
                    System.out.print(sep + "***********************************************************************" + sep +
                                     "The update firmware process failed but the device is still operational." + sep + 
                                     "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_UNRECOVERABLE:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device suspended.");
                if (verbosity)
                {
                    System.out.print(sep + "***********************************************************************" + sep +
                                     "The update firmware process failed and the device is neither usable" + sep +
                                     "nor recoverable through software. The device requires service to be returned to an" + sep +
                                     "operational state." + sep + 
                                     "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_NEEDS_FIRMWARE:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device unusable until successful update.");
                if (verbosity)
                {
                    System.out.print(sep + "***********************************************************************" + sep +
                                     "The update firmware process failed and the device will" + sep +
                                     "not be operational until another attempt to update the" + sep +
                                     "firmware is successful." + sep + 
                                     "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_FAILED_DEV_UNKNOWN:
                m_log.info("statusUpdateOccurred: Firmware Update failed, device in unknown state.");
                if (verbosity)
                {
                    System.out.print(sep + "**********************************************************************" + sep +
                                     "The update firmware process failed and the device is in an indeterminate state." + sep + 
                                     "**********************************************************************" + sep);
                }
                break;
            case JposConst.JPOS_SUE_UF_COMPLETE_DEV_NOT_RESTORED:
                m_log.info("statusUpdateOccurred: Firmware Update completed, but device/service was not restored.");
                if (verbosity)
                {
                    System.out.print(sep + "***********************************************************************" + sep +
                                     "The update firmware process succeeded, however the Service and/or" + sep +
                                     "the physical device cannot be returned to the state they were in before the" + sep +
                                     "update firmware process started. The Service has restored all properties to" + sep +
                                     "their default initialization values. To ensure consistent Service and" + sep +
                                     "physical device states, the application needs to close the Service, then" + sep +
                                     "open, claim, and enable again, and also restore all custom application settings." + sep + 
                                     "**********************************************************************" + sep);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Updates the firmware of the given device.
     * 
     * @param scannerName - The name of the device to update.
     * @param firmwareFileName - The firmware file to load.
     * @return true if the update succeeded, otherwise false.
     */
    public boolean updateScanner (String scannerName, String firmwareFileName)
    {
        m_log.trace("updateScanner (in): " + scannerName + ", " + firmwareFileName);

        // open the scanner device
        m_log.debug("updateScanner: Opening scanner.");
        if (!openScanner(scannerName)) { m_log.trace("updateScanner (out): ERROR"); return false; }
        
        scanner.addErrorListener(this);
        scanner.addDataListener(this);
        // The status listener is needed to see firmware update progress and the final outcome
        // codes.
        scanner.addStatusUpdateListener(this);
        
        // Set the boot baud rate
        // -- and/or --
        // Set the end baud rate
        if ( ( m_startBaudFlag ) || (m_endBaudFlag))
        {
            DLSScanner oScanner = getDLSScanner();
            if (oScanner == null) { closeScanner(); m_log.trace("updateScanner (out): ERROR"); return false; }
            DLSDeviceInfo info = oScanner.getDeviceInfo();
            if ( m_startBaudFlag )
            {
                m_log.debug("updateScanner: Updating baud rate to " + Integer.toString(m_startBaud));
                info.setBaud(m_startBaud);
            }
            if ( m_endBaudFlag )
            {
                m_log.debug("updateScanner: Scheduling ending baud rate at " + Integer.toString(m_endBaud));
                oScanner.scheduleFutureBaudRateChange(m_endBaud);
            }
        }
        
        // claim the scanner device
        m_log.debug("updateScanner: Claiming scanner.");
        if (!claimScanner(0)) { m_log.trace("updateScanner (out): ERROR"); return false; }
        
        // enable the scanner device
        m_log.debug("updateScanner: Enabling scanner.");
        if (!enableScanner()) { m_log.trace("updateScanner (out): ERROR"); return false; }
        
        // enable data events
        m_log.debug("updateScanner: Enabling data on scanner.");
        // Data events are enabled before the firmware update and only after the device itself is
        // enabled.
        if (!enableDataScanner()) { m_log.trace("updateScanner (out): ERROR"); return false; }
 
        // Firmware update the scanner
        try
        {
            // Progress and outcome of the update arrive through statusUpdateOccurred, which was
            // registered above. A normal return from this call is treated as success.
            scanner.updateFirmware( firmwareFileName );
        }
        catch ( JposException e )
        {
            m_log.error("updateScanner: Exception updating scanner - ",  e);
            System.err.println("Jpos exception on firmware update" + sep + e.getLocalizedMessage());
            // set the scanner into the disabled state
            // disable the scanner device
            if (m_stayEnabled)
            {
                bypassDisable(getDLSScanner());
            }
            else
            {
                if (!disableScanner()) 
                { 
                    m_log.trace("updateScanner (out): ERROR");
                    return false; 
                }
            }
            
            // release the scanner device
            if (!releaseScanner()) 
            { 
                m_log.trace("updateScanner (out): ERROR");
                return false; 
            }
            
            // close the scanner device
            closeScanner();
            m_log.trace("updateScanner (out): ERROR");
            return false;
        }

        // Leave the scanner enabled so that a device can do barcode
	// scanning if it has triggers on it.
        // disable it otherwise
        if (m_stayEnabled)
        {
            m_log.debug("updateScanner: Leaving scanner in enabled functional state");
            bypassDisable(getDLSScanner());
        }
        else
        {
            // disable data events
            m_log.debug("updateScanner: Disabling data on scanner.");
            // Data events are turned off before the device is disabled, the reverse of the order
            // they were turned on. In the stay-enabled branch they are left on.
            if (!disableDataScanner()) { m_log.trace("updateScanner (out): ERROR"); return false; }
            
            // Put the device in a disable state
            m_log.debug("updateScanner: Disabling scanner.");
            if (!disableScanner()) { m_log.trace("updateScanner (out): ERROR"); return false; }
        }
        
        // Release the device
        m_log.debug("updateScanner: Releasing scanner.");
        if (!releaseScanner())
        { 
            m_log.trace("updateScanner (out): ERROR");
            return false; 
        }
        
        scanner.removeDataListener(this);
        scanner.removeErrorListener(this);
        scanner.removeStatusUpdateListener(this);
        
        // close the scanner device
        try
        {
            scanner.close();
        }
        catch (JposException e)
        {
            m_log.error("updateScanner: Exception closing scanner - ",  e);
            System.err.println("Jpos exception on close" + sep + e.getLocalizedMessage());
            m_log.trace("updateScanner (out): ERROR");
            return false;
        }
      
        m_log.trace("updateScanner (out): OK");
        return true;
    }
}
