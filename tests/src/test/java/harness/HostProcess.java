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
    /**
     * The root.dir system property has to be set when the tests run; accounts, lib and stubs are
     * found under it.
     */
    public static final String ROOT= System.getProperty("root.dir");
    public final File accounts;
    public int port;
    private final Process process;
    private final StringBuffer out= new StringBuffer();

    /** @param settings lines of the host's settings file, or none */
    public HostProcess(String... settings) throws Exception {
        // Each host gets a fresh directory holding its own copy of the accounts file. Whatever one
        // host does to that file stays with that host.
        File dir= Files.createTempDirectory("host").toFile();
        accounts= new File(dir, "accounts.txt");
        Files.copy(new File(ROOT, "host/accounts.txt").toPath(), accounts.toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        File set= new File(dir, "settings.properties");
        // With no settings the file is empty.
        Files.write(set.toPath(), String.join("\n", settings).getBytes("UTF-8"));
        // Port 0 lets the host pick a free port. It prints the port, which is parsed below.
        process= new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
            ROOT+"/lib/*", "host.Host", "-port", "0", "-accounts", accounts.getPath(),
            "-settings", set.getPath()).redirectErrorStream(true).start();
        // The output has to be collected before waitFor, because waitFor polls the collected text.
        collect(process, "host| ", out);
        waitFor("port ");
        String o= output();
        // Takes the first word after the first "port ". For example, "port 50123 ready" gives
        // 50123.
        port= Integer.parseInt(o.substring(o.indexOf("port ")+5).trim().split("\\s")[0]);
    }

    /** Copies what p prints into out, and onto this output behind prefix; p ends with this JVM. */
    static void collect(Process p, String prefix, StringBuffer out) {
        final BufferedReader r= new BufferedReader(new InputStreamReader(p.getInputStream()));
        // A daemon thread, so it never keeps the JVM alive. It ends when the stream closes or
        // fails.
        Thread t= new Thread() {
            public void run() {
                try {
                    for (String line; (line= r.readLine())!=null;) {
                        System.out.println(prefix+line);
                        // Uses the same lock as output(), so readers never see a half-appended
                        // line.
                        synchronized (out) {out.append(line).append('\n');}
                    }
                } catch (IOException e) {}
            }
        };
        t.setDaemon(true);
        t.start();
        // The child process is killed when the test JVM exits, even if stop is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
    }

    public String output() {
        synchronized (out) {return out.toString();}
    }

    /** Waits up to 30 s for the host to print text. */
    public void waitFor(String text) throws InterruptedException {
        Wait.until("host printed "+text, () -> output().contains(text));
    }

    /**
     * A new client config directory with AIM.cfg pointing at this host, name and password saved,
     * and a Browser that records each URL it is given in urls.txt.
     */
    public File config(String name, String password) throws IOException {
        File dir= Files.createTempDirectory("cfg").toFile();
        File browser= new File(dir, "browser.sh");
        // Each call of the script appends its first argument as one line of urls.txt.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> "+new File(dir, "urls.txt")+"\n").getBytes("UTF-8"));
        browser.setExecutable(true);
        KeyBindings c= new KeyBindings();
        c.setValue("Browser", browser.getPath());
        c.setValue("Login.authorizer.hostname", "127.0.0.1");
        c.setValue("Login.authorizer.port", String.valueOf(port));
        // A null name or password leaves that key out of the config.
        if (name!=null)
            c.setValue("Login.nickname", name);
        if (password!=null)
            JUtil.putPassword(c, password, "Login.password");
        FileWriter w= new FileWriter(new File(dir, "AIM.cfg"));
        c.write(w);
        w.close();
        return dir;
    }

    /** Waits until the Browser of the config directory cfg was given a URL holding url. */
    public static void browsed(File cfg, String url) throws InterruptedException {
        Wait.until("the browser opened "+url, () -> {
            // A missing urls.txt means no URL has been given yet, and polling goes on.
            try {return new String(Files.readAllBytes(new File(cfg, "urls.txt").toPath()), "UTF-8").contains(url);}
            catch (IOException e) {return false;}
        });
    }

    public void stop() {
        process.destroy();
    }
}
