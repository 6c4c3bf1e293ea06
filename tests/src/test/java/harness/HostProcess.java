package harness;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import util.JUtil;
import util.KeyBindings;

/**
 * The stand-in host from stubs/ started as its own process on a free local port, with a copy of
 * its accounts file, and client config directories pointing at it.
 */
public class HostProcess {
    public static final String ROOT= System.getProperty("root.dir");
    public final File accounts;
    public int port;
    private final Process process;
    private final StringBuffer out= new StringBuffer();

    /** @param settings lines of the host's settings file, or none */
    public HostProcess(String... settings) throws Exception {
        File dir= Files.createTempDirectory("host").toFile();
        accounts= new File(dir, "accounts.txt");
        Files.copy(new File(ROOT, "host/accounts.txt").toPath(), accounts.toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        File set= new File(dir, "settings.properties");
        Files.write(set.toPath(), String.join("\n", settings).getBytes("UTF-8"));
        process= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
            ROOT+"/lib/*", "host.Host", "-port", "0", "-accounts", accounts.getPath(),
            "-settings", set.getPath()).redirectErrorStream(true).start();
        final BufferedReader r= new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread t= new Thread() {
            public void run() {
                try {
                    for (String line; (line= r.readLine())!=null;) {
                        System.out.println("host| "+line);
                        synchronized (out) {out.append(line).append('\n');}
                    }
                } catch (IOException e) {}
            }
        };
        t.setDaemon(true);
        t.start();
        waitFor("port ");
        String o= output();
        port= Integer.parseInt(o.substring(o.indexOf("port ")+5).trim().split("\\s")[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    public String output() {
        synchronized (out) {return out.toString();}
    }

    /** Waits up to 30 s for the host to print text. */
    public void waitFor(String text) throws InterruptedException {
        Wait.until("host printed "+text, () -> output().contains(text));
    }

    /** A new client config directory with AIM.cfg pointing at this host, name and password saved. */
    public File config(String name, String password) throws IOException {
        File dir= Files.createTempDirectory("cfg").toFile();
        KeyBindings c= new KeyBindings();
        c.setValue("Login.authorizer.hostname", "127.0.0.1");
        c.setValue("Login.authorizer.port", String.valueOf(port));
        if (name!=null)
            c.setValue("Login.nickname", name);
        if (password!=null)
            JUtil.putPassword(c, password, "Login.password");
        FileWriter w= new FileWriter(new File(dir, "AIM.cfg"));
        c.write(w);
        w.close();
        return dir;
    }

    public void stop() {
        process.destroy();
    }
}
