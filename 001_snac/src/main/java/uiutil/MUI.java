/*
 * Represents a run of styled text, or a tag such as a line break, with its font, colors, optional
 * link URL and layout metrics, linked to neighbouring runs through prev and next. Character
 * positions use -1 for "before the first character", and position p means "after character p".
 * muiBefore, muiAfter and muiBetween cut copies of a run at such positions, and split breaks a run
 * into word pieces that carry their trailing spaces and are linked to each other. Every instance,
 * including every copy, takes a new id from a static counter, and recalc keeps width, height and
 * descent in step with data and font.
 */
package uiutil;

import java.awt.Color;
import java.util.Vector;

class MUI implements Cloneable {
    /**
     * Sequence id from muiCount; duplicate and split assign fresh ids to copies.
     */
    public int muiID;
    public String data;
    public FontInfo f;
    public Color fgColor, bgColor;
    /**
     * A non-null URL makes htmlName wrap the text in an anchor.
     */
    public String url;
    /**
     * Tag runs keep data null; isBreak recognises the exact string "<BR>".
     */
    public String tag;
    public int height;
    public int width;
    public int descent;
    public boolean isHidden = false;
    public int lineNo;

    public int x;

    /**
     * Line metrics read here only by name().
     */
    public int lineTop;
    public int lineBottom;
    public int lineHeight;
    public int lineDescent;

    /**
     * Neighbours in a doubly linked chain, walked by startOfChain and endOfChain.
     */
    public MUI next;
    public MUI prev;

    /**
     * Counter shared by all instances and incremented for each new or copied run.
     */
    private static int muiCount = 0;

    public MUI startOfChain() {
	MUI head = this;
	while (head.prev != null)
	    head = head.prev;
	return head;
    }

    public MUI endOfChain() {
	MUI tail = this;
	while (tail.next != null)
	    tail = tail.next;
	return tail;
    }

    public final int posBefore() {
	return -1;
    }

    public final boolean posIsBefore(int x) {
	if (x == -1)
	    return true;
	else
	    return false;
    }

    /**
     * For "abc" this is 2; for null data it is 0, which posIsAfter also treats as after.
     */
    public final int posAfter() {
	return (data == null) ? 0 : length() - 1;
    }

    /**
     * For "abc" any position from 2 up counts as after.
     */
    public final boolean posIsAfter(int x) {
	if ((data == null && x == 0) || x >= length() - 1)
	    return true;
	else
	    return false;
    }

    /**
     * recalc runs at once, so f and its metrics must be set whenever s is non-null.
     */
    MUI(String s, FontInfo f, Color fg, Color bg) {
	muiID = muiCount++;
	data = s;
	url = null;
	tag = null;
	this.f = f;
	fgColor = fg;
	bgColor = bg;
	recalc();
    }

    MUI(String s, String url) {
	muiID = muiCount++;
	data = s;
	this.url = url;
	tag = null;
	// Link runs take their font and background from AolRtf, with a blue foreground.
	f = AolRtf.urlFont;
	fgColor = Color.blue;
	bgColor = AolRtf.defBG;
	recalc();
    }

    /**
     * A tag run has no text; recalc still gives it the default font height, so a break has a line
     * height.
     */
    MUI(String tag) {
	muiID = muiCount++;
	data = null;
	url = null;
	this.tag = tag;
	f = AolRtf.defFont;
	fgColor = AolRtf.defFG;
	bgColor = AolRtf.defBG;
	recalc();
    }

    /**
     * Only the space character counts; null data returns false and an empty string returns true.
     */
    public boolean isAllWS() {
	if (data == null)
	    return false;
	for (int i = 0; i < length(); i++) {
	    if (data.charAt(i) != ' ')
		return false;
	}
	return true;
    }

    public final boolean isBreak() {
	return ((tag != null) && tag.equals("<BR>"));
    }

    /**
     * Must be called again after data or f changes, as the cutting and split methods do.
     */
    public void recalc() {
	if (data == null) {
	    width = 0;
	    height = AolRtf.defFont.metrics.getHeight();
	    descent = AolRtf.defFont.descent;
	} else {
	    width = f.metrics.stringWidth(data);
	    height = f.metrics.getHeight();
	    descent = f.descent;
	}
    }

    public String name() {
	if (isBreak())
	    return muiID + " <BR>" + " " + lineTop + " " + lineBottom + " " + x;
	else
	    return muiID + " " + data + " " + url + " " + tag + " " + lineNo + " " + lineTop + " " + x + " " + f;
    }

    public String prettyName() {
	if (isBreak())
	    return "\n";
	else
	    return data;
    }

