/*
 * Static logger with process-wide settings: setProperty fills the level, output switches, date
 * flag, file name and rotation mode, and println filters and formats each message before
 * printTrace writes it. Output can go to standard output, to a file whose name carries a date
 * suffix chosen by the rotation mode, or to both; with both switches off nothing is written. The
 * writing methods are synchronized on the class, so lines from different threads do not
 * interleave. The file name should be set before file logging is switched on, because a file write
 * with no name ends in the console fallback.
 */
package es.cylenia.utils;

import es.cylenia.exceptions.SIAException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class SIALogger {
    public static final String P_LOG_FILE = "SIALogFile";
    public static final String P_LOG_LEVEL = "SIALogLevel";
    public static final String P_LOGS_TO_CONSOLE = "SIALogsToConsole";
    public static final String P_LOGS_TO_FILE = "SIALogsToFile";
    public static final String P_PRINT_DATE = "SIAPrintDate";
    public static final String P_EACH_DAY_ROTATES = "EachDay";
    public static final String P_EACH_MONTH_ROTATES = "EachMonth";
    public static final String P_EACH_YEAR_ROTATES = "EachYear";
    public static final String P_NEVER_ROTATES = "NeverRotates";

    public static final int LEV_NON = 0;
    public static final int LEV_ERR = 1;
    public static final int LEV_INF = 2;
    public static final int LEV_DEB = 3;

    private static final String LEV_NON_DESC = "NON";
    private static final String LEV_ERR_DESC = "ERR";
    private static final String LEV_INF_DESC = "INF";
    private static final String LEV_DEB_DESC = "DEB";

    /**
     * Messages whose level is above this value are dropped; the default shows only NON and ERR
     * messages.
     */
    private static int levelLog = LEV_ERR;
    private static boolean TO_CONSOLE = false;
    private static boolean TO_FILE = false;
    private static boolean PRINT_DATE = true;
    private static String logFileName = null;
    private static String siaClass = "SIALogger";

    private static String LINE_SEP = "\n";
    /**
     * Empty until a rotation key is set, which makes getFormatedDate return null and leaves the
     * file name without a date.
     */
    private static String nivelRotacion = "";

    static {
        // Uses the platform line separator after each file line, and keeps "\n" if the property is
        // absent.
        LINE_SEP = System.getProperty("line.separator");
        if (LINE_SEP == null) {
            LINE_SEP = "\n";
        }
    }

    public static String getLogPath() {
        return logFileName;
    }
    
    /**
     * A null name or value is ignored. The level must parse as an integer or the old one stays;
     * the three switches accept only "1" or "0" and keep their value otherwise. For the rotation
     * keys the name alone selects the mode and the value is not read, so any non-null value works
     * and the last one set wins.
     */
    public static void setProperty(String propDesc, String propValue){
        if(propDesc == null || propValue==null)
            return ;
        if (propDesc.equals(P_LOG_LEVEL)) {
            try {
                levelLog = Integer.parseInt(propValue);
            } catch (Exception e) {
            }
        }
        else if (propDesc.equals(P_LOGS_TO_CONSOLE)) {
            try {
                if (propValue.equals("1")) {
                    TO_CONSOLE = true;
                } else if (propValue.equals("0")) {
                    TO_CONSOLE = false;
                }
            } catch (Exception e) {
            }
        }
        else if (propDesc.equals(P_LOGS_TO_FILE)) {
            try {
                if (propValue.equals("1")) {
                    TO_FILE = true;
                } else if (propValue.equals("0")) {
                    TO_FILE = false;
                }
            } catch (Exception e) {
            }
        }
        else if (propDesc.equals(P_PRINT_DATE)) {
            try {
                if (propValue.equals("1")) {
                    PRINT_DATE = true;
                } else if (propValue.equals("0")) {
                    PRINT_DATE = false;
                }
            } catch (Exception e) {
            }
        }
        else if (propDesc.equals(P_LOG_FILE)) {
            logFileName = propValue;
        }
        else if (propDesc.equals(P_EACH_DAY_ROTATES)) {
            nivelRotacion = P_EACH_DAY_ROTATES;
        }
        else if (propDesc.equals(P_EACH_MONTH_ROTATES)) {
            nivelRotacion = P_EACH_MONTH_ROTATES;
        }
        else if (propDesc.equals(P_EACH_YEAR_ROTATES)) {
            nivelRotacion = P_EACH_YEAR_ROTATES;
        }
        else if (propDesc.equals(P_NEVER_ROTATES)) {
            nivelRotacion = P_NEVER_ROTATES;
        }        
    }

    /**
     * Uses the runtime class name of obj as the tag; a null obj makes getClass throw, which is
     * caught and gives an empty tag.
     */
    public static synchronized void println(Object obj, int level, String msg) {
        String logClass = null;
        try {
            logClass = obj.getClass().getName();
        } catch (Exception e) {
            logClass = "";
        }
        if (logClass == null) {
            logClass = "";
        }
        println(logClass, level, msg);
    }

    public static synchronized void println(String logClass, int level, String msg) {
        int levelMsg = -1;
        String levelDesc = "";

        // Clamps out-of-range levels: a negative level is treated as ERR and one above DEB as DEB,
        // so a level of 7 is logged only when levelLog is at least 3.
        if (level < LEV_NON) {
            levelMsg = LEV_ERR;
        } else if (level > LEV_DEB) {
            levelMsg = LEV_DEB;
        } else {
            levelMsg = level;
        }

        if (levelMsg <= levelLog) {
            switch (levelMsg) {
            case LEV_NON:
                levelDesc = LEV_NON_DESC;
                break;
            case LEV_ERR:
                levelDesc = LEV_ERR_DESC;
                break;
            case LEV_INF:
                levelDesc = LEV_INF_DESC;
                break;
            case LEV_DEB:
                levelDesc = LEV_DEB_DESC;
                break;
            default:
                break;
            }

            if (PRINT_DATE) {
                Date miDate = null;
                GregorianCalendar oCalendario = null;
                DateFormat sal = new SimpleDateFormat("dd/MMM/yyyy H:mm:ss");
                oCalendario = new GregorianCalendar();
                miDate = oCalendario.getTime();
                String ahora = sal.format(miDate);

                // The line layout is [date] [class] [level] message, with the date in dd/MMM/yyyy
                // H:mm:ss form.
                printTrace("[" + ahora + "] [" + logClass + "] [" + levelDesc + "] " + msg);
            } else {
                printTrace("[" + logClass + "] [" + levelDesc + "] " + msg);
            }
        }

    }

    private static synchronized void printTrace(String str) {
        FileOutputStream fos = null;

        if (TO_CONSOLE) {
            System.out.println(str);
        }

        if (TO_FILE) {
            String date;

            try {
                date = getFormatedDate();

                String logFileNameDated = "";
                // Drops everything from the first ".log" on, unless it sits at the very start,
                // then adds the date part and ".log". For example, app.log with EachMonth becomes
                // app.<year><month>.log, and with no rotation it stays app.log.
                int pos = logFileName.indexOf(".log");

                if (pos > 0) {
                    logFileNameDated = logFileName.substring(0, pos);

                } else {
                    logFileNameDated = logFileName;
                }

                if (date != null) {
                    logFileNameDated = logFileNameDated + "." + date + ".log";
                } else {
                    logFileNameDated = logFileNameDated + ".log";
                }

                synchronized (logFileNameDated) {

                    boolean permiso = false;
                    // Makes up to 1000 attempts 10 ms apart. A missing path throws at once
                    // instead; that exception, like a null stream after the last failed attempt,
                    // lands in the outer catch.
                    for (int i = 0; (i < (1 * 1000)) && (!permiso); i++) {
                        try {

                            fos = new FileOutputStream(logFileNameDated, true);
                            permiso = true;

                        } catch (FileNotFoundException f) {
                            SIAException siaex = new SIAException();
                            siaex.setDescription("No se puede crear el fichero.");
                            siaex.setMethod("printTrace()");
                            throw siaex;

                        } catch (Exception e) {

                            Thread.sleep(10);
                        }
                    }

                    fos.write((str + LINE_SEP).getBytes());
                    fos.close();
                }

            } catch (Exception e) {
                // Any failure while writing the file falls back to printing the line on standard
                // output, whatever TO_CONSOLE says.
                System.out.println("[" + (new Date()).toString() + "] [" + siaClass + "] [println] " + str);
            }

        }
    }

    /**
     * Reads the level from the JVM system property named like P_LOG_LEVEL, not from levelLog, and
     * returns LEV_NON when it is missing or not a number; it does not change the active level.
     */
    public static int getLevel() {

        int levelLog = LEV_NON;
        try {
            levelLog = Integer.parseInt(System.getProperty(P_LOG_LEVEL));
        } catch (Exception e) {
            levelLog = LEV_NON;
        }

        return levelLog;

    }

    /**
     * Builds the suffix from the current calendar with a two-digit month and day: yyyyMMdd for
     * daily rotation, yyyyMM for monthly, yyyy for yearly, and null otherwise, including
     * NeverRotates.
     */
    private static String getFormatedDate() {
        String date = null;
        String year = null;
        String month = null;
        String day = null;
        int mes = 0;

        try {

            GregorianCalendar gc = new GregorianCalendar();
            year = String.valueOf(gc.get(GregorianCalendar.YEAR));

            // Calendar months count from 0, hence the +1.
            mes = gc.get(GregorianCalendar.MONTH) + 1;
            if (mes < 10) {
                month = "0" + mes;
            } else {
                month = String.valueOf(mes);
            }

            if (gc.get(GregorianCalendar.DATE) < 10) {
                day = "0" + gc.get(GregorianCalendar.DATE);
            } else {
                day = "" + gc.get(GregorianCalendar.DATE);
            }

            if (nivelRotacion.equals(P_EACH_DAY_ROTATES)) {
                date = year + month + day;
            } else if (nivelRotacion.equals(P_EACH_MONTH_ROTATES)) {
                date = year + month;
            } else if (nivelRotacion.equals(P_EACH_YEAR_ROTATES)) {
                date = year;
            }
        } catch (Exception e) {
            return null;
        }

        return date;
    }
}
