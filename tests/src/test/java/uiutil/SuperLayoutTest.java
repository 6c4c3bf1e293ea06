package uiutil;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

/** SuperLayout places each component from its line of constraint text. */
public class SuperLayoutTest {

    static Canvas box(Panel p, String name, int w, int h) {
        Canvas c= new Canvas();
        c.setPreferredSize(new Dimension(w, h));
        p.add(name, c);
        return c;
    }

    @Test
    public void sidesFollowTheirTypes() {
        SuperLayout lm= new SuperLayout();
        Panel p= new Panel(lm);
        Canvas a= box(p, "A", 40, 20), b= box(p, "B", 30, 20), c= box(p, "C", 30, 20);
        lm.setInput(new BufferedReader(new StringReader(
            "A north=SIDE west=SIDE\n"                    // side: 5 in from the edges, size from A
            + "B north=A west=50% east=SIDE\n"            // relative to A's south, half the width, to the east edge
            + "C north=40 west=A westoffset=10\n")));     // absolute, and 10 right of A's east
        p.setSize(200, 100);
        // Called directly because the panel is never shown.
        p.doLayout();
        assertEquals(new Rectangle(5, 5, 40, 20), a.getBounds());
        // north=A puts B at y = 25 (A's bottom) + 5 = 30. West 50% of 200 gives x = 100, and
        // east=SIDE ends 5 from the edge, so width = 200-5-100 = 95.
        assertEquals(new Rectangle(100, 30, 95, 20), b.getBounds());
        // x = A's east 45 + westoffset 10 = 55, and y = 40 as given.
        assertEquals(new Rectangle(55, 40, 30, 20), c.getBounds());
    }
}
