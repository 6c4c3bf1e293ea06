package uiutil;

import component.DataChoiceUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.Scrollbar;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import util.JUtil;
import util.Log;
import util.Timer;
import util.TimerListener;

public class AolRtf extends Panel implements TimerListener, ClipboardOwner, ChoiceListener, FocusListener, KeyListener,
		MouseListener, MouseMotionListener, ActionListener, AdjustmentListener {

	private static final String MODULE = "AolRtf";
	private static boolean initFonts = true;
	private static String defFamily = "helvetica";
	private static int defPtSize = 12;
	private static Hashtable fontCache = null;
	public static FontInfo urlFont = null;
	public static FontInfo defFont = null;
	public static Color defFG = Color.black;
	public static Color defBG = Color.white;
	public static int blinkTime = 1000;
	public static long DBL_CLICK_TIME = 300L;
	public static int EDIT_URL = 1;

	private Color windowColor = Color.white;
	private String name;
	private MUI muiStart;
	private MUI muiEnd;
	private Scrollbar sb;
	private Image offScreenBM;
	private int offScreenWidth;
	private int offScreenHeight;
	private int totalHeight;
	private int totalWidth;
	private AolRtfPos selStart;
	private AolRtfPos selEnd;
	private Color selColor = Color.red;
	private boolean editable = false;
	private long lastMouseDownTime;
	private boolean inDoubleClick = false;
	private AolRtfPos mouseDownPos;
	private boolean entireSelectionUnderlined;
	private boolean entireSelectionItalic;
	private boolean entireSelectionBold;
	private AolRtfListener listener;
	private int sendKey = -1;
	private int sendKeyModifiers;
	private MUI scrollToMUI;
	Clipboard clipboard = getToolkit().getSystemClipboard();

	private static boolean debugRedraw = true;
	private static boolean debugScroll = true;
	private static boolean debugEvents = true;
	private static boolean debugDisplay = true;

	private static void dbg(boolean on, String s) {
		if (on)
			Log.log("AolRtf", Log.DB0, s);
	}

	private boolean verboseRedraw = false;
	private PopupMenu editMenu;
	private MenuItem[] editItems = new MenuItem[10];

	static int moveNone;

	public void destroy() {
		name = null;
		MUI next;
		for (MUI m = muiStart; m != null; m = next) {
			next = m.next;
			m.flush();
		}
		muiStart = null;
		muiEnd = null;
		sb = null;
		offScreenBM = null;
		selStart = null;
		selEnd = null;
		selColor = null;
		mouseDownPos = null;
		listener = null;
	}

	public static void setDefaultColor(Color fg, Color bg) {
		defFG = fg;
		defBG = bg;
	}

	public static void setDefaultFont(String family, int ptSize) {
		defFamily = family;
		defPtSize = ptSize;
		initFonts = true;
	}

	private void initFonts() {
		if (initFonts) {
			fontCache = new Hashtable();
			urlFont = getFontInfoByPt(defFamily, FontInfo.UNDERLINE, defPtSize);
			defFont = getFontInfoByPt(defFamily, FontInfo.PLAIN, defPtSize);
		}
		initFonts = false;
	}

	public AolRtf(String name, AolRtfListener listener, Scrollbar sb, boolean editable, int sendKey,
			int sendKeyModifiers) {
		initFonts();
		this.name = name;
		this.sb = sb;
		if (sb != null)
			sb.addAdjustmentListener(this);
		this.editable = editable;
		this.listener = listener;
		this.sendKey = sendKey;
		this.sendKeyModifiers = sendKeyModifiers;
		appendMUI(new MUI("", defFont, defFG, defBG)); // empty MUI
		assignLines(0, muiStart, true);
		assignXY(muiStart, true);
		selStart = getPos(0, 0);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// popup menu, indexed by the edit command constants
		editMenu = new PopupMenu();
		editMenu.add(editItems[HYPERLINK] = new MenuItem("Insert Hyperlink"));
		editMenu.addSeparator();
		editMenu.add(editItems[CUT] = new MenuItem("Cut"));
		editMenu.add(editItems[COPY] = new MenuItem("Copy"));
		editMenu.add(editItems[PASTE] = new MenuItem("Paste"));
		editMenu.add(editItems[DELETE] = new MenuItem("Delete"));
		editMenu.add(editItems[SELECTALL] = new MenuItem("Select All"));
		editMenu.addSeparator();
		editMenu.add(editItems[SAVE] = new MenuItem("Save"));
		editMenu.add(editItems[APPEND] = new MenuItem("Append"));
		editMenu.add(editItems[PRINT] = new MenuItem("Print"));
		add(editMenu);
		for (int i = 0; i < editItems.length; i++) {
			if (editItems[i] != null)
				editItems[i].addActionListener(this);
		}
		requestFocus();
	}

	private synchronized void appendMUI(MUI m) {
		insertMUI(m, null);
	}

	// inserts the chain containing addMUI before afterMUI, or at the end if afterMUI is null
	private synchronized void insertMUI(MUI addMUI, MUI afterMUI) {
		if (addMUI == null)
			return;

		MUI first = addMUI.startOfChain();
		MUI last = addMUI.endOfChain();

		if (muiStart == afterMUI)
			muiStart = first;

		if (afterMUI == null) {
			MUI tail = muiEnd;
			muiEnd = last;
			if (tail != null) {
				tail.next = first;
				first.prev = tail;
			}
		} else {
			if (afterMUI.prev != null)
				afterMUI.prev.next = first;
			first.prev = afterMUI.prev;
			last.next = afterMUI;
			afterMUI.prev = last;
		}
	}

	private synchronized void removeMUI(MUI m) {
		if (muiStart == m) muiStart = m.next;
		if (muiEnd == m) muiEnd = m.prev;
		if (m.next != null) m.next.prev = m.prev;
		if (m.prev != null) m.prev.next = m.next;
	}

	public String getText() {
		AolRtfPos start = new AolRtfPos();
		start.mui = muiStart;
		start.c = start.mui.posBefore();
		AolRtfPos end = new AolRtfPos();
		end.mui = muiEnd;
		end.c = end.mui.posAfter();
		return getText(start, end);
	}

	private synchronized String getText(AolRtfPos start, AolRtfPos end) {
		String s = "";
		if (start.mui == end.mui) {
			MUI m = start.mui.muiBetween(start.c, end.c);
			return s + m.prettyName();
		}
		MUI head = start.mui.muiAfter(start.c);
		if (head != null)
			s = s + head.prettyName();
		for (MUI m = start.mui.next; m != end.mui; m = m.next)
			s = s + m.prettyName();
		MUI tail = end.mui.muiBefore(end.c);
		if (tail != null)
			s = s + tail.prettyName();
		return s;
	}

	public String getTextAsHTML() {
		AolRtfPos start = new AolRtfPos();
		start.mui = muiStart;
		start.c = start.mui.posBefore();
		AolRtfPos end = new AolRtfPos();
		end.mui = muiEnd;
		end.c = end.mui.posAfter();
		return getTextAsHTML(start, end);
	}

	private synchronized String getTextAsHTML(AolRtfPos start, AolRtfPos end) {
		Stack styleStack = new Stack();
		String s = "<HTML>";
		MUI last = null;
		if (start.mui != end.mui) {
			MUI head = start.mui.muiAfter(start.c);
			if (head != null) {
				s = htmlizeMUI(s, head, last, styleStack);
				last = start.mui;
			}
			for (MUI m = start.mui.next; m != end.mui; m = m.next) {
				s = htmlizeMUI(s, m, last, styleStack);
				last = m;
			}
			MUI tail = end.mui.muiBefore(end.c);
			if (tail != null) {
				s = htmlizeMUI(s, tail, last, styleStack);
				last = tail;
			}
		} else {
			s = htmlizeMUI(s, start.mui.muiBetween(start.c, end.c), last, styleStack);
			last = start.mui;
		}
		if (last != null && !last.isBreak() && last.url == null)
			s = turnOffCurrentHTMLStyles(s, styleStack) + "</FONT>";
		return s + "</HTML>";
	}

	// emits the tags needed to switch from the style of prev to the style of m, then m itself
	private synchronized String htmlizeMUI(String s, MUI m, MUI prev, Stack styleStack) {
		if (prev != null && prev.f.name.equals(m.f.name) && prev.f.size == m.f.size && prev.fgColor == m.fgColor
				&& prev.bgColor == m.bgColor) {
			if (prev.f.style != m.f.style) {
				if (prev != null && !prev.isBreak() && prev.url == null)
					s = turnOffCurrentHTMLStyles(s, styleStack);
				if (!m.isBreak() && m.url == null)
					s = turnOnNewHTMLStyles(s, m.f.style, styleStack);
			}
		} else {
			if (prev != null && !prev.isBreak() && prev.url == null)
				s = turnOffCurrentHTMLStyles(s, styleStack) + "</FONT>";
			if (m.url == null)
				s = turnOnNewHTMLStyles(s + "<FONT COLOR=\"#" + HTMLColor(m.fgColor.getRGB()) + "\" BACK=\"#"
						+ HTMLColor(m.bgColor.getRGB()) + "\" SIZE=" + getHtmlSize(m.f.size) + ">", m.f.style,
						styleStack);
		}
		return s + m.htmlName();
	}

	private synchronized String turnOffCurrentHTMLStyles(String s, Stack styleStack) {
		while (!styleStack.empty())
			s = s + (String) styleStack.pop();
		return s;
	}

	private synchronized String turnOnNewHTMLStyles(String s, int style, Stack styleStack) {
		String open = "";
		String close = "";
		if ((style & FontInfo.BOLD) != 0) {
			open = open + "<B>";
			close = close + "</B>";
		}
		if ((style & FontInfo.ITALIC) != 0) {
			open = open + "<I>";
			close = close + "</I>";
		}
		if ((style & FontInfo.UNDERLINE) != 0) {
			open = open + "<U>";
			close = close + "</U>";
		}
		String result = s + open;
		styleStack.push(close);
		return result;
	}

	public void setText(String s) {
		muiStart = null;
		muiEnd = null;
		appendText(s);
	}

	public void appendText(String s) {
		appendMUI(new MUI(s, defFont, defFG, defBG));
		selStart.mui = muiEnd;
		selStart.c = selStart.mui.posAfter();
		selEnd = null;
		scrollTo(selStart.mui);
		repaint();
	}

	private synchronized MUI concatMUI(MUI prev, MUI next) {
		if (prev != null) {
			prev.next = next;
			next.prev = prev;
		}
		return next;
	}

	public void setHTML(String html) {
		muiStart=null;
		muiEnd=null;
		appendHTML(html);
	}

	public void appendHTML(String htmlText) {
		Log.log("AolRtf", Log.DB0, name + " in appendHTML '" + htmlText + "'");
		MUI newML = HTMLToMUI(htmlText);
		if (newML==null && muiStart==null && muiEnd==null) newML = new MUI("", defFont, defFG, defBG);
		appendMUI(newML);
		selStart.mui = muiEnd;
		selStart.c = selStart.mui.posAfter();
		selEnd = null;
		scrollTo(selStart.mui);
		repaint();
	}

	private synchronized MUI HTMLToMUI(String html) {
		AolRtfTokenizer t = new AolRtfTokenizer(html);

		String wordBuf = "";
		FontInfo lastF = defFont;
		Color lastFG = defFG;
		Color lastBG = defBG;
		String loc = null;
		Stack popResetStack = new Stack();

		boolean isNotEof;

		MUI m = null;
		while (true) {
			isNotEof = t.nextToken();
			if (t.whiteSpace != null)
				wordBuf = wordBuf + t.whiteSpace;

			if (t.word != null) {
				wordBuf = wordBuf + t.word;
			} else if (t.html != null) {
				// tags that are ignored
				if (t.html.key.equals("HTML") || t.html.key.equals("/HTML")
						|| t.html.key.equals("PRE") || t.html.key.equals("/PRE")
						|| t.html.key.equals("S") || t.html.key.equals("/S")
						|| t.html.key.equals("SUB") || t.html.key.equals("/SUB")
						|| t.html.key.equals("SUP") || t.html.key.equals("/SUP")
						|| t.html.key.equals("P") || t.html.key.equals("/P")
						|| t.html.key.equals("EMBED") || t.html.key.equals("/EMBED")
						|| t.html.key.equals("BINARY") || t.html.key.equals("/BINARY")
						|| t.html.key.equals("DATA") || t.html.key.equals("/DATA")) {
					continue;
				}

				if (wordBuf.length() > 0) {
					if (loc != null) {
						m = concatMUI(m, new MUI(wordBuf, loc));
						loc = null;
					} else
						m = concatMUI(m, new MUI(wordBuf, lastF, lastFG, lastBG));
					wordBuf = "";
				}

				if (t.html.key.equals("BIG")) {
					int ptToSize = getHtmlSize(lastF.size);
					if (ptToSize < 7)
						ptToSize++;
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByIndex(lastF.name, lastF.style, ptToSize);
				} else if (t.html.key.equals("SMALL")) {
					int ptToSize = getHtmlSize(lastF.size);
					if (ptToSize > 1)
						ptToSize--;
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByIndex(lastF.name, lastF.style, ptToSize);
				} else if (t.html.key.equals("/BIG") || t.html.key.equals("/SMALL")) {
					MUI popRest = popResetStack.empty() ? new MUI("", lastF, lastFG, lastBG) : (MUI) popResetStack.pop();
					lastF = popRest.f;
					lastFG = popRest.fgColor;
					lastBG = popRest.bgColor;
				} else if (t.html.key.equals("H1")) {
					m = concatMUI(m, new MUI("<BR>"));
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByIndex(defFont.name, FontInfo.BOLD, 6);
				} else if (t.html.key.equals("H2")) {
					m = concatMUI(m, new MUI("<BR>"));
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByIndex(defFont.name, FontInfo.BOLD, 5);
				} else if (t.html.key.equals("H3")) {
					m = concatMUI(m, new MUI("<BR>"));
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByIndex(defFont.name, FontInfo.BOLD, 4);
				} else if (t.html.key.equals("/H1") || t.html.key.equals("/H2") || t.html.key.equals("/H3")) {
					m = concatMUI(m, new MUI("<BR>"));
					MUI popRest = popResetStack.empty() ? new MUI("", lastF, lastFG, lastBG) : (MUI) popResetStack.pop();
					lastF = popRest.f;
					lastFG = popRest.fgColor;
					lastBG = popRest.bgColor;
				} else if (t.html.key.equals("FONT")) {

					String fontColor = t.html.getValue("color");
					String fontBack = t.html.getValue("back");
					String fontSize = t.html.getValue("size");
					String fontPtSize = t.html.getValue("ptSize");

					int size =0;
					int ptSize=0;
					boolean sizeSpecified = false;
					boolean ptSizeSpecified = false;

					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					try {
						if (fontColor != null) lastFG = parseHTMLColor(fontColor);
						if (fontBack != null) lastBG = parseHTMLColor(fontBack);
						if (fontSize != null){ sizeSpecified = true; size = parseInt(fontSize); }
						if (fontPtSize != null){ ptSizeSpecified = true; ptSize = parseInt(fontPtSize); }
					} catch (NumberFormatException e) {
						ErrorMgr.diag("ParseHtml","can't parse " + t.html);
						continue;
					}
					if (sizeSpecified == true) lastF = getFontInfoByIndex(lastF.name, FontInfo.PLAIN, size);
					else if (ptSizeSpecified == true) lastF = getFontInfoByPt(lastF.name, FontInfo.PLAIN, ptSize);
					else lastF = getFontInfoByPt(lastF.name, FontInfo.PLAIN, lastF.size );

				} else if (t.html.key.equals("/FONT")) {
					MUI popRest = popResetStack.empty() ? new MUI("", lastF, lastFG, lastBG) : (MUI) popResetStack.pop();
					lastF = popRest.f;
					lastFG = popRest.fgColor;
					lastBG = popRest.bgColor;
				} else if (t.html.key.equals("BODY")) {
					String bg = t.html.getValue("bgcolor");
					String link = t.html.getValue("link");
					String vlink = t.html.getValue("vlink");
					String back = t.html.getValue("background");
					if (bg != null)
						windowColor = parseHTMLColor(bg);
				} else if (t.html.key.equals("/BODY")) {

				} else if (t.html.key.equals("B")) {
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByPt(lastF.name, lastF.style
							| FontInfo.BOLD, lastF.size);
				} else if (t.html.key.equals("U")) {
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByPt(lastF.name, lastF.style
							| FontInfo.UNDERLINE, lastF.size);
				} else if (t.html.key.equals("I")) {
					popResetStack.push(new MUI("", lastF, lastFG, lastBG));
					lastF = getFontInfoByPt(lastF.name, lastF.style
							| FontInfo.ITALIC, lastF.size);

				} else if (t.html.key.equals("/B") || t.html.key.equals("/U") || t.html.key.equals("/I")) {
					MUI popRest = popResetStack.empty() ? new MUI("", lastF, lastFG, lastBG) : (MUI) popResetStack.pop();
					lastF = popRest.f;
					lastFG = popRest.fgColor;
					lastBG = popRest.bgColor;
				} else if (t.html.key.equals("XMP") || t.html.key.equals("/XMP")) {
				} else if (t.html.key.equals("A")) {
					loc = t.html.getValue("href");
				} else if (t.html.key.equals("/A")) {
				} else if (t.html.key.equals("BR")) {
					m = concatMUI(m, new MUI("<BR>"));
				}
			}
			if (isNotEof == false) {
				if (wordBuf.length() > 0) {
					if (loc != null) {
						m = concatMUI(m, new MUI(wordBuf, loc));
						loc = null;
					} else
						m = concatMUI(m, new MUI(wordBuf, lastF, lastFG,
								lastBG));
					wordBuf = "";
				}
				if (m == null) return null;
				return m.startOfChain();
			}
		}
	}

	private synchronized int parseInt(String s) throws NumberFormatException {
		if (s.length() > 0 && s.charAt(0)=='#') return Integer.parseInt(s.substring(1,s.length()),16);
		else return Integer.parseInt(s);
	}

	private synchronized String HTMLColor(int x) {
		String s = Integer.toHexString(x&0x00ffffff);
		while (s.length()<6) s = "0" + s;
		return s;
	}

	private synchronized Color parseHTMLColor(String htmlColor) {
		int i=0;
		if (htmlColor.charAt(i) =='#') i++;
		int len = htmlColor.length()-i;
		if (len<4) return Color.black;
		int r=0, g=0, b=0;
		int numDigits = (Math.min(len,12)+2)/3;
		int shift;
		for (int j=0;i<htmlColor.length() && j<numDigits;j++) {
			r = r |  (JUtil.hexVal(htmlColor.charAt(i++)) << (numDigits-1-j)*4);
		}
		for (int j=0;i<htmlColor.length() && j<numDigits;j++) {
			g = g | (JUtil.hexVal(htmlColor.charAt(i++)) << (numDigits-1-j)*4);
		}
		for (int j=0;i<htmlColor.length() && j<numDigits;j++) {
			b = b | (JUtil.hexVal(htmlColor.charAt(i++)) << (numDigits-1-j)*4);
		}
		// keep the two most significant hex digits of each component
		shift = (numDigits-2)*4;
		return new Color(r>>shift,g>>shift,b>>shift);
	}

	public static int fontSizeMap[] = {6, 8, 10, 12, 18, 24, 36, 48};

	private synchronized int getHtmlSize(int ptSize) {
		for (int i=1; i<fontSizeMap.length; i++) {
			if (fontSizeMap[i] >= ptSize) return i;
		}
		return 7;
	}

	private synchronized FontInfo getFontInfoByIndex(String name, int style, int sizeIndex) {
		if (sizeIndex < 1) sizeIndex = 1;
		if (sizeIndex > 7) sizeIndex = 7;
		return getFontInfoByPt(name, style, fontSizeMap[sizeIndex]);
	}

	private synchronized FontInfo getFontInfoByPt(String name, int style, int size) {

		String key = name + "/" + style + "/" + size;

		FontInfo nf = (FontInfo) fontCache.get(key);
		if (nf == null) {
			Font f = new Font(name, style, size);
			FontMetrics fm = getFontMetrics(f);
			FontInfo n = new FontInfo(name, style, size, f, fm);
			fontCache.put(key, n);
			nf = n;
		}

		return nf;
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x,y,width,height);
		repaint();
	}

	private final synchronized void redraw() {
		redraw(muiStart,true,null,null);

		MUI m = scrollToMUI;
		if (m==null)
			return;

		if (sb != null) {
			if (m.lineTop < sb.getValue()) sb.setValue(m.lineTop);
			else if (m.lineBottom > sb.getValue()+sb.getVisibleAmount())
				sb.setValue(m.lineBottom-sb.getVisibleAmount());
		}
	}

	private final synchronized void redraw(MUI start, boolean isScrollBar, Dimension dim, Graphics g) {

		initFonts();

		if (dim == null) dim = getSize();

		MUI m = assignLines(dim.width, start, true);

		assignXY(muiStart, true);

		if (g == null && sb != null) {

			sb.setValues(sb.getValue(), Math.max(1, dim.height), 0,
					totalHeight);
		}

		selStart.update();
		if (selEnd != null)
			selEnd.update();
		ensureSelStartBeforeSelEnd();

		if (g == null) {

			if (offScreenBM == null || offScreenHeight < totalHeight || offScreenWidth < totalWidth || offScreenHeight < dim.height || offScreenWidth < dim.width) {

				offScreenHeight = Math.max(offScreenHeight, totalHeight);
				offScreenWidth = Math.max(offScreenWidth, totalWidth);
				offScreenHeight = Math.max(offScreenHeight, dim.height);
				offScreenWidth = Math.max(offScreenWidth, dim.width);
				offScreenHeight = Math.max(offScreenHeight, 1);
				offScreenWidth = Math.max(offScreenWidth, 1);
				offScreenBM = createImage(offScreenWidth, offScreenHeight);
				if (offScreenBM == null) return;
			}
			g = offScreenBM.getGraphics();
		}

		//  ----> begin draw background ----------

		g.setColor(windowColor);
		g.fillRect(0, 0, offScreenWidth, offScreenHeight);

		//  ----> end draw background ------------

		MUI currM = m;

		if (verboseRedraw) {
			dbg(debugRedraw, "before draw-----");
			printMUIs(m);
			dbg(debugRedraw, "-----");
		}

		boolean inSelection = false;

		//  ----> begin draw text ---------------

		try {

			while (currM != null) {
				if (verboseRedraw) System.out.println("> " + currM);
				int xPos = currM.x;
				if (currM.isHidden ||currM.isBreak()) {
					currM = currM.next;
					continue;
				}

				int textBaseline = currM.lineTop+currM.lineHeight-currM.lineDescent;

				g.setFont(currM.f.font);

				if (currM.bgColor != null && currM.bgColor!= defBG) {
					g.setColor(currM.bgColor);
					g.fillRect(xPos, textBaseline+currM.descent-currM.height, currM.width, currM.height);
				}
				g.setColor(currM.fgColor);
				g.drawString(currM.data, xPos, textBaseline);
				if ((currM.f.style & FontInfo.UNDERLINE) != 0) {
					g.drawLine(xPos, textBaseline+2, xPos+currM.width, textBaseline+2);
				}

				g.setColor(Color.red);

				if (selStart.mui == currM && selEnd != null && selEnd.mui == currM) {
					xPos = drawMUISegment(currM, -1, selStart.c, false, xPos, textBaseline, g);
					xPos = drawMUISegment(currM, selStart.c, selEnd.c, true, xPos, textBaseline, g);
					xPos = drawMUISegment(currM, selEnd.c, currM.length(), false, xPos, textBaseline, g);

				} else if (selStart.mui == currM && selEnd != null && selEnd.mui != currM) {
					xPos = drawMUISegment(currM, -1, selStart.c, false, xPos, textBaseline, g);
					xPos = drawMUISegment(currM, selStart.c, currM.length(), true, xPos, textBaseline, g);
					inSelection = true;

				} else if (inSelection && selEnd != null && selEnd.mui == currM) {
					xPos = drawMUISegment(currM, -1, selEnd.c, true,  xPos, textBaseline, g);
					xPos = drawMUISegment(currM, selEnd.c, currM.length(), false, xPos, textBaseline, g);
					inSelection = false;

				} else if (inSelection && selEnd != null && selEnd.mui != currM) {
					drawText(currM.data, currM.bgColor, currM.fgColor, xPos, textBaseline, g, currM.width, currM.height, currM.descent, currM.f.font, currM.f.style);

				} else {
					drawText(currM.data, currM.fgColor, currM.bgColor, xPos, textBaseline, g, currM.width, currM.height, currM.descent, currM.f.font, currM.f.style);
				}

				currM = currM.next;
			}

			currM = selStart.mui;
			entireSelectionUnderlined = true;
			entireSelectionItalic = true;
			entireSelectionBold = true;

			while (currM != null) {
				if ((currM.f.style & FontInfo.UNDERLINE) == 0)
					entireSelectionUnderlined = false;
				if ((currM.f.style & FontInfo.ITALIC) == 0)
					entireSelectionItalic = false;
				if ((currM.f.style & FontInfo.BOLD) == 0)
					entireSelectionBold = false;
				if (selEnd == null || currM == selEnd.mui)
					break;
				currM = currM.next;
			}
			if (listener != null)
				listener.styleUpdate();

		} // try
		catch (NullPointerException e) {
			System.out.println("got exception " + e);
			System.out.println("m = " + currM);
			e.printStackTrace();
		}
	}

	// returns new xPos
	private final synchronized int drawMUISegment(MUI m, int startPos, int endPos, boolean isSel, int xPos, int yPos, Graphics g)
	{
		startPos += 1;
		endPos+=1;
		if (m.data == null || startPos >= m.length() || startPos >= endPos) return xPos;
		if (endPos > m.length()) endPos = m.length();

		String s = m.data.substring(startPos,endPos);
		int segWidth = m.f.metrics.stringWidth(s);
		if (isSel)
		{
			drawText(s, m.bgColor, m.fgColor, xPos, yPos,g,segWidth,m.height,m.descent,m.f.font,m.f.style);
		}
		else
		{
			drawText(s, m.fgColor, m.bgColor, xPos, yPos,g,segWidth,m.height,m.descent,m.f.font,m.f.style);
		}
		return xPos+segWidth;
	}

	private final int drawText(String s, Color fgColor, Color bgColor, int xPos, int yPos, Graphics g, int width,  int height, int descent, Font f, int style) {
		g.setFont(f);
		if (bgColor!= defBG) {
			g.setColor(bgColor);
			g.fillRect(xPos, yPos+descent-height, width, height );
		}
		g.setColor(fgColor);
		g.drawString(s,xPos,yPos);
		if ((style & FontInfo.UNDERLINE) != 0) {
			g.drawLine(xPos, yPos+2, xPos+width, yPos+2);
		}
		return xPos+width;
	}

	private synchronized void printMUIs(MUI m) {
		if (m==null) return;
		int lineNo = m.lineNo;
		String s = "";
		while (true) {
			if (m==null || m.lineNo != lineNo) {
				System.out.println(""+lineNo + " " + s);
			}
			if (m==null) break;
			if (m.lineNo != lineNo) {
				s="";
				lineNo = m.lineNo;
			}
			s = s + m.name() + " ";
			m=m.next;
		}
	}

	// gives every MUI its x position and the vertical metrics of its line
	private final synchronized void assignXY(MUI startMui, boolean isScrollBar) {
		if (startMui == null) return;
		int yPos = 0;
		int bigWidth = 0;
		MUI m = startMui, lineStartMui = startMui;
		int currLineNo = m.lineNo;
		int lineHeight=0, lineDescent=0, lineWidth=0;

		while (true) {

			if (m == null || m.lineNo != currLineNo) {
				// all MUIs on line, must have same vertical position
				int yBot = yPos+lineHeight;
				for (MUI lm = lineStartMui; lm != m; lm = lm.next) {
					lm.lineHeight=lineHeight;
					lm.lineDescent=lineDescent;
					lm.lineTop = yPos;
					lm.lineBottom = yBot;
				}

				yPos += lineHeight;
				bigWidth = Math.max(bigWidth,lineWidth);

				if (m == null) {
					totalHeight = yPos;
					totalWidth = bigWidth;
					return;
				}

				currLineNo = m.lineNo;

				m.x =0;
				lineHeight=m.height;
				lineDescent=m.descent;
				lineWidth = m.width;

				lineStartMui = m;
			} else {
				// 'regular' MUI case
				m.x = lineWidth;

				lineHeight=Math.max(lineHeight,m.height);
				lineDescent=Math.max(lineDescent,m.descent);
				lineWidth+=m.width;
			}
			m=m.next;
		}
	}

	public synchronized Dimension getBoundingBox(int width) {
		assignLines(width, muiStart, true);
		assignXY(muiStart, true);
		return new Dimension(totalWidth, totalHeight);
	}

	private final synchronized MUI assignLines(int width, MUI start, boolean isScrollBar) {
		MUI m;
		int x = 0;
		int lineNo = 0;

		m = start;
		while (m != null) {

			if (m.isBreak()) {
				m.lineNo = lineNo;
				x = 0;
				lineNo++;
				m = m.next;
				continue;
			}

			if (m.data == null || m.data.equals("") == false || (m == muiEnd && (m.prev == null || m.prev.isBreak()))) {
				if (x + m.width < width) {
					m.isHidden = false;
					m.lineNo = lineNo;
					x += m.width;
					m = m.next;
					continue;
				}

				if (m.isAllWS()) {
					m.isHidden = true;
					m.lineNo = lineNo;
					m = m.next;
					continue;
				}

				{
					Vector v = m.split();

					if (v == null || v.size() < 2) {
						m.isHidden = false;
						lineNo++;
						m.lineNo = lineNo;
						x = m.width;
						m = m.next;
						continue;
					}

					if (start == m)
						start = (MUI) v.firstElement();

					// need to replace this mui too in muiStart->muiEnd list

					insertMUI((MUI) v.firstElement(), m);

					// fix up selections
					removeMUI(m);
					m.flush();

					if (selStart.mui == m)
						updateSplitSelection(selStart, v);
					if (selEnd != null && selEnd.mui == m)
						updateSplitSelection(selEnd, v);

					m = (MUI) v.firstElement();
				}
			} else {
				// drop an empty MUI, moving any selection onto a neighbour
				if (m.next != null) {
					if (selStart.mui == m) {
						selStart.mui = m.next;
						selStart.c = selStart.mui.posBefore();
					}
					if (selEnd != null && selEnd.mui == m) {
						selEnd.mui = m.next;
						selEnd.c = selEnd.mui.posBefore();
					}
					if (start == m) {
						start = m.next;
					}
				} else if (m.prev != null) {
					if (selStart.mui == m) {
						selStart.mui = m.prev;
						selStart.c = selStart.mui.posAfter();
					}
					if (selEnd != null && selEnd.mui == m) {
						selEnd.mui = m.prev;
						selEnd.c = selEnd.mui.posAfter();
					}
					if (start == m) {
						start = m.prev;
					}
				} else {
					ErrorMgr.error("AolRtf","selection invalid, internal error");
				}

				MUI t = m;
				m = m.next;
				removeMUI(t);
				t.flush();
			}
		} // while
		return start;
	}

	public void doLayout() {
		super.doLayout();
		redraw();
	}

	// after splitting a MUI, update the selection to go to the correct MUI,
	// possibly a new MUI
	private synchronized void updateSplitSelection(AolRtfPos selPos, Vector v) {
		int index = 0;
		for (int i = 0; i < v.size(); i++) {
			MUI m = (MUI) v.elementAt(i);
			for (int j = 0; j < m.length(); j++) {
				if (index == selPos.c) {
					selPos.mui = m;
					selPos.c = j;
					return;
				} else {
					index++;
				}
			}
		}
	}

	private synchronized void nextCharacter(AolRtfPos p) {
		if (p.mui.posIsAfter(p.c) == false) {
			p.c++;
		} else {
			if (p.mui.next != null) {
				if (p.mui.lineNo != p.mui.next.lineNo)
					p.c = p.mui.posBefore();
				else
					p.c = 0;
				p.mui = p.mui.next;
			}
		}
		// step over the end of a line break
		if (p.mui.isBreak() && p.mui.posIsAfter(p.c) && p.mui.next != null) {
			nextCharacter(p);
		} else
			p.update();
	}

	private synchronized void prevCharacter(AolRtfPos p) {
		if (p.c > 0) {
			p.c--;
		} else if (p.mui.posIsBefore(p.c)) {
			if (p.mui.prev != null) {
				p.mui = p.mui.prev;
				if (p.mui.isBreak()) {
					p.c = 0;
					lastNonBreakOnThisLine(p);
				} else {
					p.c = p.mui.posAfter();
				}
			}
		} else {
			if (p.mui.prev != null && p.mui.lineNo == p.mui.prev.lineNo) {
				p.mui = p.mui.prev;
				p.c = p.mui.posAfter();
			} else {
				p.c = p.mui.posBefore();
			}
		}
		p.update();
	}

	private synchronized void lastNonBreakOnThisLine(AolRtfPos p) {
		while (p.mui.isBreak() && p.mui.posIsBefore(p.c) == false) {
			prevCharacter(p);
		}
	}

	private synchronized void lineStart(AolRtfPos p) {
		while (p.mui.prev != null && p.mui.prev.lineNo == p.mui.lineNo) {
			p.mui = p.mui.prev;
		}
		p.c = p.mui.posBefore();
		p.update();
	}

	private synchronized void lineEnd(AolRtfPos p) {
		while (p.mui.next != null && p.mui.next.lineNo == p.mui.lineNo) {
			p.mui = p.mui.next;
		}
		p.c = p.mui.posAfter();
		p.update();
	}

	private synchronized void startOfNextLine(AolRtfPos p) {
		lineEnd(p);
		if (p.mui.next != null) {
			p.mui = p.mui.next;
			p.c = p.mui.posBefore();
		}
		p.update();
	}

	private synchronized void endOfPrevLine(AolRtfPos p) {
		lineStart(p);
		if (p.mui.prev != null) {
			p.mui = p.mui.prev;
			p.c = p.mui.posAfter();
		}
		p.update();
	}

	private synchronized void sameXNextLine(AolRtfPos p) {
		int x = p.x;
		startOfNextLine(p);
		p.copy(getPos(x,p.mui.lineTop));
	}

	private synchronized void sameXPrevLine(AolRtfPos p) {
		int x = p.x;
		endOfPrevLine(p);
		p.copy(getPos(x,p.mui.lineTop));
	}

	private synchronized void normalize(AolRtfPos p, boolean assertIsStartPos) {
		if (assertIsStartPos && p.mui.posIsAfter(p.c) && p.mui.next != null) {
			p.mui = p.mui.next;
			p.c = p.mui.posBefore();
		} else if (assertIsStartPos == false && p.mui.posIsBefore(p.c) && p.mui.prev != null) {
			p.mui = p.mui.prev;
			p.c = p.mui.posAfter();
		}
	}

	// gives a good way to manipulate a MUI for selection purposes
	// makes chopped MUIs that can be considered intact, and normalized
	// returns true if there is an intact MUI for processing
	private synchronized boolean chopSelection() {
		if (selEnd == null || selEnd.compareTo(selStart) == 0) return false;

		normalize(selStart, true);
		normalize(selEnd, false);

		if (selStart.mui.posIsBefore(selStart.c) && selEnd.mui.posIsAfter(selEnd.c)) return true;

		if (selStart.mui == selEnd.mui) {
			MUI tboot = selStart.mui.muiBefore(selStart.c);
			MUI s = selStart.mui.muiBetween(selStart.c, selEnd.c);
			MUI tail = selEnd.mui.muiAfter(selEnd.c);

			insertMUI(tboot, selStart.mui);
			insertMUI(s, selStart.mui);
			insertMUI(tail, selStart.mui);
			removeMUI(selStart.mui);
			selStart.mui.flush();
			selStart.mui = s;
			selStart.c = selStart.mui.posBefore();
			selEnd.mui = s;
			selEnd.c = selEnd.mui.posAfter();
		} else {
			MUI tboot = selStart.mui.muiBefore(selStart.c);
			MUI tail = selStart.mui.muiAfter(selStart.c);

			insertMUI(tboot, selStart.mui);
			insertMUI(tail, selStart.mui);

			removeMUI(selStart.mui);
			MUI t = selStart.mui;
			selStart.mui = tail;
			selStart.c = selStart.mui.posBefore();
			t.flush();

			MUI head = selEnd.mui.muiBefore(selEnd.c);

			tail = selEnd.mui.muiAfter(selEnd.c);

			insertMUI(head, selEnd.mui);
			insertMUI(tail, selEnd.mui);

			removeMUI(selEnd.mui);
			t = selEnd.mui;
			selEnd.mui = head;
			selEnd.c = selEnd.mui.posAfter();
			t.flush();
		}
		return true;

	}

	public void setFG(Color c) {
		if (!chopSelection())
			return;
		MUI m = selStart.mui;

		while (m != null) {
			m.fgColor = c;
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	public void setBG(Color c) {
		if (!chopSelection())
			return;
		MUI m = selStart.mui;

		while (m != null) {
			m.bgColor = c;
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	public void setWindowColor(Color c)
	{
		windowColor = c;
		repaint();
	}

	// style is 'u', 'i', 'b'
	public void setStyle(char style, boolean value) {
		if (!chopSelection()) return;

		MUI m = selStart.mui;

		int bit =0;

		if (style == 'u') bit = FontInfo.UNDERLINE;
		else if (style == 'i') bit = FontInfo.ITALIC;
		else if (style == 'b') bit = FontInfo.BOLD;

		if (value==false) bit = ~bit;

		int oldStyle, newStyle;

		while (m != null) {

			oldStyle = m.f.style;

			if (value) newStyle = oldStyle | bit;
			else newStyle = oldStyle & bit;

			m.f = getFontInfoByPt(m.f.name, newStyle, m.f.size);
			m.recalc();
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	public boolean selectionIsInStyle(char style) {
		if (style == 'u')
			return entireSelectionUnderlined;
		if (style == 'i')
			return entireSelectionItalic;
		if (style == 'b')
			return entireSelectionBold;
		return false;
	}

	public void enlargeFont() {
		if (!chopSelection())
			return;

		MUI m = selStart.mui;

		int minSize = Integer.MAX_VALUE;

		while (m != null) {
			minSize = Math.min(minSize, m.f.size);
			if (m == selEnd.mui)
				break;
			m = m.next;
		}

		int index = getHtmlSize(minSize);

		index++;

		m = selStart.mui;

		while (m != null) {
			m.f = getFontInfoByIndex(m.f.name, m.f.style, index);
			m.recalc();
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	public void shrinkFont() {
		if (!chopSelection())
			return;

		MUI m = selStart.mui;

		int minSize = Integer.MAX_VALUE;

		while (m != null) {
			minSize = Math.min(minSize, m.f.size);
			if (m == selEnd.mui)
				break;
			m = m.next;
		}

		int index = getHtmlSize(minSize);

		index--;

		m = selStart.mui;

		while (m != null) {
			m.f = getFontInfoByIndex(m.f.name, m.f.style, index);
			m.recalc();
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	public void resetFontSize() {
		if (!chopSelection())
			return;
		MUI m = selStart.mui;
		while (m != null) {
			m.f = getFontInfoByIndex(m.f.name, m.f.style, 3);
			m.recalc();
			if (m == selEnd.mui)
				break;
			m = m.next;
		}
		repaint();
	}

	private synchronized void deleteSelection() {
		MUI nextMUI = selEnd.mui.next;
		MUI prevMUI = selStart.mui.prev;
		MUI head = selStart.mui.muiBefore(selStart.c);
		insertMUI(head, selStart.mui);

		MUI tail = selEnd.mui.muiAfter(selEnd.c);
		insertMUI(tail, selStart.mui);

		MUI n;
		for (MUI m = selStart.mui; m != null; m = n) {
			n = m.next;
			removeMUI(m);
			m.flush();
			if (m == selEnd.mui)
				break;
		}

		if (tail != null) {
			selStart.mui = tail;
			selStart.c = selStart.mui.posBefore();
		} else if (nextMUI != null) {
			selStart.mui = nextMUI;
			selStart.c = selStart.mui.posBefore();
		} else if (head != null) {
			selStart.mui = head;
			selStart.c = selStart.mui.posAfter();
		} else if (prevMUI != null) {
			selStart.mui = prevMUI;
			selStart.c = selStart.mui.posAfter();
		} else {
			appendMUI(new MUI("", defFont, defFG, defBG)); // empty MUI
			assignLines(0, muiStart, true);
			assignXY(muiStart, true);
			selStart = getPos(0, 0);
		}
		selEnd = null;
	}

	private static final int UNDO = 0; // unimplemented
	private static final int HYPERLINK = 1;
	private static final int CUT = 2;
	private static final int COPY = 3;
	private static final int PASTE = 4;
	private static final int DELETE = 5;
	private static final int SELECTALL = 6;
	private static final int SAVE = 7;
	private static final int APPEND = 8;
	private static final int PRINT = 9;

	public boolean editCallback(int commandIndex) {
		switch (commandIndex) {
		case UNDO:
			return true;
		case HYPERLINK:
			String startUrl = "";
			String startText = "";
			if (selStart.mui.url != null) startUrl = selStart.mui.url;
			if (selEnd != null && selStart.compareTo(selEnd) != 0) startText = getText(selStart, selEnd);
			DataChoiceUI.newDataChoiceUI(this, EDIT_URL, "Edit URL", null, "hyperlink url", startUrl, true, 60,
					"hyperlink text", startText, true, 60, "ok", "cancel", "delete", "launch", "sound", true);
			return true;
		case CUT:
			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				StringSelection ss = new StringSelection(getTextAsHTML(selStart, selEnd));
				clipboard.setContents(ss, this);
				deleteSelection();
				repaint();
			}
			return true;
		case COPY:
			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				StringSelection ss = new StringSelection(getTextAsHTML(selStart, selEnd));
				dbg(debugEvents, "copy " + selStart + " " + selEnd + " " + getTextAsHTML(selStart, selEnd));
				clipboard.setContents(ss, this);

			}
			return true;
		case PASTE:
			Transferable t = clipboard.getContents(this);
			if (t == null)
				return true;
			try {
				DataFlavor fs = DataFlavor.stringFlavor;
				String msg = (String) t.getTransferData(fs);
				String trimmed = msg.trim();
				if (trimmed.startsWith("html://")||trimmed.startsWith("HTML://"))
				{
					int spaceAfter = trimmed.indexOf(' ');
					String url = trimmed.substring(0,spaceAfter);
					String text = trimmed.substring(spaceAfter,trimmed.length());
					msg = "<A HREF=\""+url+"\">"+url+"</A>"+text;
				}
				paste(msg);

			} catch (Exception e) {
				System.out.println("Couldn't get contents in format: "
						+ DataFlavor.stringFlavor.getHumanPresentableName());
			}
			return true;
		case DELETE:
			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				deleteSelection();
				repaint();
			}
			return true;
		case SELECTALL:
			selStart.mui = muiStart;
			selStart.c = selStart.mui.posBefore();
			if (selEnd == null)
				selEnd = new AolRtfPos();
			selEnd.mui = muiEnd;
			selEnd.c = selEnd.mui.posAfter();
			repaint();
			return true;
		case APPEND:
			FileDialog fd = new FileDialog(IUtil.findFrame(this), "Append Text to", FileDialog.LOAD);
			fd.setVisible(true);
			if (fd.getFile() == null)
				return true;
			String fname = fd.getDirectory() + fd.getFile();
			try {
				RandomAccessFile raf = new RandomAccessFile(fname, "rw");
				raf.seek(raf.length());
				raf.writeBytes(getTextAsHTML());
				raf.close();
			} catch (Exception e) {
				Log.log("AolRtf", Log.NOTICE, "Couldn't append Text", e);
			}
			return true;
		case SAVE:
			FileDialog fd2 = new FileDialog(IUtil.findFrame(this), "Save Text to", FileDialog.SAVE);
			fd2.setVisible(true);
			if (fd2.getFile() == null)
				return true;
			String fname2 = fd2.getDirectory() + fd2.getFile();
			try {
				OutputStreamWriter fo = new FileWriter(fname2);
				String s = getTextAsHTML();
				fo.write(s, 0, s.length());
				fo.close();
			} catch (Exception e) {
				Log.log("AolRtf", Log.NOTICE, "Couldn't save Text", e);
			}
			return true;

		case PRINT:
			Properties pp = new Properties();
			PrintJob pj = getToolkit().getPrintJob(IUtil.findFrame(this), "Print Text", pp);
			if (pj != null) {
				Graphics pageG = pj.getGraphics();
				Dimension d = pj.getPageDimension();
				int screenRes = getToolkit().getScreenResolution();
				int printerRes = pj.getPageResolution();
				int margin = screenRes;
				Log.log("AolRtf", Log.DB0, "Printer page size = " + d);
				Log.log("AolRtf", Log.DB0, "Printer resolution = " + printerRes);
				Log.log("AolRtf", Log.DB0, "Screen resolution = " + screenRes);
				Graphics G = pageG.create(margin/2, margin/2, d.width-margin, d.height-margin);
				redraw(muiStart, true,new Dimension(d.width-margin, d.height-margin), G);
				G.dispose();
				pageG.dispose();
				pj.end();
			}
			return true;
		}
		return false;
	}

	private void paste(String msg) {
		dbg(debugEvents, "paste " + selStart + " " + selEnd + " " + msg);
		if (selEnd != null && selStart.compareTo(selEnd) != 0) deleteSelection();
		MUI m = HTMLToMUI(msg);
		MUI mTail = m.endOfChain();

		if (selStart.mui.isBreak() || selStart.mui.posIsBefore(selStart.c)) {
			insertMUI(m, selStart.mui);
		} else if (selStart.mui.posIsAfter(selStart.c)) {
			insertMUI(m, selStart.mui.next);
		} else {
			// split the MUI at the cursor and put the pasted chain in between
			MUI sHead = selStart.mui.duplicate();
			sHead.data = sHead.data.substring(0, selStart.c + 1);
			sHead.recalc();
			MUI sTail = selStart.mui.duplicate();
			sTail.data = sTail.data.substring(selStart.c + 1, selStart.mui.length());
			sTail.recalc();

			sHead.prev = null;
			sHead.next = m;
			m.prev = sHead;
			mTail.next = sTail;
			sTail.prev = mTail;
			sTail.next = null;

			insertMUI(sHead, selStart.mui);
			removeMUI(selStart.mui);
			selStart.mui.flush();
		}

		selStart.mui = mTail;
		selStart.c = selStart.mui.posAfter();
		selEnd = null;
		repaint();
	}

	public void choiceMade(int id, int choice, Object obj) {
		Log.log("choice " + choice);
		if (id == EDIT_URL && choice != -1) {
			if (choice == 0) { // make link
				if (obj == null)
					return;
				Vector v = (Vector) obj;
				String url = null;
				String label = null;
				if (v.size() > 0)
					url = (String) v.elementAt(0);
				if (v.size() > 1)
					label = (String) v.elementAt(1);
				Log.log("got " + url + " and " + label);
				if (url != null && !url.equals("") && label != null && !label.equals(""))
					paste("<A HREF=\"" + url + "\">" + label + "</A>");
				else if ((url == null || url.equals("")) && label != null && !label.equals("")) {
					paste(label);
				}
			} else if (choice == 2) { // delete link
				if (selEnd != null && selStart.compareTo(selEnd) != 0) {
					deleteSelection();
					repaint();
				}
			} else if (choice == 3) { // launch link
				if (obj == null)
					return;
				Vector v = (Vector) obj;
				UrlViewer uv = new UrlViewer((String) v.elementAt(0));
			}
		}
	}

	public void focusGained(FocusEvent fe) {
		requestFocus();
	}

	public void focusLost(FocusEvent fe) {
	}

	public boolean isFocusTraversable() {
		return true;
	}

	static int moveStart = 1;
	static int moveEnd = 2;
	int lastMoved = moveNone;

	private synchronized AolRtfPos whatToMove(boolean shiftDown, boolean startUpdated) {
		AolRtfPos p = null;
		if (shiftDown) {
			if (lastMoved != moveNone && selEnd != null) {
				if (lastMoved == moveEnd) p = selEnd; else p = selStart;
			} else {
				if (selEnd == null) {
					selEnd = new AolRtfPos();
					selEnd.copy(selStart);
				}
				if (startUpdated) {
					lastMoved = moveStart;
					p = selStart;
				} else {
					lastMoved = moveEnd;
					p = selEnd;
				}
			}
		} else {
			if (editable) {
				if (selEnd != null && startUpdated==false) 	selStart.copy(selEnd);
				lastMoved = moveNone;
				p = selStart;
				selEnd = null;
			} else if (sb != null) {
				lastMoved = moveNone;
				p = getPos(0,sb.getValue());
			}
		}
		return p;

	}

	// nearest plain text MUI at or before m, to take the font from
	private synchronized MUI findFontMUI(MUI m) {
		for (MUI f = m; f != null; f = f.prev) {
			if (f.isBreak() == false && f.url == null)
				return f;
		}
		return m;
	}

	private synchronized void scrollTo(MUI m) {
		scrollToMUI = m;
	}

	public void repaint(long tm, int x, int y, int width, int height) {
		super.repaint(tm,x,y,width,height);
	}

	public void update(Graphics g) {
		redraw();
		paint(g);
	}

	public void paint(Graphics g) {
		int adj = 0;
		if (sb != null)
			adj = sb.getValue();
		g.drawImage(offScreenBM, 0, -adj, this);

		if (editable && selEnd == null) {
			g.setColor(selColor);
			g.drawLine(selStart.insertPos, selStart.mui.lineTop-adj, selStart.insertPos, selStart.mui.lineBottom-adj);
		}

	}

	public static int CURSOR_BLINK_EVENT;

	public void timerEvent(String name, int type, Object owner) {
		if (type == CURSOR_BLINK_EVENT) {

			Timer.createEvent("System", this, CURSOR_BLINK_EVENT, null, blinkTime);
			if (selColor == Color.white)
				selColor = Color.black;
			else
				selColor = Color.white;
			repaint();
		}
	}

	private synchronized AolRtfPos getPosFromScreen(int screenX, int screenY) {
		int adj = 0;
		if (sb != null)	adj = sb.getValue();
		return getPos(screenX, screenY+adj);
	}

	private synchronized AolRtfPos getPos(int screenX, int screenY) {
		AolRtfPos p;
		MUI m;
		int x, y, i;
		String cStr;
		int cStrLen;

		p = new AolRtfPos();
		p.x = screenX;
		p.y = screenY;

		x = screenX - 2;
		y = screenY;

		m = muiStart;
		while (m != null) {
			if (y < m.lineTop || y >= m.lineBottom) {
				m = m.next;
				continue;
			}
			// x falls in or before this MUI, or it is the last MUI of its line or of the text
			if (x < m.x || x < (m.x + m.width)
					|| (m.next != null && m.lineNo != m.next.lineNo)
					|| m == muiEnd) {
				p.mui = m;
				if (x > 0) {
					cStrLen = 0;
					for (i = 1; i <= m.length(); i++) {
						cStr = m.data.substring(0, i);
						cStrLen = m.f.metrics.stringWidth(cStr);
						if (x < m.x + cStrLen)
							break;
					}
					if (i > m.length())
						p.c = i - 2;
					else
						p.c = i - 1;
					p.insertPos = m.x + cStrLen;
					break;
				} else {
					p.c = p.mui.posBefore();
					p.insertPos = 0;
					break;
				}
			}
			m = m.next;
		}

		if (p.mui == null) {
			p.mui = muiEnd;
			p.c = p.mui.posAfter();
		}

		if (p.mui.isBreak()) {
			p.c = 0;
			lastNonBreakOnThisLine(p);
			p.update();
		}

		return p;

	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		Log.log("AolRtf", Log.DB3,"AolRtf: Clipboard contents replaced.");
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
		if (me.isMetaDown()) {
			// popup menu for cut paste
			boolean usable = (selEnd != null && selStart.compareTo(selEnd) != 0);
			editItems[CUT].setEnabled(editable && usable);
			editItems[COPY].setEnabled(usable);
			editItems[PASTE].setEnabled(editable && clipboard.getContents(this)!=null);
			editItems[DELETE].setEnabled(editable && usable);
			editMenu.show(this, me.getX(), me.getY());
			return;
		}
		AolRtfPos p = getPosFromScreen(me.getX(), me.getY());
		if (editable == false && p.mui.url != null) {
			dbg(debugEvents, "clicked on a hyperlink " + p);
			UrlViewer uv = new UrlViewer(p.mui.url);
			selStart = p;
			selEnd = null;
		} else if (p.mui.isBreak()
				|| me.getWhen() - lastMouseDownTime >= DBL_CLICK_TIME) {
			selStart = p;
			selEnd = null;
		} else { // multi-click operations: select the whole MUI
			selStart = p;
			selEnd = new AolRtfPos();
			selEnd.copy(p);
			selStart.c = selStart.mui.posBefore();
			selEnd.c = selEnd.mui.posAfter();
			inDoubleClick = true;

			// editing an existing hyperlink
			if (editable && p.mui.url != null) {
				String oldUrl = selStart.mui.url;
				String oldTxt = selStart.mui.data;
				DataChoiceUI.newDataChoiceUI(this, EDIT_URL, "Edit URL",
						null, "hyperlink url", oldUrl, true, 60,
						"hyperlink text", oldTxt, true, 60, "ok",
						"cancel", "delete", "launch", "sound", true);
			}
		}
		lastMouseDownTime = me.getWhen();
		mouseDownPos = p;
		repaint();
	}

	public void mouseReleased(MouseEvent me) {
		inDoubleClick = false;
	}

	public void mouseEntered(MouseEvent me) {
		if (editable)
			requestFocus();
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
		if (me.isMetaDown() == true) {
			return;
		}
		if (mouseDownPos == null) return;

		AolRtfPos p = getPosFromScreen(me.getX(), me.getY());
		int dif = p.compareTo(mouseDownPos);
		if (inDoubleClick) {
			// after a double click the selection grows by whole MUIs
			if (dif != 0 && p.mui != mouseDownPos.mui) {
				if (dif < 0 && p.mui != mouseDownPos.mui) {
					selStart = p;
					selStart.c = selStart.mui.posBefore();
					selEnd.copy(mouseDownPos);
					selEnd.c = selEnd.mui.posAfter();
					scrollTo(selStart.mui);
				} else if (dif > 0 && p.mui != mouseDownPos.mui) {
					selStart.copy(mouseDownPos);
					selStart.c = selStart.mui.posBefore();
					selEnd = p;
					selEnd.c = selEnd.mui.posAfter();
					scrollTo(selEnd.mui);
				}
			}
		} else {
			if (dif == 0) {
				selStart = mouseDownPos;
				selEnd = null;
				scrollTo(selStart.mui);
			}
			if (dif < 0) {
				selStart = p;
				selEnd = mouseDownPos;
				scrollTo(selStart.mui);
			} else if (dif > 0) {
				selStart = mouseDownPos;
				selEnd = p;
				scrollTo(selEnd.mui);
			}
		}

		repaint();
	}

	public void mouseMoved(MouseEvent me) {
	}

	private synchronized void ensureSelStartBeforeSelEnd() {
		if (selEnd != null) {
			int cmp = selStart.compareTo(selEnd);
			if (cmp == 0) {
				selEnd=null;
				return;
			} else if (cmp > 0) {
				AolRtfPos m = new AolRtfPos();
				m.copy(selStart);
				selStart.copy(selEnd);
				selEnd.copy(m);
			}
		}

	}

	public void keyTyped(KeyEvent e) {
		char key = e.getKeyChar();

		if (editable == false)
			return;

		if (key == '\n' || key == '\r') {
			// line breaks are handled in keyPressed
			return;
		} else if (key == (char) KeyEvent.VK_DELETE) {
			selEnd = null;
			return;
		} else if (key == KeyEvent.VK_BACK_SPACE) {
			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				deleteSelection();
			} else if (selStart.c >= 0 && selStart.mui.isBreak() == false) {
				String s = selStart.mui.data.substring(0, selStart.c);

				if (selStart.c + 1 < selStart.mui.length())
					s = s + selStart.mui.data.substring(selStart.c + 1);

				selStart.mui.data = s;
				selStart.mui.recalc();

				prevCharacter(selStart);
			} else if (selStart.mui.prev != null) {
				if (selStart.mui.prev.isBreak() == false) {
					selStart.mui = selStart.mui.prev;
					selStart.c = selStart.mui.posAfter();
					return;
				}
				MUI prev = selStart.mui.prev; // unlink one back
				removeMUI(prev);
				prev.flush();
				if (selStart.mui.prev != null && selStart.mui.prev.isBreak() == false) { // update cursor
					selStart.mui = selStart.mui.prev;
					selStart.c = selStart.mui.posAfter();
				}
			}
			selEnd = null;
		} else if ((e.isControlDown() || e.isMetaDown()) == false) {

			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				deleteSelection();
			}

			selEnd = null;

			char typed = e.getKeyChar();

			if (selStart.mui.isBreak()) {
				MUI curMUI = findFontMUI(selStart.mui);
				MUI newMUI = new MUI(String.valueOf(typed), curMUI.f,curMUI.fgColor, curMUI.bgColor);
				insertMUI(newMUI, selStart.mui);
				selStart.mui = newMUI;
				selStart.c = 0;
			} else {
				StringBuffer buf = new StringBuffer(selStart.mui.data);
				buf.insert(selStart.c + 1, typed);
				selStart.mui.data = new String(buf);
				selStart.c++;
			}
			selStart.mui.recalc();
		} else {
			// control sequences are left to keyPressed
			return;
		}
		scrollTo(selStart.mui);
		repaint();
	}

	public void keyPressed(KeyEvent e) {
		if ((e.getKeyChar() == sendKey || (e.getKeyChar() == '\r' && sendKey == '\n')) && e.getModifiers() == sendKeyModifiers && listener != null && editable == true) {
			listener.sendKeyPressed();
			return;
		}
		if (e.getKeyChar() == '\u0001')
			editCallback(SELECTALL);
		else if (e.getKeyChar() == '\u0003')
			editCallback(COPY);
		else if (e.getKeyChar() == KeyEvent.VK_TAB && e.isControlDown()==false) {
			return;
		}
		if (editable == false)
			return;

		if (e.getKeyCode() == KeyEvent.VK_ENTER) { // enter key
			if (selEnd != null && selStart.compareTo(selEnd) != 0) {
				deleteSelection();
			}
			if (selStart.mui.posIsBefore(selStart.c)) {
				insertMUI(new MUI("<BR>"), selStart.mui);
			} else if (selStart.mui.posIsAfter(selStart.c)) {
				if (selStart.mui == muiEnd) {
					MUI curMUI = findFontMUI(selStart.mui);
					insertMUI(new MUI("<BR>"), null);
					insertMUI(new MUI("", curMUI.f, curMUI.fgColor, curMUI.bgColor), null); //empty MUI at end
					selStart.mui = muiEnd;
				} else { // into the middle
					if (selStart.mui.next != null && selStart.mui.next.isBreak()) {
						selStart.mui = selStart.mui.next; // move forward to <BR>
					} else {
						nextCharacter(selStart);
					}
					insertMUI(new MUI("<BR>"), selStart.mui);
				}
				selStart.c = selStart.mui.posBefore();
			} else {
				MUI selHead = selStart.mui.duplicate();
				selHead.data = selStart.mui.data.substring(0, selStart.c + 1);
				selHead.recalc();
				MUI nlMUI = new MUI("<BR>");
				MUI selTail = selStart.mui.duplicate();
				selTail.data = selStart.mui.data.substring(selStart.c + 1, selStart.mui.length());
				selTail.recalc();
				selHead.prev = null;
				selHead.next = nlMUI;
				nlMUI.prev = selHead;
				nlMUI.next = selTail;
				selTail.prev = nlMUI;
				selTail.next = null;
				insertMUI(selHead, selStart.mui);
				removeMUI(selStart.mui);
				selStart.mui.flush();
				selStart.mui = selTail;
				selStart.c = selStart.mui.posBefore();
			}

			selEnd = null;
		} else if (e.getKeyChar() == '\u001a') { // command undo
			editCallback(UNDO);
		} else if (e.getKeyChar() == '\f') {
			editCallback(HYPERLINK);
		} else if (e.getKeyChar() == '\u0018') {
			editCallback(CUT);
		} else if (e.getKeyChar() == '\u0016') {
			editCallback(PASTE);
		} else if (e.getKeyChar() == '\u0002' && selEnd != null && selStart.compareTo(selEnd) != 0) {
			setStyle('b', !entireSelectionBold);
		} else if (e.getKeyChar() == KeyEvent.VK_TAB && selEnd != null && selStart.compareTo(selEnd) != 0) {
			setStyle('i', !entireSelectionItalic);
		} else if (e.getKeyChar() == '\u0015' && selEnd != null && selStart.compareTo(selEnd) != 0) {
			setStyle('u', !entireSelectionUnderlined);
		} else {
			if (e.isActionKey()) {
				scrollTo(null);
				dbg(debugEvents,"AolRtf got action  " + e);
				AolRtfPos p;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
					p = whatToMove(e.isShiftDown(), true);
					if (p != null) {
						prevCharacter(p);
						scrollTo(p.mui);
					}
					break;
				case KeyEvent.VK_RIGHT:
					p = whatToMove(e.isShiftDown(), false);
					if (p != null) {
						nextCharacter(p);
						scrollTo(p.mui);
					}
					break;
				case KeyEvent.VK_UP:
					p = whatToMove(e.isShiftDown(), true);
					if (p != null) {
						sameXPrevLine(p);
						scrollTo(p.mui);
					}
					break;
				case KeyEvent.VK_DOWN:
					p = whatToMove(e.isShiftDown(), false);
					if (p != null) {
						sameXNextLine(p);
						scrollTo(p.mui);
					}
					break;
				case KeyEvent.VK_PAGE_UP:
					if (sb != null) sb.setValue(sb.getValue()-sb.getVisibleAmount());
					break;
				case KeyEvent.VK_PAGE_DOWN:
					if (sb != null) sb.setValue(sb.getValue()+sb.getVisibleAmount());
					break;
				case KeyEvent.VK_HOME:
					scrollTo(muiStart);
					break;
				case KeyEvent.VK_END:
					scrollTo(muiEnd);
					break;
				case KeyEvent.VK_F9:
					// toggles redraw tracing
					verboseRedraw = !verboseRedraw;
					System.out.println("in f9 " + verboseRedraw);
					break;
				default:
					return;
				}
				repaint();
			} // actionKey
			return;
		}
		scrollTo(selStart.mui);
		repaint();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void actionPerformed(ActionEvent me) {
		Object source = me.getSource();
		if (source instanceof MenuItem) {
			for (int i = 0; i < editItems.length; i++) {
				if (editItems[i] == source)
					editCallback(i);
			}
			return;
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent evt) {
		scrollTo(null);
		switch (evt.getAdjustmentType()) {
		case AdjustmentEvent.UNIT_INCREMENT:
			AolRtfPos p = getPos(0,sb.getValue());
			startOfNextLine(p);
			sb.setValue(p.mui.lineTop);
			break;
		case AdjustmentEvent.UNIT_DECREMENT:
			AolRtfPos P = getPos(0,sb.getValue());
			sb.setValue(P.mui.lineTop);
			break;
		case AdjustmentEvent.BLOCK_INCREMENT:
			sb.setValue(sb.getValue() + sb.getVisibleAmount());
			break;
		case AdjustmentEvent.BLOCK_DECREMENT:
			sb.setValue(sb.getValue() - sb.getVisibleAmount());
			break;
		case AdjustmentEvent.TRACK:
			break;
		}
		repaint();

	}

	public String toString() {
		return name;
	}
}
