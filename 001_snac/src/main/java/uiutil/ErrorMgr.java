package uiutil;

import util.JUtil;
import util.Log;
import util.Timer;
import util.TimerListener;

public class ErrorMgr
    implements ChoiceListener, TimerListener
{
    // Properties containing the app name, and sounds to use
    // for the error and warning chimes.
    private static boolean inited = false;
    private static String appName = null;
    private static String errorSound = null;
    private static String warningSound = null;

    // Properties for program shutdown after a fatal error
    // maintains a ref to the ShutdownListener, and the exit
    // code inited when calling the initErrorMgr method
    // Also, inits the exit string that will be displayed
    // on the exit button.
    private static ShutdownListener shutdownListener = null;
    private static int fatalExitCode = 1;
    private static String exit = "Exit";
    // Other useful strings, like details and the modal dialog titles.
    private static String details = "";
    private static String FATAL = "Fatal Error";
    private static String WARN = "Alert";
    
    // events and ids for the modal dialog and the Timer events
    // used for system exit after a fatal error
    private static int EXIT_EVENT;  
    private static int FATAL_CHOICE = 0;
    private static int WARN_CHOICE = 1;

    // Used a ref used to get the stack trace
    private Exception exception = null;

    //
    // Inits the application name, the two sounds for error and
    // warning chimes, the listener that is notified of a shutdown
    // and the fatalExitCode passed to it.
    //
    public static void initErrorMgr(
        String appname,
        String err,
        String wrmg,
        ShutdownListener shutdown,
        int exitCode)
    {
        // Only the first call takes effect, and later calls are ignored.
        if (inited)
            return;
        
        appName = appname;
        errorSound = err;
        warningSound = wrmg;        
        shutdownListener = shutdown;        
        fatalExitCode = exitCode;
        inited = true;
    }

    //
    // Public method used to display a fatal error to the client
    //
    public static void error(String summary, String msg, Exception e)
    {
        if (summary == null)
            summary = "";

        if (msg == null)
            msg = "";

        // A placeholder exception is made so that the log and the details view always have a stack
        // trace.
        if (e == null)
            e = new Exception("Erorr Stack Trace");

        Log.log (summary,
                 Log.ERROR,
                 msg,
                 e);

        // Create the modal choice ui to display to the user.
        ChoiceUI.newChoiceUI(
            // Pass in a new instance of myself because I need a ref to the
            // exception to get the stack trace
            new ErrorMgr(e),
            // Fatal choice is the eventID to use in the chioceMade event
            FATAL_CHOICE,
            // Defaults
            null,
            // Create the title for the modal dialog
            title(FATAL, summary),
            // The error message to be displayed
            msg,
            // Display the exit button, as the default choice
            // to the client.
            exit,
            // Display the details of the error to the client if they press
            // the details button,
            details,
            null,
            // Sound to play
            errorSound);
    }

    public static void error(String summary, String msg)
    {
        error(summary, msg, new Exception("Erorr Stack Trace"));
    }
        
    //        
    // Public method used to display warnings to the client,
    // does not exit the application.
    //        
    public static void warn(String summary, String msg, Exception e)
    {
        if (summary == null)
            summary = "";

        if (msg == null)
            msg = "";

        if (e == null)
            e = new Exception("Warn Stack Trace");

        Log.log (summary,
                 Log.WARNING,
                 msg,
                 e);

        // Create the modal choice ui to display to the user.
        ChoiceUI.newChoiceUI(
            // Pass in a new instance of my self because I need a ref to the
            // exception to get the stack trace
            new ErrorMgr(e),
            // Warn choice is the eventID to use in the chioceMade event
            WARN_CHOICE,
            // Defaults
            null,
            // Create the title for the modal dialog
            title(WARN, summary),
            // The error message to be displayed
            msg,
            // Display the OK button, as the default choice
            // to the client.
            "OK",
            // Display the details of the error to the client if they press
            // the details button,
            details,
            null,
            // Sound to play
            warningSound);
    }

    public static void warn(String summary, String msg)
    {
        warn(summary, msg, new Exception("Warn Stack Trace"));
    }
        
    // Pass through methods.        
    public static void diag(String source, int level, String msg, Exception e)
    {
        Log.log (source, level, msg, e);
    }

    public static void diag(String source, int level, String msg)
    {
        diag(source, level, msg, null);
    }

    public static void diag(String source, String msg, Exception e)
    {
        diag(source, Log.INFO, msg, e);
    }

    public static void diag(String source, String msg)
    {
        diag(source, Log.INFO, msg, null);
    }

        
    //
    // Method used to create the custom title for the error dialog
    // that is created.
    //
    private static String title(String title, String summary)
    {
        if (summary == null)
            summary = "";

        if (appName != null)
            title = appName + " " + title + ": " + summary;
        else        
            title = title + ": " + summary;

        return title;
    }

    //
    // Private constructor, used construct a new instance of
    // ErrorMgr that contains a ref to the exception. This
    // object will be the ChoiceListener and TimerListener
    // for the object.
    //
    private ErrorMgr(Exception e)
    {
        exception = e;
    }
    
    //
    // Private method used to display the details in the
    // stack trace of the exception pass in.
    //
    private void displayDetails(Exception e)
    {
        if (e != null)
        {
            ChoiceUI.newChoiceUI(
                "Details",
                "Here is the java stack trace, it is also reported "
                + "in the log:\n"
                + JUtil.stackTrace(e));
        }
        
        else
        {
            ChoiceUI.newChoiceUI(
                "Details",
                "Sorry, there were no details to report.");
        }
    }
    
    //
    // Event processing of the choice made in the modal dialog.
    //        
    public void choiceMade(int id, int ch, Object data)
    {
        if (id == FATAL_CHOICE)
        {
            // Exit is both button 0 and -1, which the dialog may report when it is closed another
            // way.
            if (ch == 0 || ch == -1)
                // exit
                exit();

            else if (ch == 1)
            {
                // show details then exit
                displayDetails(exception);
                // The details dialog is opened and exit is scheduled straight after, so the
                // delayed forced exit still ends the program.
                exit();
            }
        }

        else if (id == WARN_CHOICE)
        {
            if (ch == 1)
            {
                // details
                displayDetails(exception);
            }
        }
    }

    //
    // Private method notifies a ShutdownListener of the Error
    // and schedules a future time for auto system shutdown
    // if the ShutdownListener does not stop the JVM on time.
    //
    private void exit()
    {
        // Schedule a forced system exit through the Timer.
        Timer.createEvent("Error",
                          this, // TimerListener
                          EXIT_EVENT, // id of the event
                          null, // data to exchange
                          100000);

        // Notify the application, through the ShutdownListener
        // that the JVM is being terminated.
        if (shutdownListener != null)
            shutdownListener.shutdown (fatalExitCode);
    }

    //            
    // Used to tell the System to exit if not
    // exited already.
    //
    public void timerEvent (String name, int id, Object data)
    {
        if (id == EXIT_EVENT)
        {
            // The forced exit always uses code 1, not fatalExitCode.
            System.exit(1);
        }
    }
}
