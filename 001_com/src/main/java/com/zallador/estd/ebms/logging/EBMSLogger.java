/*
 * Formats resource-bundle messages and writes entries to the server journal for three facilities:
 * general, inbound and outbound. init maps each facility code to a bundle base name, registers the
 * component and its facilities with the journal handler, and creates one shared log producer. The
 * format methods look a message pattern up by facility and minor code, choose the client session's
 * locale or the default one, and fill the placeholders with MessageFormat. Each severity-specific
 * log method fixes a severity and funnels into the five-argument log, which passes the entry to
 * the producer. init must run first, because the bundle table and locale are only set there.
 */
package com.zallador.estd.ebms.logging;

import com.zallador.estd.ebms.exception.EBMSException;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.JournalLog;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import com.wm.data.IData;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.template.Reporter;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

//------------------------------------------------------------------------------
// Class: EBMSLogger
//------------------------------------------------------------------------------
// Handles logging to the journal and formatting of resource bundle messages.
//
// Note: Argument arrays for the format methods are cached per thread.
//------------------------------------------------------------------------------
public class EBMSLogger
{
  /**
   * Type codes that index TYPE_NAMES, so MESSAGE (2) selects "Message".
   */
  public static final int MESSAGE = 2;
  public static final int UNKNOWN = -1;
  public static final String[] TYPE_NAMES = {
    "Error",
    "Warning",
    "Message"
  };
  
  /**
   * Severity levels handed to the journal producer. log(int, Throwable) writes only when the
   * journal level is at least the given number, so a larger value is more verbose.
   */
  public static final int CRITICAL= 0;
  public static final int ERROR   = 1;
  public static final int WARNING = 2;
  public static final int INFO    = 3;
  public static final int DEBUG   = 5;
  public static final int TRACE   = 8;
  
  /**
   * Each facility code is used two ways: as a decimal-string key into BUNDLE_TBL, and as its own
   * index in the facility array that init registers.
   */
  public static final int FAC_GENERAL  = 0;
  public static final int FAC_INBOUND  = 1;
  public static final int FAC_OUTBOUND = 2;
  
  /**
   * new String makes this a separate object from the literal "AS4", and init synchronizes on this
   * object.
   */
  public static final String AS4CompCode = new String("AS4");
  public static final String AS4CompDesc = "WmAS4 Package";
  
  /**
   * Created once by init. While it is null, the five-argument log writes nothing.
   */
  private static JournalLogProducer _logProducer = null;
  /**
   * Set by init_silent and never cleared. Only doFormat and log(int, Throwable) check it; the
   * journal path through the five-argument log ignores it.
   */
  private static boolean silent = false;
  
  /**
   * Maps a facility code such as "1" to its bundle base name. It stays null until init builds it.
   */
  private static Map<String, String> BUNDLE_TBL;
  
  /**
   * Locale used for server lookups, and for client lookups when the session has no locale. It is
   * null before init.
   */
  private static Locale LOCALE;
  
  // As soon as a Thread is GCed the reference is removed thus the arrays are
  //  also GCed.
  private static WeakHashMap<Thread, Object[][]> arrayCache = new WeakHashMap<Thread,Object[][]>();
  
  /**
   * Client variants pass isServer false, so the message follows the calling session's locale when
   * one is set. With null args, MessageFormat prints each placeholder literally, such as "{0}".
   */
  public static String clientFormat(int facilityCode, int minor)
  {
    return doFormat(facilityCode, minor, false, (Object[])null);
  }
  
  public static String clientFormat(int facilityCode, int minor, Object arg1)
  {
    // The array comes from the thread cache. A later format call of the same arity on this thread
    // reuses it, so it stays valid only until the string is returned.
    Object[] ary = getArray(1);
    
    ary[0] = arg1;
    
    return doFormat(facilityCode, minor, false, ary);
  }
  
