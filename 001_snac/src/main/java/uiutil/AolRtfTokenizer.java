package uiutil;

import java.util.Hashtable;

import util.KeyBindings;

/**
	<code>AolRtfTokenizer</code> tokenizes AOL RTF. Tokens come in two
	forms: <code>whiteSpace</code> followed by <code>word</code> OR
	<code>whiteSpace</code> followed by <code>html</code>. A word is just that. 
	HTML is a KeyBindings object with the key set to the HTML tag name and the
	attributes as its elements (eg. <FONT COLOR=Black ...> would set COLOR=Black
	in the "FONT" KeyBindings). The class does some sanity checking of
	recognized HTML tags. */
class AolRtfTokenizer {

	/**
	 * The table is static and filled once by the first tokenizer built; keys are upper-case tag
	 * names, with closing tags stored as separate "/NAME" entries.
	 */
	private static Hashtable	recognizedTags = null;
	private String				text;
	private int					pos;
	public	String				whiteSpace;
	public	String				word;
	public	KeyBindings			html;

	// Put the recognized AOL RTF tags into the hashtable
	private void initTagTable() {
		// Later tokenizers reuse the table already filled, so adding a tag here affects every
		// instance.
		if (recognizedTags!=null) return;
		recognizedTags = new Hashtable();
		recognizedTags.put("HTML",		"HTML");		// <HTML version=?> </HTML>
		recognizedTags.put("/HTML",		"/HTML"); 
		recognizedTags.put("PRE",		"PRE");			// <PRE> </PRE>
		recognizedTags.put("/PRE",		"/PRE");
		recognizedTags.put("FONT",		"FONT");		// <FONT ...> </FONT>
		recognizedTags.put("/FONT",		"/FONT");
		recognizedTags.put("BODY",		"BODY");
		recognizedTags.put("/BODY",		"/BODY");
		recognizedTags.put("B",			"B");
		recognizedTags.put("/B",		"/B");
		recognizedTags.put("U",			"U");
		recognizedTags.put("/U",		"/U");
		recognizedTags.put("I",			"I");
		recognizedTags.put("/I",		"/I");
		recognizedTags.put("S",			"S");			// <S> </S> i.e. strikethrough
		recognizedTags.put("/S",		"/S");
		recognizedTags.put("SUB",		"SUB");
		recognizedTags.put("/SUB",		"/SUB");
		recognizedTags.put("SUP",		"SUP");
		recognizedTags.put("/SUP",		"/SUP");
		recognizedTags.put("BIG",		"BIG");
		recognizedTags.put("/BIG",		"/BIG");
		recognizedTags.put("SMALL",		"SMALL");
		recognizedTags.put("/SMALL",	"/SMALL");
		recognizedTags.put("H1",		"H1");			// <H1> </H1>
		recognizedTags.put("/H1",		"/H1");
		recognizedTags.put("H2",		"H2");			// <H2> </H2>
		recognizedTags.put("/H2",		"/H2");
		recognizedTags.put("H3",		"H3");			// <H3> </H3>
		recognizedTags.put("/H3",		"/H3");
		recognizedTags.put("XMP",		"XMP");			// <XMP> </XMP>
		recognizedTags.put("/XMP",		"/XMP");
		recognizedTags.put("P",			"P");
		recognizedTags.put("/P",		"/P");
		recognizedTags.put("A",			"A");
		recognizedTags.put("/A",		"/A");
		recognizedTags.put("BR",		"BR");
		recognizedTags.put("EMBED",		"EMBED");
		recognizedTags.put("BINARY",	"BINARY");
		recognizedTags.put("/BINARY",	"/BINARY");
		recognizedTags.put("DATA",		"DATA");
		recognizedTags.put("/DATA",		"/DATA");
	}
	
	// Create the tokenizer!
	AolRtfTokenizer(String text_) {
		initTagTable();
		// Because CR and LF are removed here, the newline checks in nextToken and parseAttributes
		// never see a newline from this text.
		text = stripCRLF(text_);
		pos = 0;
	}
	
	// AOL RTF ignores CR/LF's in the text
	private String stripCRLF(String t) {
		if (t==null) return null;
		StringBuffer s = new StringBuffer(t.length());
		for (int i=0; i<t.length(); i++) {
			char c = t.charAt(i);
			if (c!='\n' && c!='\r') s.append(c);
		}
		return new String(s);
	}
	
