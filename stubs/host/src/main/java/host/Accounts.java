// Stand-in for the servers the client talks to: the accounts behind the authorizer and the admin
// service. The file holds one account a line, fields separated by tabs: screen name, password,
// e-mail, registration status (1-3) and, optionally, the user class flags (main.Nickname: 1 trial,
// 2 administrator, 8 pay, 16 free; 16 when left out); lines starting with # are comments. Admin
// changes are saved back to it.
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import main.Nickname;

class Accounts {
    // LoginCore's roasting table, with the same placeholder values
    private static int roaster[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    static class Account {
        String name;
        String password;
        String email;
        int status;
        int userClass = 0x10;

        // does the roasted password of a sign-on match ours (roasted as LoginCore.roast does)?
        boolean matches(byte[] roasted) {
            if (roasted == null || roasted.length != password.length()) return false;
            for (int i = 0; i < roasted.length; i++) {
                int c = i < 16 ? password.charAt(i) ^ roaster[i] : 0;
                if (roasted[i] != (byte)c) return false;
            }
            return true;
        }
    }

    private String file;
    Vector list = new Vector();

    Accounts(String file) throws IOException {
        this.file = file;
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            Account a = new Account();
            a.name = f[0];
            a.password = f[1];
            a.email = f[2];
            a.status = Integer.parseInt(f[3].trim());
            if (f.length > 4) a.userClass = Integer.parseInt(f[4].trim());
            list.addElement(a);
        }
        in.close();
    }

    Account find(String name) {
        String n = Nickname.normalize(name);
        for (int i = 0; i < list.size(); i++) {
            Account a = (Account)list.elementAt(i);
            if (Nickname.normalize(a.name).equals(n)) return a;
        }
        return null;
    }

    void save() throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(file));
        out.println("# Stand-in host accounts: screen name<TAB>password<TAB>e-mail<TAB>registration status (1-3)<TAB>user class");
        for (int i = 0; i < list.size(); i++) {
            Account a = (Account)list.elementAt(i);
            out.println(a.name + "\t" + a.password + "\t" + a.email + "\t" + a.status + "\t" + a.userClass);
        }
        out.close();
    }
}
