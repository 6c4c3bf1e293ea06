/*
 * Holds the rule for one side of a component, parsed from one name=value token. parse sets type
 * and pos, rname or offset, and toString prints them along with value.
 */
package uiutil;

class SLCInfo {
    static final int UNKNOWN = 0;
    static final int ABSOLUTE = 1;
    static final int PERCENTAGE = 2;
    static final int RELATIVE = 3;
    static final int SIZE = 4;
    static final int SIDE = 5;
    static final int CENTER = 6;

    /**
     * One of the constants above. It stays UNKNOWN until parse or SLConstraint's defaults assign
     * it.
     */
    int type;

    // ABSOLUTE
    // PERCENTAGE
    int pos;

    // RELATIVE
    String rname;
    /**
     * Gap of 5 unless an offset token replaces it.
     */
    int offset = 5;

    // set by the main "layout" method not by parsing
    int value;

    void parse(String str) {

        // A token with no '=' is reported on stdout and changes no field.
        int index = str.indexOf((int) '=');
        if (index == -1) {
            System.out.println("No equal in " + str);
            return;
        }

        // Any token containing 'offset' sets only offset, from the text after '=', and keeps the
        // current type; for example, 'offset=3' gives offset 3.
        if (str.indexOf("offset") != -1) {
            // offset
            offset = Integer.parseInt(str.substring(index + 1));
        } else {

            str = str.substring(index + 1);
            if (str.equals("SIDE")) {
                type = SIDE;
            } else if (Character.isDigit(str.charAt(0))) {
                if (str.charAt(str.length() - 1) == '%') {
                    // Percentage
                    type = PERCENTAGE;
                    pos = Integer.parseInt(str.substring(0, str.length() - 1));
                } else {
                    // Absolute
                    type = ABSOLUTE;
                    pos = Integer.parseInt(str);
                }
            } else {
                // relative
                type = RELATIVE;
                // Any other value, such as 'title', is stored as-is in rname.
                rname = str;
            }
        }

    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[ ");
        // UNKNOWN and CENTER add no type text, only offset and value.
        switch (type) {
            case ABSOLUTE:
                buf.append("ABSOLUTE ");
                buf.append("pos=" + pos + " ");
                break;

            case PERCENTAGE:
                buf.append("PERCENTAGE ");
                buf.append("pos=" + pos + "% ");
                break;

            case RELATIVE:
                buf.append("RELATIVE ");
                buf.append("rname=" + rname + " ");
                break;

            case SIZE:
                buf.append("SIZE ");
                break;

            case SIDE:
                buf.append("SIDE ");
                break;

        }

        buf.append("offset=" + offset + "   " + "value=" + value + " ]");
        return buf.toString();
    }

}