	// Get the next token
	public boolean nextToken() {
		// A null text never yields a token, so whiteSpace, word and html keep their previous
		// values.
		if (text==null) return false;
		whiteSpace = null;
		word = null;
		html = null;
		
		int wordStart;
		char ch;
		if (pos>=text.length()) return false;
		// Handle whitespace
		wordStart = pos;
		ch = ' ';
		while (pos<text.length()) {
			ch = text.charAt(pos);
			if (ch!=' ' && ch!='\t' && ch!='\n') break;
			pos++;
		}
		if (pos>wordStart) whiteSpace = text.substring(wordStart, pos);
		// Trailing whitespace is stored in whiteSpace, but false is returned, so a caller that
		// stops on false never reads it.
		if (pos>=text.length()) return false;
		wordStart = pos;
		// Handle HTML or word
		if (ch=='<') {
			String tagname = null;
			// First check if it's an HTML tag
			boolean goodTag = false;
			// The '<' is consumed first, so the tag name starts one past wordStart; a '<' at the
			// very end reads as ' ' and is not a tag.
			pos = pos+1;
			ch = (pos<text.length()) ? text.charAt(pos) : ' ';
			boolean tagStart = ((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || ch=='/');
			if (!tagStart) {
				goodTag = false;
			} else {	// Might have a valid tag
				// Find the full tag name
				pos++;
				while (pos<text.length()) {
					ch = text.charAt(pos);
					boolean inTag = ((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9'));
					if (!inTag) break;
					pos++;
				}
				// The name is upper-cased before lookup, so "<font>" and "<FONT>" both match
				// "FONT"; "</b>" becomes "/B".
				tagname = text.substring(wordStart+1, pos).toUpperCase();
				Object o = recognizedTags.get(tagname);
				if (o==null) {
					goodTag = false;
				} else {
					goodTag = true;
					// Everything between the tag name and the first '>' is treated as the
					// attribute text, quoted or not.
					int tagStart2 = pos;
					while (pos<text.length()) {
						ch = text.charAt(pos);	// validate > as tagend
						if (ch=='>') {
							html = new KeyBindings(tagname);
							if (pos>tagStart2) {
								String tagAttrs = text.substring(tagStart2, pos);
								parseAttributes(html, tagAttrs);
							}
							pos++;
							break;
						}
						pos++;
					}
					// A recognized tag with no closing '>' is rejected, and the text is then
					// rescanned from just after the '<'.
					if (ch!='>') goodTag = false;
				}
			}
			if (goodTag) {
				// A good tag that ends the text still fills html but returns false, the same way a
				// trailing word does.
				if (pos>=text.length()) return false;
				return true;
			} else {
				// An unrecognized or unclosed '<' becomes a literal whitespace character, so "<x"
				// gives whiteSpace "<" and then the word "x".
				if (whiteSpace==null) whiteSpace = "<";
				else whiteSpace = new StringBuffer(whiteSpace).append("<").toString();
				pos = wordStart+1;
				return true;
			}
		} else {
			while (pos<text.length()) {
				ch = text.charAt(pos);
				// A word stops at '<' so that "abc<B>" yields the word "abc" followed by the B tag
				// token.
				if (ch==' ' || ch=='\t' || ch=='\n' || ch=='<') break;
				pos++;
			}
			if (pos>wordStart) word = text.substring(wordStart, pos);
		}
		// Returns false once the text is used up, even when this call filled a word; a caller must
		// still use the last token.
		if (pos>=text.length()) return false;
		return true;
	}
	
	// Parse attribute=value pairs of a tag
	private void parseAttributes(KeyBindings k, String s) {
		int pos = 0;
		int wordStart = pos;
		while (pos<s.length()) {
			char ch = ' ';
			int wordEnd = -1;
			String key = null;
			String value = null;
			boolean qstr = false;
			
			// Each pass reads one key[=value] pair; a key with no value, or a value with no key,
			// is dropped.
			while (pos<s.length()) {	// skip over whitespace
				ch = s.charAt(pos);
				if (ch!=' ' && ch!='\t' && ch!='\n') break;
				pos++;
			}
			if (pos>=s.length()) return;
			wordStart = pos;
			while (pos<s.length()) {	// Get attribute word
				ch = s.charAt(pos);
				if (ch=='=' || ch==' ' || ch=='\t' || ch=='\n') break;
				pos++;
			}
			if (pos>wordStart) {
				key = s.substring(wordStart, pos);
			}
			// Any run of '=' and blanks is skipped, so "a = b", "a==b" and "a b" all bind a to b.
			while (pos<s.length()) {	// skip over = sign and whitespace
				ch = s.charAt(pos);
				if (ch!='=' && ch!=' ' && ch!='\t' && ch!='\n') break;
				pos++;
			}
			// Get attribute value
			if (pos<s.length() && s.charAt(pos)=='"') {
				qstr = true;
				pos++;
			}
			wordStart = pos;
			while (pos<s.length()) {
				ch = s.charAt(pos);
				// A quoted value ends at the next '"' and may contain blanks; an unclosed quote
				// runs to the end of the text.
				if (qstr && ch=='"') {
					wordEnd = pos;
					pos++;
					break;
				} else if (!qstr && (ch==' ' || ch=='\t' || ch=='\n')) {
					wordEnd = pos;
					break;
				}
				pos++;
			}
			// Value runs to the end of the string
			if (wordEnd==-1) wordEnd = pos;
			if (wordEnd>wordStart) {
				value = s.substring(wordStart, wordEnd);
			}
			// Values are appended rather than set, so a repeated attribute keeps every value.
			if (key!=null &&  value!=null) k.appendValue(key, value);
		}
	}
	
	// Debugging
	public String tokenToString() {
		String s = "Token";
		if (whiteSpace==null) s = new StringBuffer(s).append(" no whitespace").toString();
		else s = new StringBuffer(s).append(" whitespace='").append(whiteSpace).append("'").toString();
		if (word==null) s = new StringBuffer(s).append(" no word").toString();
		else s = new StringBuffer(s).append(" word=").append(word).toString();
		if (html==null) s = new StringBuffer(s).append(" no html").toString();
		else s = new StringBuffer(s).append(" html=").append(html.toString1()).toString();
		return s;
	}
	public String toString() {
		return new StringBuffer("AolRtfTokenizer at pos ").append(pos).append(" in ").append(text).toString();
	}
}
