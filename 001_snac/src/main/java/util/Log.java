/*
 * Writes filtered, prefixed log lines to a shared stream, standard output by default. Every log
 * overload ends in the four-argument method, which drops messages whose priority number is above
 * the current level and prints "PRIO: module text" with an optional stack trace. Messages more
 * severe than INFO are repeated on standard error.
 */
package util;

import java.io.PrintStream;
import java.util.Date;

public class Log {

    // priority levels as in the syslog unix call
    public static int EMERGENCY = 0;
    public static int ALERT = EMERGENCY + 1;
    public static int CRITICAL = ALERT + 1;
    public static int ERROR = CRITICAL + 1;
    public static int WARNING = ERROR + 1;
    public static int NOTICE = WARNING + 1;

    // informational messages
    public static int INFO = NOTICE + 1;

    // debug messages, split into several sub-levels
    public static int DEBUG = INFO + 1;

    /**
     * Numbers run from 0 for EMERGENCY to 10 for DB3, larger meaning less important; the debug
     * sub-levels start at DEBUG, so DB0 equals DEBUG at 7.
     */
    public static int DB0 = DEBUG;
    public static int DB1 = DB0 + 1;
    public static int DB2 = DB1 + 1;
    public static int DB3 = DB2 + 1;

    public static int MAXLEVEL = DB3;

    private static PrintStream log = System.out;
    /**
     * The default INFO (6) passes everything from EMERGENCY through INFO and drops all debug
     * levels.
     */
    private static int logLevel = INFO;
    private static boolean useTimeStamps = false;

    /**
     * Only the priority matters; the module is not consulted.
     */
    public static boolean logIt (String module, int priority) {
        if (priority <= logLevel) {
            return true;
        }

        return false;
    }

    public static void log (String module, int priority, String text) {
        log(module, priority, text, null);
    }

    /**
     * Messages given without a priority are logged at DB2 (9), so they are dropped at the default
     * level.
     */
    public static void log (String module, String text) {
        log(module, DB2, text, null);
    }

    public static void log (String text) {
        log(null, DB2, text, null);
    }

    public static synchronized void log (String module, int priority, String text, Exception e) {
        if (module == null)
            module = "";

        if (!logIt(module, priority)) {
            return;
        }

        if (text == null)
            text = "";

        String priorityStr = getPriorityString(priority);
        if (log != null) {
            printDateIfNecessary();
            log.println(priorityStr+": "+module+" "+text);
            if (e != null) {
                log.println(e.getMessage());
                e.printStackTrace(log);
            }
            log.flush();
        }
        // only print out important messages to stderr
      	if (log != System.err && System.err != null && priority < INFO) {
      	   System.err. println(priorityStr+": "+module+" "+text);
      	   System.err.flush();
      	}
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Returns the problem instead of throwing: it accepts 1 to MAXLEVEL, so "9" enables everything
     * up to DB2, while "0" or "x" leaves the level unchanged and returns the exception.
     */
    public static Exception setLogLevel(String level) {
        try {
            int newLevel = Integer.parseInt(level);
            if (newLevel >=1 && newLevel <= MAXLEVEL) {
                logLevel = newLevel;
            } else {
                return new NumberFormatException("Value out of range.");
            }
        } catch (NumberFormatException e) {
            return e;
        }

        return null;
    }

    public static Exception setLogLevel(int level) {
        if (level >=1 && level <= MAXLEVEL) {
            logLevel = level;
        } else {
            return new NumberFormatException("Value out of range.");
        }

        return null;
    }

    private static String getPriorityString (int priority) {
        if (priority == EMERGENCY) {
            return "EMER";
        } else if (priority == ALERT) {
            return "ALRT";
        } else if (priority == CRITICAL) {
            return "CRIT";
        } else if (priority == ERROR) {
            return "EROR";
        } else if (priority == WARNING) {
            return "WARN";
        } else if (priority == NOTICE) {
            return "NOTC";
        } else if (priority == INFO) {
            return "INFO";
        } else {
            // Debug levels are numbered from DEBUG, so DB0 prints as DBG0 and DB2 as DBG2.
            return "DBG"+(priority-DEBUG);
        }
    }

    private static void printDateIfNecessary () {
        if (useTimeStamps) {
            String dateStr = (new Date()).toString();
            // Rearranges the Date.toString text: with a three-letter zone name, the tail from 26
            // is the last two year digits and 4 to 19 is month, day and time, so the prefix shows
            // those two parts in that order.
            String zone = dateStr.substring(26);
            String timeDate = zone+" "+dateStr.substring(4, 19);
            log.print("["+timeDate+"]");					       
        }
    }
}
