/*
 * Writes two empty classes and a three-byte "old" file as each one's class, with Stale.class dated
 * 10 seconds before its source and Fresh.class 10 seconds after. It then runs JMake on the
 * directory. Stale.class must now start with the class-file magic number 0xCAFEBABE, meaning javac
 * rewrote it, while Fresh.class still reads "old".
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** JMake runs javac on each .java file whose .class is missing or older, and on no other. */
public class JMakeTest {

    @Test
    public void rebuildsTheStaleFileAndLeavesTheFreshOne() throws Exception {
        File dir= Files.createTempDirectory("jmake").toFile();
        File staleSrc= new File(dir, "Stale.java"), freshSrc= new File(dir, "Fresh.java");
        File stale= new File(dir, "Stale.class"), fresh= new File(dir, "Fresh.class");
        Files.write(staleSrc.toPath(), "class Stale { }\n".getBytes());
        Files.write(freshSrc.toPath(), "class Fresh { }\n".getBytes());
        Files.write(stale.toPath(), "old".getBytes());
        Files.write(fresh.toPath(), "old".getBytes());
        // A 10-second gap stays clear of coarse file-system timestamp precision.
        stale.setLastModified(staleSrc.lastModified() - 10000);
        fresh.setLastModified(freshSrc.lastModified() + 10000);

        JMake.main(new String[] {dir.getPath()});

        assertEquals(0xCAFEBABE, new java.io.DataInputStream(Files.newInputStream(stale.toPath())).readInt());
        assertEquals("old", new String(Files.readAllBytes(fresh.toPath())));
    }
}
