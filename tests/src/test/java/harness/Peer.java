package harness;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * A second client in its own process (main.Oscar signed on from its own config directory), told
 * line by line on its input what its user does, and telling what its windows show.
 */
public class Peer {
    private final Process process;
    private final StringBuffer out= new StringBuffer();
    private final PrintWriter in;

    public Peer(File cfg) throws Exception {
        // Runs Peer.main with this JVM's class path, so Screen and Wait are there for the peer's
        // commands.
        process= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
            System.getProperty("java.class.path"), "harness.Peer", "-root", HostProcess.ROOT,
            "-config", cfg.getPath(), "-autologin", "-nosound").redirectErrorStream(true).start();
        HostProcess.collect(process, "peer| ", out);
        // Autoflush is on, so each command reaches the peer as soon as it is printed.
        in= new PrintWriter(process.getOutputStream(), true);
    }

    private String output() {
        synchronized (out) {return out.toString();}
    }

    /**
     * Has the peer's user do one thing and returns what the peer printed meanwhile. Commands:
     * show; press WINDOW LABEL; pressField WINDOW FIELD; type WINDOW FIELD TEXT; im NAME; info NAME
     * (WINDOW: a text the window shows, as for Screen.find).
     */
    public String tell(String... words) throws InterruptedException {
        // Only output printed after this point belongs to this command.
        final int from= output().length();
        in.println(String.join("\t", words));
        // Searching from from-1 lets the newline that ended the earlier output count as the one
        // before "done|".
        Wait.until("the peer did "+String.join(" ", words), () -> output().indexOf("\ndone|", from-1)>=0);
        String o= output();
        int end= o.indexOf("\ndone|", from-1);
        // end+6 is the first character after the 6 characters of "\ndone|"; "failed" there means
        // the command threw.
        if (o.startsWith("failed", end+6))
            throw new AssertionError("the peer failed: "+o.substring(end));
        // The returned text stops before the done line.
        return o.substring(from, end);
    }

    /** Waits until one of the peer's windows shows text. */
    public void waitFor(String text) throws InterruptedException {
        Wait.until("the peer shows "+text, () -> {
            // Each poll sends a fresh show command. An interrupted poll counts as not shown yet.
            try {return tell("show").contains(text);}
            catch (InterruptedException e) {return false;}
        });
    }

    public void stop() {
        process.destroy();
    }

    public static void main(String[] args) throws Exception {
        // Commands are read only after Oscar.main has returned.
        main.Oscar.main(args);
        BufferedReader r= new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line= r.readLine())!=null;) {
            // Words are split on tabs, so window texts and labels may hold spaces.
            final String[] w= line.split("\t");
            String result= "";
            try {
                if (w[0].equals("show")) {
                    for (Window x : Window.getWindows())
                        if (x.isShowing() && (x instanceof Frame || x instanceof Dialog))
                            System.out.println("["+Screen.text(x)+"]");
                } else if (w[0].equals("press"))
                    Screen.press(Screen.find(w[1]), w[2]);
                else if (w[0].equals("pressField"))
                    Screen.pressField(Screen.find(w[1]), w[2]);
                else if (w[0].equals("type"))
                    Screen.type(Screen.find(w[1]), w[2], w[3]);
                else if (w[0].equals("im")) // what the IM button does with name selected
                    EventQueue.invokeAndWait(() -> main.Oscar.mainTool.icbmAction(w[1]));
                else if (w[0].equals("info")) // what the Info button does with name selected
                    EventQueue.invokeAndWait(() -> main.Oscar.mainTool.locateAction(w[1]));
            } catch (Throwable e) {
                // Any failure, assertion errors included, is reported and the loop goes on. tell
                // then throws it on the test side.
                result= "failed "+e;
            }
            // The leading newline puts "done|" at the start of its own line, the marker tell
            // searches for.
            System.out.println("\ndone|"+result);
            System.out.flush();
        }
    }
}
