/*
 * Starts the test host, writes a client config that routes sign-on through a SOCKS proxy on a free
 * local port, and runs Oscar.main in this JVM. With nothing listening there the client shows a
 * connection-refused error; the test then starts danted on that same port, retries sign-on from
 * the login window, and waits both for the host to report alice online and for danted's log to
 * show a connect to the host's port. Last it opens the Login preferences, reads the proxy tab's
 * fields and unticks the proxy box.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import component.FolderInfo;
import component.Folders;
import component.Tool;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import uiutil.ACheckbox;

import util.KeyBindings;

/**
 * Sign-on with Login.useProxy SOCKS through Debian's SOCKS server (danted, started here on a free
 * port): first while the server is down, then once it is up.
 */
public class SOCKSSignOnTest {
    @Test
    public void proxyDownFailsThenSignOnGoesThroughDanted() throws Exception {
        HostProcess host= new HostProcess();
        File cfg= host.config("alice", "alicepw");
        int port;
        // Opening and closing a ServerSocket on port 0 borrows a free port number, which stays
        // unused until danted takes it later.
        try (ServerSocket s= new ServerSocket(0)) {port= s.getLocalPort();}
        File aim= new File(cfg, "AIM.cfg");
        KeyBindings c= new KeyBindings(new FileReader(aim));
        c.setValue("Login.useProxy", "SOCKS");
        c.setValue("Login.SOCKS.host", "127.0.0.1");
        c.setValue("Login.SOCKS.port", String.valueOf(port));
        // AIM.cfg is rewritten before Oscar.main runs, so the client reads the proxy settings at
        // start.
        try (FileWriter w= new FileWriter(aim)) {c.write(w);}

        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin"});
        Screen.press(Screen.find("Error Connection refused (SOCKS proxy 127.0.0.1:"+port), "OK");

        File log= new File(cfg, "danted.log"), conf= new File(cfg, "danted.conf");
        Files.write(conf.toPath(), ("logoutput: "+log+"\ninternal: 127.0.0.1 port = "+port
            +"\nexternal: 127.0.0.1\nclientmethod: none\nsocksmethod: none\nuser.privileged: root\n"
            +"user.unprivileged: nobody\nclient pass {\n    from: 127.0.0.0/8 to: 0.0.0.0/0\n}\n"
            +"socks pass {\n    from: 127.0.0.0/8 to: 127.0.0.0/8\n    command: connect\n"
            +"    log: error connect disconnect\n}\n").getBytes("UTF-8"));
        // inheritIO puts danted's own output on this test's console; the shutdown hook stops it
        // when this JVM exits.
        Process danted= new ProcessBuilder("/usr/sbin/danted", "-f", conf.getPath(), "-p",
            new File(cfg, "danted.pid").getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(danted::destroy));
        // A connect succeeds only once danted is listening on the port, so sign-on is retried only
        // after the proxy is up.
        Wait.until("danted listens", () -> {
            try (Socket s= new Socket("127.0.0.1", port)) {return true;} catch (Exception e) {return false;}
        });

        ((LoginUI)Screen.find("Screen Name:")).startLogin();
        host.waitFor("alice online");
        String through= "tcp/connect [: 127.0.0.1.";
        Wait.until("danted logs the connection to the host", () -> {
            try {
                String l= new String(Files.readAllBytes(log.toPath()), "UTF-8");
                return l.contains(through) && l.contains(" 127.0.0.1."+host.port+"\n");
            } catch (Exception e) {return false;}
        });

        // Preferences ▸ Login ▸ Proxy: the chosen proxy's tab (the fourth) shows its host and port;
        // unticking the box hides it
        Oscar.setup((Tool)Oscar.tools.get("Login"), 2);
        Window setup= Screen.find("Use a proxy to connect");
        Folders folders= Screen.find(setup, Folders.class, null);
        Wait.until("the tabs are drawn", () -> {
            try {return Screen.field(folders, "offscreen")!=null;} catch (Exception e) {return false;}
        });
        // x = 3+80*3+40 = 283, at y 10, targets the fourth tab, the one whose folder (index 3) is
        // read next.
        Screen.press(folders, 3+80*3+40, 10, 1, 1);
        FolderInfo socks= ((FolderInfo[])Screen.field(folders, "folders"))[3];
        Component sheet= socks.getPropertySheet();
        Wait.until("the SOCKS sheet shows", sheet::isShowing);
        assertEquals("127.0.0.1", ((TextField)Screen.field(sheet, "hostField")).getText());
        assertEquals(String.valueOf(port), ((TextField)Screen.field(sheet, "portField")).getText());
        // The click lands at 5, 5 on the checkbox; afterwards the SOCKS folder must report itself
        // disabled.
        Screen.press(Screen.find(setup, ACheckbox.class, "Use a proxy to connect"), 5, 5, 1, 1);
        assertFalse(socks.isEnabled());
    }
}