    /**
     * Also prints a debug line to standard output.
     */
    public String htmlName() {
	System.out.println("htmlName " + this + " " + url);

	if (isBreak())
	    return "<BR>";
	else if (url != null)
	    return "<A HREF=\"" + url + "\">" + data + "</A>";
	else
	    return data;
    }

    public String toString() {
	if (isBreak())
	    return name();
	else
	    return "'" + name() + "'";
    }

    public int length() {
	if (data == null)
	    return 0;
	else {
	    return data.length();
	}
    }

    /**
     * Object.clone copies fields shallowly, so the copy still points at this run's neighbours
     * until detached.
     */
    public MUI duplicate() {
	try {
	    MUI mui = (MUI) clone();
	    mui.muiID = muiCount++;
	    return mui;
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }

    public void flush() {
	detach();
	data = null;
	f = null;
	fgColor = null;
	bgColor = null;
	url = null;
	tag = null;
    }

    public void detach() {
	prev = null;
	next = null;
    }

    /**
     * Example "abcde": charPos 1 gives "cde", charPos -1 gives the whole text, and charPos 5 or
     * more gives null. A break always gives a detached copy.
     */
    public final MUI muiAfter(int charPos) {
	MUI newmui = duplicate();
	newmui.detach();
	if (isBreak() || posIsBefore(charPos))
	    return newmui;
	else if (charPos >= newmui.length())
	    return null;
	else {
	    newmui.data = newmui.data.substring(charPos + 1, length());
	    newmui.recalc();
	    return newmui;
	}
    }

    /**
     * Keeps the characters after firstCharPos through lastCharPos: "abcde" with 0 and 2 gives
     * "bc". Breaks are copied unchanged.
     */
    public MUI muiBetween(int firstCharPos, int lastCharPos) {
	MUI newmui = duplicate();
	newmui.detach();
	if (!isBreak()) {
	    newmui.data = newmui.data.substring(firstCharPos + 1, lastCharPos + 1);
	    newmui.recalc();
	}
	return newmui;
    }

    /**
     * Example "abcde" with charPos 1 gives "ab"; -1 or a break gives null.
     */
    public final MUI muiBefore(int charPos) {
	if (isBreak() || posIsBefore(charPos))
	    return null;
	else {
	    MUI newmui = duplicate();
	    newmui.data = newmui.data.substring(0, charPos + 1);
	    newmui.recalc();
	    newmui.detach();
	    return newmui;
	}
    }

    /**
     * The first loop checks for uniform text: if every character is a space, or none is, or data
     * is null, the result is null. Otherwise "  ab cd" splits into "  ", "ab " and "cd".
     */
    public Vector split() {
	int i;
	for (i = 0; i < length(); i++) {
	    char first = data.charAt(0);
	    char cur = data.charAt(i);
	    if ((first == ' ' && cur != ' ') || (first != ' ' && cur == ' '))
		break;
	}
	if (i == length())
	    return null;

	Vector mv = new Vector();

	int startWord = 0;
	int nextWord = 0;

	// Leading spaces become a piece of their own.
	while (nextWord < length() && data.charAt(nextWord) == ' ')
	    nextWord++;
	if (nextWord > startWord) {
	    MUI newmui = null;
	    try {
		newmui = (MUI) clone();
		newmui.muiID = muiCount++;
	    } catch (CloneNotSupportedException e) {
	    }
	    newmui.data = data.substring(startWord, nextWord);
	    newmui.recalc();
	    mv.addElement(newmui);
	}
	// Each later piece is a word followed by its trailing spaces.
	while (nextWord < length()) {
	    boolean inWhite = false;
	    startWord = nextWord;
	    while (nextWord < length()) {
		char c = data.charAt(nextWord);
		if (inWhite == false && c == ' ')
		    inWhite = true;
		else if (inWhite == true && c != ' ')
		    break;
		nextWord++;
	    }
	    if (nextWord > startWord) {
		MUI newmui = null;
		try {
		    newmui = (MUI) clone();
		    newmui.muiID = muiCount++;
		} catch (CloneNotSupportedException e) {
		}
		newmui.data = data.substring(startWord, nextWord);
		newmui.recalc();
		mv.addElement(newmui);
	    }
	}
	// Links the pieces in order; nulling the outer ends removes the clone's copied links to this
	// run's neighbours.
	for (i = 0; i < mv.size() - 1; i++) {
	    MUI m = (MUI) mv.elementAt(i);
	    MUI n = (MUI) mv.elementAt(i + 1);
	    m.next = n;
	    n.prev = m;
	}
	MUI m = (MUI) mv.firstElement();
	m.prev = null;
	m = (MUI) mv.lastElement();
	m.next = null;
	return mv;
    }
}