  public static String clientFormat(int facilityCode, int minor, Object arg1, Object arg2)
  {
    Object[] ary = getArray(2);
    
    ary[0] = arg1;
    ary[1] = arg2;
    
    return doFormat(facilityCode, minor, false, ary);
  }
  
  public static String clientFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3)
  {
    Object[] ary = getArray(3);
    
    ary[0] = arg1;
    ary[1] = arg2;
    ary[2] = arg3;
    
    return doFormat(facilityCode, minor, false, ary);
  }
  
  public static String clientFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    Object[] ary = getArray(4);
    
    ary[0] = arg1;
    ary[1] = arg2;
    ary[2] = arg3;
    ary[3] = arg4;
    
    return doFormat(facilityCode, minor, false, ary);
  }
  
  public static String clientFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
  {
    Object[] ary = getArray(5);
    
    ary[0] = arg1;
    ary[1] = arg2;
    ary[2] = arg3;
    ary[3] = arg4;
    ary[4] = arg5;
    
    return doFormat(facilityCode, minor, false, ary);
  }
  
  /**
   * The caller's array is passed on as is, without going through the thread cache.
   */
  public static String clientFormat(int facilityCode, int minor, Object[] args)
  {
    return doFormat(facilityCode, minor, false, args);
  }
  
  /**
   * Returns "" when silent, before BUNDLE_TBL is read. Returns null for a facility with no bundle.
   * Otherwise it returns the pattern for the minor code with args substituted.
   */
  public static String doFormat(int facilityCode, int minor, boolean isServer, Object[] args)
  {
    if ( silent == true ) {
      return "";
    }
    String bundleName = null;
    bundleName = BUNDLE_TBL.get(String.valueOf(facilityCode));
    if ( bundleName == null ) {
      return null;
    }
    MessageFormat formatter = null;
    String pattern = doGetResource(facilityCode, minor, isServer);
    if ( pattern != null ) {
      // A malformed pattern makes the MessageFormat constructor throw IllegalArgumentException
      // here, outside the try below, so the exception reaches the caller.
      formatter = new MessageFormat(pattern);
    }
    
    if ( formatter == null ) {
      formatter = new MessageFormat("");
    }
    
    StringBuffer msg = new StringBuffer();
    
    try {
      if ( formatter != null ) {
        // Fills numbered placeholders from args. For example, "Cannot read {0} from {1}" with
        // {"a.xml", "queue"} gives "Cannot read a.xml from queue".
        msg = formatter.format(args, msg, null);
      }
    } catch (Exception e) {
      // A failed format is journaled as general code 1001 with "facility minor" (such as "2 17")
      // and the exception text. The buffer keeps whatever was appended before the failure, and
      // that partial text is returned.
      String codeStr = Integer.toString(facilityCode) + " " + Integer.toString(minor);
      logCritical(FAC_GENERAL, 1001, new String[] {codeStr, e.toString()} );
    }
    
    return msg.toString();
  }
  
  /**
   * Picks the locale and returns the raw, unfilled pattern. A client call (isServer false) with a
   * session locale uses that locale; every other case uses LOCALE.
   */
  private static String doGetResource(int facilityCode, int minor, boolean isServer)
  {
    String bundleNm = BUNDLE_TBL.get(String.valueOf(facilityCode));
    if ( bundleNm == null ) {
      return null;
    }
    ResourceBundle bundle = null;
    if ( !isServer && InvokeState.getCurrentSession() != null &&
        InvokeState.getCurrentSession().getLocale() != null ) {
      Locale clientL = InvokeState.getCurrentSession().getLocale();
      // ResourceBundle.getBundle throws MissingResourceException when no bundle is found for the
      // base name.
      bundle = ResourceBundle.getBundle(bundleNm, clientL);
    } else {
      bundle = ResourceBundle.getBundle(bundleNm, LOCALE);
    }
    
    if ( bundle == null ) {
      return null;
    }
    // The minor code becomes a decimal-string key, so minor 3034 looks up "3034". getObject throws
    // MissingResourceException for an absent key, and the cast fails on a non-String value.
    String val = (String) bundle.getObject(String.valueOf(minor));
    
    if ( val == null ) {
      return null;
    }
    
    return val;
  }
  
  
  /**
   * All format overloads delegate to serverFormat, so they always resolve with LOCALE, never with
   * the session locale.
   */
  @Deprecated
  public static String format(int facilityCode, int minor)
  {
    return serverFormat(facilityCode, minor);
  }
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object arg1)
  {
    return serverFormat(facilityCode, minor, arg1);
  }
  
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object arg1, Object arg2)
  {
    return serverFormat(facilityCode, minor, arg1, arg2);
  }
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object arg1, Object arg2, Object arg3)
  {
    return serverFormat(facilityCode, minor, arg1, arg2, arg3);
  }
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    return serverFormat(facilityCode, minor, arg1, arg2, arg3, arg4);
  }
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
  {
    return serverFormat(facilityCode, minor, arg1, arg2, arg3, arg4, arg5);
  }
  
  @Deprecated
  public static String format(int facilityCode, int minor, Object[] args)
  {
    return serverFormat(facilityCode, minor, args);
  }
  
  // Returns the current thread's cached Object array of the given length (1 to 5).
  // The same array is handed out again on later calls from the same thread, so
  //  nested callers on one thread may overwrite each other's values. The cache is
  //  shared by all threads, so it is only touched under the class lock.
  private static synchronized Object[] getArray(int len)
  {
    Thread t = Thread.currentThread();
    Object[][] ary = arrayCache.get(t);
    if ( ary == null ) {
      arrayCache.put(t, ary = new Object[][] {
        new Object[1],
        new Object[2],
        new Object[3],
        new Object[4],
        new Object[5]});
    }
    
    return ary[len-1];
  }
  
  public static Locale getDefaultLocale()
  {
    return LOCALE;
  }
  
  /**
   * Server-side lookup of the pattern, with no argument substitution.
   */
  @Deprecated
  public static String getMessage(int facilityCode, int minor)
  {
    return getMessage(facilityCode, minor, true);
  }
  
  public static String getMessage(int facilityCode, int minor, boolean isServer)
  {
    return doGetResource(facilityCode, minor, isServer);
  }
  
  /**
   * Builds "class name: localized message". A throwable with no message gives, for example,
   * "java.io.IOException: null", because StringBuffer appends null as that word.
   */
  public static String getMessage(Throwable t)
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append(t.getClass().getName());
    
    buf.append(": ");
    
    buf.append(t.getLocalizedMessage());
    
    return buf.toString();
  }
  
  public static String getResource(int facilityCode, int minor)
  {
    return doGetResource(facilityCode, minor, true);
  }
  
  /**
   * Captures the full stack trace, including causes, by printing it into an in-memory character
   * buffer.
   */
  public static String getStackTrace(Throwable t)
  {
    CharArrayWriter chars = new CharArrayWriter();
    
    t.printStackTrace(new PrintWriter(chars));
    
    return chars.toString();
  }
  
  
  /**
   * Sets LOCALE and BUNDLE_TBL, then registers the journal component once. The opening logInfo
   * goes through log, which writes only if a producer from an earlier init already exists.
   */
  public static void init(Locale loc) throws EBMSException
  {
    logInfo(FAC_GENERAL, 1001);
    if ( loc == null ) {
      LOCALE = Locale.getDefault();
    } else {
      LOCALE = loc;
    }
    
    // Rebuilt on every call, even when the registration below is skipped as already done.
    BUNDLE_TBL = new Hashtable<String, String>(30);
    BUNDLE_TBL.put("0" /* GENERAL*/, "com.zallador.estd.ebms.logging.resources.EBMSGeneralMsgRes");
    BUNDLE_TBL.put("1"/* INBOUND*/, "com.zallador.estd.ebms.logging.resources.EBMSInboundMsgRes");
    BUNDLE_TBL.put("2"/* OUTBOUND*/, "com.zallador.estd.ebms.logging.resources.EBMSOutboundMsgRes");
    
    // Index equals value, so this is {0, 1, 2}: the facility ids registered as filters for the
    // component.
    int[] FACILITIES = new int[3];
    
    FACILITIES[FAC_GENERAL]  = FAC_GENERAL;
    FACILITIES[FAC_INBOUND]  = FAC_INBOUND;
    FACILITIES[FAC_OUTBOUND] = FAC_OUTBOUND;
    
    JournalLogHandler handler = null;
    Map<String, int[]> prods = null;
    
    // Holding the lock on the shared AS4CompCode object keeps the check-then-register below atomic
    // for callers that lock the same object.
    synchronized( AS4CompCode ) {
      handler = JournalLog.getHandler();
      
      if ( handler == null ) {
        // No journal handler means nothing can be registered, so init fails with general code
        // 3034.
        throw new EBMSException(FAC_GENERAL, 3034, null);
      }
      
      prods = handler.getFilterProductIds();
      
      // Already registered: return without creating a producer, so _logProducer keeps its current
      // value.
      if ( ( prods != null ) && (prods.get(AS4CompCode) != null ))
        return;
      
      // Registration order is: component with its facilities bundle, then the filter facility ids,
      // then a new producer.
      JournalLogger.registerComponent(AS4CompCode, AS4CompDesc,
          "com.zallador.estd.ebms.logging.resources.EBMSFacilitiesBundle" );
      
      handler.addFilterProductId(AS4CompCode, FACILITIES);
      
      _logProducer = JournalLog.newProducer();
    }
  }
  
  /**
   * There is no reverse switch; silence stays on for the life of the class.
   */
  public static void init_silent()
  {
    silent = true;
  }
  
  public static void log(int severity, int facilityCode, int minor)
  {
    log(severity, facilityCode, minor, (String[])null);
  }
  
  public static void log(int severity, int facilityCode, int minor, String arg)
  {
    log(severity, facilityCode, minor, new String[] {arg});
  }
  
  
  public static void log(int severity, int facilityCode, int minor, String[] args)
  {
    log(severity, facilityCode, minor, args, null);
  }
  
  /**
   * Core journal write. Formatting is left to the producer, which gets the bundle name, minor
   * code, args and fallback text. An unknown facility passes a null bundle name.
   */
  public static void log(int severity, int facilityCode, int minor, String[] args, String defaultText)
  {
    if ( _logProducer != null ) {
      String bundleName = "";
      bundleName = BUNDLE_TBL.get(String.valueOf(facilityCode));
      _logProducer.logEntry(bundleName,
          AS4CompCode,
          facilityCode,
          minor,
          severity,
          defaultText,
          args,
          false);
    }
  }
  
  /**
   * Free-text entries use general code 1000, with the text as the only argument.
   */
  public static void log(int severity, String defaultMessage)
  {
    log(severity,FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  /**
   * Sends the throwable to the server error log unless silent or too verbose. With the journal
   * level at 3 (INFO), DEBUG (5) is skipped and ERROR (1) passes.
   */
  public static void log(int priority, Throwable thr)
  {
    if ( silent ) {
      return;
    }
    if (JournalLogger.getLevel() < priority) {
      return;
    }
    ServerAPI.logError(thr);
  }
  
  public static void logCritical(int facilityCode, int minor)
  {
    log(CRITICAL, facilityCode, minor, (String[])null);
  }
  
  public static void logCritical(int facilityCode, int minor, String arg)
  {
    log(CRITICAL, facilityCode, minor, new String[] {arg});
  }
  
  public static void logCritical(int facilityCode, int minor, String arg1, String arg2)
  {
    log(CRITICAL, facilityCode, minor, new String[] {arg1, arg2});
  }
  
  public static void logCritical(int facilityCode, int minor, String[] args)
  {
    log(CRITICAL, facilityCode, minor, args, null);
  }
  
  public static void logCritical(int facilityCode, int minor, String[] args, String defaultMessage)
  {
    log(CRITICAL, facilityCode, minor, args, defaultMessage);
  }
  
  public static void logCritical(String defaultMessage)
  {
    log(CRITICAL, FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  public static void logCritical(Throwable thr)
  {
    log(CRITICAL, thr);
  }
  
  public static void logError(int facilityCode, int minor)
  {
    log(ERROR, facilityCode, minor, (String[])null);
  }
  
  public static void logError(int facilityCode, int minor, String arg)
  {
    log(ERROR, facilityCode, minor, new String[] {arg});
  }
  
  /**
   * The default message becomes the single argument of the coded entry. The throwable then goes
   * through logError(Throwable), which writes twice.
   */
  public static void logError(int facilityCode, int minor, String defaultMessage, Throwable e)
  {
    logError(facilityCode, minor, defaultMessage);
    logError(e);
  }
  
  public static void logError(int facilityCode, int minor, String[] args)
  {
    log(ERROR, facilityCode, minor, args, null);
  }
  
  public static void logError(int facilityCode, int minor, String[] args, String defaultMessage)
  {
    log(ERROR, facilityCode, minor, args, defaultMessage);
  }
  
  public static void logError(String defaultMessage)
  {
    log(ERROR, FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  /**
   * The coded entry goes to the journal, and the throwable goes to the server error log only.
   */
  public static void logError(int facilityCode, int minor, String[] args, Throwable thr)
  {
    log(ERROR, facilityCode, minor, args, null);
    log(ERROR, thr);
  }
  
  /**
   * Writes the throwable to the server error log, subject to silent and level, then journals its
   * message under code 1000. A throwable with no message journals the argument {null}.
   */
  public static void logError(Throwable thr)
  {
    log(ERROR, thr);
    log(ERROR, thr.getMessage());
  }
  
  public static void logInfo(int facilityCode, int minor)
  {
    log(INFO, facilityCode, minor, (String[])null);
  }
  
  public static void logInfo(int facilityCode, int minor, String arg)
  {
    log(INFO, facilityCode, minor, new String[] {arg});
  }
  
  /**
   * Debug entries use DEBUG (5) and are filtered by the journal level like the others.
   */
  public static void logDebug(int facilityCode, int minor, String arg)
  {
    log(DEBUG, facilityCode, minor, new String[] {arg});
  }
  
  public static void logInfo(int facilityCode, int minor, String arg1, String arg2)
  {
    log(INFO, facilityCode, minor, new String[] {arg1, arg2});
  }
  
  public static void logInfo(int facilityCode, int minor, String arg1, String arg2, String arg3)
  {
    log(INFO, facilityCode, minor, new String[] {arg1, arg2, arg3});
  }
  
  public static void logInfo(int facilityCode, int minor, String[] args)
  {
    log(INFO, facilityCode, minor, args, null);
  }
  
  public static void logDebug(int facilityCode, int minor, String[] args)
  {
    log(DEBUG, facilityCode, minor, args, null);
  }
  
  public static void logInfo(int facilityCode, int minor, String[] args, String defaultMessage)
  {
    log(INFO, facilityCode, minor, args, defaultMessage);
  }
  
  public static void logInfo(String defaultMessage)
  {
    log(INFO, FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  public static void logDebug(String defaultMessage)
  {
    log(DEBUG, FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  public static void logInfo(Throwable thr)
  {
    log(INFO, thr);
  }
  
  public static void logWarning(int facilityCode, int minor)
  {
    log(WARNING, facilityCode, minor, (String[])null);
  }
  
  public static void logWarning(int facilityCode, int minor, String arg)
  {
    log(WARNING, facilityCode, minor, new String[] {arg});
  }
  
  public static void logWarning(int facilityCode, int minor, String arg1, String arg2)
  {
    log(WARNING, facilityCode, minor, new String[] {arg1, arg2});
  }
  
  public static void logWarning(int facilityCode, int minor, String arg1, String arg2, String arg3)
  {
    log(WARNING, facilityCode, minor, new String[] {arg1, arg2, arg3});
  }
  
  /**
   * Same two-step pattern as the error variant: a coded entry with the message as its argument,
   * then the throwable at WARNING.
   */
  public static void logWarning(int facilityCode, int minor, String defaultMessage, Throwable e)
  {
    logWarning(facilityCode, minor, defaultMessage);
    logWarning(e);
  }
  
  public static void logWarning(int facilityCode, int minor, String[] args)
  {
    log(WARNING, facilityCode, minor, args, null);
  }
  
  public static void logWarning(int facilityCode, int minor, String[] args, String defaultMessage)
  {
    log(WARNING, facilityCode, minor, args, defaultMessage);
  }
  
  public static void logWarning(String defaultMessage)
  {
    log(WARNING, FAC_GENERAL, 1000, new String[] { defaultMessage }
    , null);
  }
  
  public static void logWarning(Throwable thr)
  {
    log(WARNING, thr);
  }
  
  // Returns the message specified by the facility and code passed, with its
  // placeholders filled from the values contained in the pipeline.
  public static String report(int facilityCode, int minor, IData pipe)
  {
    Reporter r = null;
    String msg = doGetResource(facilityCode, minor, true);
    MessageFormat f = new MessageFormat(msg);
    r = new Reporter(f.toPattern(), "UTF8");
    return Strings.getStringUTF8(r.reportIData(pipe));
  }
  
  public static String serverFormat(int facilityCode, int minor)
  {
    return doFormat(facilityCode, minor, true, (Object[])null);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object arg1)
  {
    Object[] ary;
    ary = getArray(1);
    
    ary[0] = arg1;
    
    return doFormat(facilityCode, minor, true, ary);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object arg1, Object arg2)
  {
    Object[] ary = getArray(2);
    
    ary[0] = arg1;
    
    ary[1] = arg2;
    
    return doFormat(facilityCode, minor, true, ary);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3)
  {
    Object[] ary = getArray(3);
    
    ary[0] = arg1;
    
    ary[1] = arg2;
    
    ary[2] = arg3;
    
    return doFormat(facilityCode, minor, true, ary);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    Object[] ary = getArray(4);
    
    ary[0] = arg1;
    
    ary[1] = arg2;
    
    ary[2] = arg3;
    
    ary[3] = arg4;
    
    return doFormat(facilityCode, minor, true, ary);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
  {
    Object[] ary = getArray(5);
    
    ary[0] = arg1;
    
    ary[1] = arg2;
    
    ary[2] = arg3;
    
    ary[3] = arg4;
    
    ary[4] = arg5;
    
    return doFormat(facilityCode, minor, true, ary);
  }
  
  public static String serverFormat(int facilityCode, int minor, Object[] args)
  {
    return doFormat(facilityCode, minor, true, args);
  }
  
  /**
   * Prepends arg into a fresh array, not the thread cache, so it becomes {0}. For example, arg "x"
   * with args {"a", "b"} gives {"x", "a", "b"}. args must not be null.
   */
  public static String serverFormat(int facilityCode, int minor, Object arg, Object[] args)
  {
    Object[] nargs;
    nargs = new Object[args.length+1];
    nargs[0] = arg;
    System.arraycopy(args,0,nargs,1,args.length);
    
    return doFormat(facilityCode, minor, true, nargs);
  }
  /**
   * Journals the message under code 1000. logError(Throwable) then logs e to the server error log
   * and adds a second journal entry with e's own message.
   */
  public static void logError(String message, Exception e )
  {
    logError(message);
    logError(e);
  }
  
  /**
   * The same sequence at WARNING severity.
   */
  public static void logWarning(String message, Exception e)
  {
    logWarning(message);
    logWarning(e);
    
  }
}
