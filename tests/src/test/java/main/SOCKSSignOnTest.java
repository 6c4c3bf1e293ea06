package main;

import harness.HostProcess;
import harness.Screen;
import harness.Wait;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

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
        try (ServerSocket s= new ServerSocket(0)) {port= s.getLocalPort();}
        File aim= new File(cfg, "AIM.cfg");
        KeyBindings c= new KeyBindings(new FileReader(aim));
        c.setValue("Login.useProxy", "SOCKS");
        c.setValue("Login.SOCKS.host", "127.0.0.1");
        c.setValue("Login.SOCKS.port", String.valueOf(port));
        try (FileWriter w= new FileWriter(aim)) {c.write(w);}

        Oscar.main(new String[] {"-root", HostProcess.ROOT, "-config", cfg.getPath(), "-autologin"});
        Screen.press(Screen.find("Error Connection refused (SOCKS proxy 127.0.0.1:"+port), "OK");

        File log= new File(cfg, "danted.log"), conf= new File(cfg, "danted.conf");
        Files.write(conf.toPath(), ("logoutput: "+log+"\ninternal: 127.0.0.1 port = "+port
            +"\nexternal: 127.0.0.1\nclientmethod: none\nsocksmethod: none\nuser.privileged: root\n"
            +"user.unprivileged: nobody\nclient pass {\n    from: 127.0.0.0/8 to: 0.0.0.0/0\n}\n"
            +"socks pass {\n    from: 127.0.0.0/8 to: 127.0.0.0/8\n    command: connect\n"
            +"    log: error connect disconnect\n}\n").getBytes("UTF-8"));
        Process danted= new ProcessBuilder("/usr/sbin/danted", "-f", conf.getPath(), "-p",
            new File(cfg, "danted.pid").getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(danted::destroy));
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
    }
}
