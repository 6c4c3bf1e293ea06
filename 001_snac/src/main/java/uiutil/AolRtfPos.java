package uiutil;

/**
 * A caret position: pixel x and y, the line (mui), char index c, and insertPos, the x value kept
 * for moving up and down.
 */
class AolRtfPos {
    int x, y; // position of insertion point (top left of cursor)
    MUI mui;
    int c;
    int insertPos;

    /**
     * Copies field by field; mui is shared between the two positions, not copied.
     */
    public void copy(AolRtfPos pos) {
        x = pos.x;
        y = pos.y;
        mui = pos.mui;
        c = pos.c;
        insertPos = pos.insertPos;
    }

    public String toString() {
        return new StringBuffer("AolRtfPos ").append(x).append(" ").append(y).append(" ").append(mui).append(" ")
                .append(c).append(" ").append(insertPos).toString();
    }

    // compare two positions
    // return -1 for less, 0 for a match, +1 for greater

    public final int compareTo(AolRtfPos pos) {
        try {
            if (pos.insertPos == insertPos && pos.mui.lineNo == mui.lineNo)
                return 0;

            if (pos.mui.lineNo >= mui.lineNo && (pos.mui.lineNo != mui.lineNo || pos.insertPos >= insertPos))
                return -1;

            return 1;
        } catch (Exception e) {
            System.out.println(new StringBuffer("AolPos::compareTo(").append(this).append(",").append(pos)
                    .append(") got exception ").append(e).toString());

            e.printStackTrace(System.out);
        }

        return 1;
    }

    // given an mui and char number, figure out the x,y position for
    // insertion cursor. Also updates the insertPos field to
    // reflect this position, so we can up-arrow or down-arrow from here.
    //
    // NB: c has character that follows (not precedes) insertion point,
    // such that a cursor is imagined to be at the far left when c is -1.
    //
    // e.g., "Hello there"
    //        -1          10 <-- c values, not chars!!!

    public final void update() {
        y = mui.lineTop; // easy for y
        // Example: data "Hello" with c = 1 measures "He", so x lies to the right of 'e'.
        if (c != -1 && mui.data != null && !mui.data.equals("")) {
            String str = mui.data.substring(0, c + 1); // +1 because context is to right
            x = mui.x + mui.f.metrics.stringWidth(str);
        } else
            x = mui.x;

        insertPos = x; // keep track of the x-insertion point
    }
}
