/*
 * Parses a whitespace-separated constraint string for one named component into four SLCInfo sides
 * and optional foreground and background colors. The first token is the name. Later tokens go by
 * prefix to the matching side, and an offset token goes to every side. After parsing, each axis
 * gets defaults so both of its sides have a type. getInfo and getOpInfo map a side index to that
 * side and to its opposite.
 */
package uiutil;

import java.awt.Color;
import java.util.StringTokenizer;

class SLConstraint {
    String name;

    SLCInfo north = new SLCInfo();
    SLCInfo west = new SLCInfo();
    SLCInfo east = new SLCInfo();
    SLCInfo south = new SLCInfo();

    Color fgColor;
    Color bgColor;

    /**
     * Opposite of getInfo: 0 (west) gives east, 1 (north) gives south, 2 (east) gives west and 3
     * (south) gives north. Any other index gives null.
     */
    SLCInfo getOpInfo(int side) {
        switch (side) {
            case 0:
                return east;
            case 1:
                return south;
            case 2:
                return west;
            case 3:
                return north;
        }
        return null;
    }

    SLCInfo getInfo(int side) {
        switch (side) {
            case 0:
                return west;
            case 1:
                return north;
            case 2:
                return east;
            case 3:
                return south;
        }
        return null;
    }

    SLConstraint(String str) {
        StringTokenizer st = new StringTokenizer(str, " \t\n\r", false);

        while (st.hasMoreTokens()) {

            str = st.nextToken();

            // The first token names the component; for example, 'label north=10 west=5%' is named
            // 'label'.
            if (name == null) {
                name = str;
            } else {
                // Tokens with no known prefix are skipped.
                if (str.startsWith("north")) {
                    north.parse(str);
                } else if (str.startsWith("south")) {
                    south.parse(str);
                } else if (str.startsWith("east")) {
                    east.parse(str);
                } else if (str.startsWith("west")) {
                    west.parse(str);
                } else if (str.startsWith("fgColor")) {
                    // substring(8) drops the seven-letter prefix and the one character after it,
                    // such as '='.
                    fgColor = IUtil.getColorFromString(str.substring(8));
                } else if (str.startsWith("bgColor")) {
                    bgColor = IUtil.getColorFromString(str.substring(8));
                } else if (str.startsWith("offset")) {
                    // Same offset for all sides
                    north.parse(str);
                    south.parse(str);
                    east.parse(str);
                    west.parse(str);
                }
            }
        }

        // Vertical
        if (north.type == SLCInfo.UNKNOWN && south.type == SLCInfo.UNKNOWN) {
            north.type = SLCInfo.ABSOLUTE;
            south.type = SLCInfo.SIZE;
        } else if (north.type == SLCInfo.UNKNOWN) {
            north.type = SLCInfo.SIZE;
        } else if (south.type == SLCInfo.UNKNOWN) {
            south.type = SLCInfo.SIZE;
        }

        // Horizontal
        if (west.type == SLCInfo.UNKNOWN && east.type == SLCInfo.UNKNOWN) {
            west.type = SLCInfo.ABSOLUTE;
            east.type = SLCInfo.SIZE;
        } else if (west.type == SLCInfo.UNKNOWN) {
            west.type = SLCInfo.SIZE;
        } else if (east.type == SLCInfo.UNKNOWN) {
            east.type = SLCInfo.SIZE;
        }
    }

    /**
     * Lists the sides in getInfo index order, each through SLCInfo.toString.
     */
    public String toString() {
        return name + ":" +
                " West " +
                west +
                " North " +
                north +
                " East " +
                east +
                " South " +
                south;
    }
}
