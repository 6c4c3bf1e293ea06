/*
 * Holds a tree of string settings and converts it to and from a line-based text format. Each node
 * is a Vector whose elements are String values or child nodes, and each child carries its own key.
 * A dotted key such as "window.size" is split at the separator and resolved one level at a time by
 * getKeyBindings, and addKeyBindings creates missing levels along the way. The getters and setters
 * all go through that lookup. read and write handle a leading version line, nested blocks in
 * braces and '#' comment lines.
 */
package util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

public class KeyBindings extends Vector  {
    /**
     * Name of this node within its parent; null for a root built by the no-argument or Reader
     * constructor, so lookups and write read it only on child nodes.
     */
    public String key;
    /**
     * Comment lines read just before this key, written back as '# ' lines ahead of it; stays null
     * until read attaches some.
     */
    public Vector comments;

    /**
     * Highest file format version that read accepts, and the number write puts on its first line.
     */
    private static int VERSION = 2;

    /**
     * Static, like the settings below it, so setIgnoreCase and the other setters change key
     * matching and the file syntax for every instance at once.
     */
    private static boolean ignoreCase = true;
    private static char openDelim   = '{';
    private static char closeDelim  = '}';
    private static char keySeparator= '.';
    private static char commentChar = '#';

    public KeyBindings () {
    }

    public KeyBindings (String key) {
        this.key = key;
    }

    /**
     * Fills a root node from text in the format write produces, starting with its version line.
     */
    public KeyBindings(Reader reader) throws IOException {
        read(reader);
    }

    /**
     * Walks the key one segment at a time, reusing a child whose key matches and appending a new
     * one otherwise, and returns the deepest node; for "a.b" on an empty root it creates a with
     * child b and returns b. StringTokenizer skips empty segments, so "a..b" acts as "a.b", and a
     * key made only of separators returns null.
     */
    public synchronized KeyBindings addKeyBindings (String key) {
        KeyBindings foundKeyBindings = null;
        KeyBindings keyBindings = this;
	    int index;
	    if ((index = key.indexOf(keySeparator)) != -1)
            ;
	    StringTokenizer tokens = new StringTokenizer(key, String.valueOf(keySeparator));
	    String token;
	    while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();
            foundKeyBindings = keyBindings.getKeyBindings(token);
            if (foundKeyBindings == null) {
                foundKeyBindings = new KeyBindings(token);
                keyBindings.addElement(foundKeyBindings);
            }
            keyBindings = foundKeyBindings;
        }

	    return foundKeyBindings;
    }

    /**
     * Adds the value at the end of the key's node, creating the path first when it is missing;
     * existing values are kept, so repeated calls build a list.
     */
    public synchronized void appendValue(String key, String value) {
        Vector values = getKeyBindings(key);
        if (values != null) {
            values.addElement(value);
        } else {
            addKeyBindings(key).addElement(value);
        }
    }

    /**
     * Removes the child named by the last segment from the node named by the rest, so "a.b"
     * removes b under a and leaves a in place. Only the first match goes, and the last segment is
     * compared ignoring case whatever ignoreCase says.
     */
    public synchronized boolean deleteKey(String key) {
	    Vector keyBindings = null;
	    int index;
	    if ((index = key.lastIndexOf(keySeparator)) != -1) {
            keyBindings = getKeyBindings(key.substring(0, index));
            if (keyBindings == null)
            return false;
            key = key.substring(index+1);
	    }

	    if (keyBindings == null)
	        keyBindings = this;

	    int size = keyBindings.size();
        Object object;
	    for (int i = 0; i < size; i++) {
            object = keyBindings.elementAt(i);
	        if (object instanceof KeyBindings &&
				    ((KeyBindings)object).key.equalsIgnoreCase(key)) {
                keyBindings.removeElementAt(i);
                return true;
	        }
	    }

        return false;
    }

    /**
     * Removes the first String element equal to the value, compared case-sensitively, and reports
     * whether one was found; child nodes under the key are never touched.
     */
    public boolean deleteValue(String key, String value) {
        Vector values = getKeyBindings(key);
	    Object object = null;

        if (values == null)
            return false;

	    int size = values.size();
	    for (int i = 0; i < size; i++) {
	        object = values.elementAt(i);
            if (object instanceof String &&
				    ((String)object).equals(value)) {
                values.removeElementAt(i);
                return true;
	        }
	    }

        return false;
    }

    /**
     * Returns null when the key is missing, has no elements, or its first element is a child node
     * rather than a String.
     */
    public String getFirstValue (String key) {
        Vector values = getKeyBindings(key);
        Object object;
        String result = null;

        if (values != null && values.size() > 0) {
	        if ((object = values.firstElement()) instanceof String)
                result = (String)object;
	    }

        return result;
    }

    /**
     * Reads the key of this node's child at the given position; elementAt throws for an index
     * outside the Vector, and the cast fails if that element is a String value.
     */
    public String getKeyAt (int index) {
        KeyBindings entry = (KeyBindings)elementAt(index);
	    String result = null;

        if (entry != null) {
            result = entry.key;
        }

        return result;
    }

    /**
     * Resolves a dotted key recursively: "a.b.c" first finds child a here, then asks a for "b.c",
     * returning null as soon as a level is missing. Within one level only child nodes are
     * compared, through keyEquals, and the first match wins.
     */
    public KeyBindings getKeyBindings (String key) {
	    KeyBindings values = null;
	    int index;
	    if ((index = key.indexOf(keySeparator)) != -1) {
            values = getKeyBindings(key.substring(0, index));
            if (values != null)
            values = values.getKeyBindings(key.substring(index+1));
            return values;
	    }

	    int size = size();
        Object object;
	    for (int i = 0; i < size; i++) {
            object = elementAt(i);
            if (object instanceof KeyBindings) {
                values = (KeyBindings)object;
                if (keyEquals(values.key, key)) {
                    return values;
                }
	        }
	    }

        return null;
    }

    /**
     * addKeyBindings would also reuse an existing path; this only skips that walk when the lookup
     * already succeeds.
     */
    public KeyBindings getKeyBindingsOrAdd (String key) {
	    KeyBindings keyBindings = getKeyBindings(key);
	    if (keyBindings == null) {
            keyBindings = addKeyBindings(key);
	    }
	    return keyBindings;
    }

    /**
     * Same null rules as getFirstValue, applied to the last element.
     */
    public String getLastValue (String key) {
        Vector values = getKeyBindings(key);
        Object object;
        String result = null;

        if (values != null && values.size() > 0) {
	        if ((object = values.lastElement()) instanceof String)
                result = (String)object;
	    }

        return result;
    }

    public StreamTokenizer getTokenizer(Reader reader) {
        StreamTokenizer tokenizer = new StreamTokenizer(reader);

        configTokenizer (tokenizer);

        return tokenizer;
    }

    /**
     * Rebuilds the syntax from scratch so read can call it again after the comment branch widens
     * the word characters. Every control character and the space separate tokens, and punctuation
     * not listed here, such as '=', comes back as a single-character token.
     */
    public void configTokenizer (StreamTokenizer tokenizer) {

        tokenizer.resetSyntax();

        // Line ends must come back as tokens because read ends a key's value list at the end of
        // its line.
        tokenizer.eolIsSignificant(true);

        // delimiters and the comment character come back as single-character tokens
        tokenizer.ordinaryChar(openDelim);
        tokenizer.ordinaryChar(closeDelim);
        tokenizer.ordinaryChar(commentChar);

        // word characters
        tokenizer.wordChars('a','z');
        tokenizer.wordChars('A','Z');
        tokenizer.wordChars('0','9');
        // Also accepts Latin-1 letters and symbols in words.
        tokenizer.wordChars(160, 255);
        tokenizer.wordChars('-','-');
        // The separator '.' is part of a word, so a dotted key reads as one token.
        tokenizer.wordChars('.','.');
        tokenizer.wordChars('/','/');
        tokenizer.wordChars('\\','\\');
        tokenizer.wordChars('_','_');
        tokenizer.wordChars(':',':');

        // Quoted strings go through StreamTokenizer's escape handling, which undoes the backslash
        // escaping that write applies to quotes and backslashes.
        tokenizer.quoteChar('"');
        tokenizer.quoteChar('\'');

        // whitespace
        tokenizer.whitespaceChars(0, ' ');
    }

    /**
     * Returns null for a missing key, for an index outside the values (negative too, since Vector
     * throws ArrayIndexOutOfBoundsException), or when that element is a child node.
     */
    public String getValue (String key, int index) {
        Vector values = getKeyBindings(key);
        String result = null;
        Object object;

	    try {
            if (values != null) {
	            if ((object = values.elementAt(index)) instanceof String)
                result = (String)object;
	        }
        } catch (ArrayIndexOutOfBoundsException e) {
	        return null;
        }  

	    return result;
    }

    public String getValue (String key) {
	    return getFirstValue(key);
    }

    /**
     * Like getFirstValue but picks the child by position instead of by key; the same elementAt and
     * cast failures as getKeyAt apply.
     */
    public String getValueAt (int index) {
        KeyBindings entry = (KeyBindings)elementAt(index);
        String result = null;
        Object object;

        if (entry != null && entry.size() > 0) {
	        if ((object = entry.firstElement()) instanceof String)
                result = (String)object;
	    }

        return result;
    }

    /**
     * The default also applies to a key whose first element is a child node, since getFirstValue
     * returns null there.
     */
    public String getValueDefault (String key, String defaultValue) {
        String value = getFirstValue(key);
        if (value == null)
            value = defaultValue;
        return value;
    }

    public KeyBindings getValues (String key) {
	    return getKeyBindings(key);
    }

    public KeyBindings getValuesAt (int index) {
	    return (KeyBindings)elementAt(index);
    }

    public boolean keyEquals (String key1, String key2) {
	    if (ignoreCase)
            return key1.equalsIgnoreCase(key2);
        else
            return key1.equals(key2);
    }

    public void read(Reader reader) throws IOException {
	    // Passes doVersion so the first line is checked as the version line that write(Writer)
	    // puts first.
	    read(getTokenizer(reader), openDelim, closeDelim, true);
    }

    /**
     * Reads lines of the form key value value into child nodes of this one. When an opening
     * delimiter appears among the values, the child just created reads the following lines into
     * itself until a closing delimiter returns, so "window {" then "size 10" then "}" gives window
     * a child size holding "10". With doVersion set, the first line's key is not stored and its
     * first value must be a version number.
     */
    public synchronized void read (StreamTokenizer tokenizer, char openDelim, char closeDelim,
				    boolean doVersion) throws IOException {
        int ttype;
        String key;
	    String value;
	    KeyBindings keyBindings = null;
        Vector comments = null;

	    while ((ttype = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
            if (ttype == StreamTokenizer.TT_EOL)
                continue;
            key = null;
		    switch (ttype) {
		    case StreamTokenizer.TT_WORD:
            case '"':
            case '\'':
                key = tokenizer.sval;
                break;
            default:
                // A closing delimiter ends this nesting level; at the top level it simply ends the
                // read.
                if (ttype == closeDelim) {
                    return;
                }

                // Comment lines collect here and are attached to the next key read, so a run of
                // '#' lines all belongs to the key that follows.
                if (ttype == commentChar) {
                    // allow other chars and reset for multiword comments
                    tokenizer.wordChars(0, (int)'ÿ');
                    // With every character a word character and newline ordinary, the rest of the
                    // line comes back as one word token; configTokenizer then restores the normal
                    // syntax.
                    tokenizer.ordinaryChar('\n');
                    tokenizer.eolIsSignificant(true);
                    tokenizer.nextToken();
                    configTokenizer(tokenizer);
                    if (comments == null)
                        comments = new Vector(1);
                    comments.addElement(tokenizer.sval);
                    continue;
                }
		        break;
		    }

            // While the version line is pending no node is created, so the version key itself
            // never enters the tree.
            if (!doVersion) {
                keyBindings = getKeyBindings(key);
                if (keyBindings == null) {
                    keyBindings = new KeyBindings(key);
                    addElement(keyBindings);
                }

                keyBindings.comments = JUtil.append(keyBindings.comments, comments);
                comments = null;
            }

		    // now scan through this key's values
		    while ((ttype = tokenizer.nextToken()) != StreamTokenizer.TT_EOF &&
				    ttype != StreamTokenizer.TT_EOL) {
                // Each pass handles one token up to the end of the line; after a nested block the
                // inner read has consumed the closing delimiter, so the next token is that line's
                // end.
                value = null;
		        switch (ttype) {
		        case StreamTokenizer.TT_WORD:
                case '"':
                case '\'':
			        value = tokenizer.sval;
                    break;
			    default:
			        // Other single-character tokens leave value null and are dropped.
			        if (ttype == openDelim) {
                        keyBindings.read(tokenizer, openDelim, closeDelim, false);
                    }
                }
		        if (value != null && !doVersion)
                    keyBindings.addElement(value);

		        // Only the first token of the version line is checked: "Version 2" passes,
		        // "Version 3" fails, and a token that is not a number, including a non-word token
		        // where value stays null, counts as -1 and fails.
		        if (doVersion) {
                    int ver;
                    try {
                        ver = new Integer(value).intValue();
                    } catch (NumberFormatException e) {
                        ver = -1;
                    }
                    if (ver < 1 || ver > VERSION) {
                        throw new IOException("Can't read file format version "+ver);
                    }

                    doVersion = false;
                }
            }
        }
    }

    /**
     * Assigns the shared static field, so it affects every instance and every configTokenizer call
     * made afterwards.
     */
    public void setCommentChar (char commentChar) {
        this.commentChar = commentChar;
    }

    public void setDelimiters (char openDelim, char closeDelim) {
	    this.openDelim = openDelim;
	    this.closeDelim = closeDelim;
    }

    public void setIgnoreCase (boolean ignoreCase) {
	    this.ignoreCase = ignoreCase;
    }

    public void setKeySeparator (char keySeparator) {
        this.keySeparator = keySeparator;
    }

    /**
     * Only appends when the index equals the size or replaces within range: with values [a, b],
     * index 2 adds a third value, index 1 replaces b, and index 5 or -1 does nothing. A missing
     * key is created only for index 0.
     */
    public synchronized void setValue (String key, String value, int index) {
	    Vector values = getKeyBindings(key);

	    if (values == null && index == 0) {
            addKeyBindings(key).addElement(value);
            return;
	    }

	    if (values != null) {
	        int size = values.size();
	        if (index == size) {
                values.addElement(value);
                return;
	        } else if (index >= 0 && index < size)
		        values.setElementAt(value, index);
	    }
    }

    /**
     * Overwrites element 0; a key that exists with no elements (as an empty value reads back)
     * gets the value added.
     */
    public synchronized void setValue (String key, String value) {
        Vector values = getKeyBindings(key);

        if (values != null && values.isEmpty()) {
            values.addElement(value);
        } else if (values != null) {
	        values.setElementAt(value, 0);            
        } else {
            addKeyBindings(key).addElement(value);
        }
    }

    /**
     * Replaces all elements of the key's node, child nodes included, with the given ones; a null
     * list leaves the key present but empty.
     */
    public synchronized void setValues (String key, Vector newValues) {
        Vector values = getKeyBindings(key);
        int size;

        if (values != null) {
	        values.removeAllElements();
        } else {
            values = addKeyBindings(key);
        }

	    if (newValues != null) {
            size = newValues.size();
	    } else {
            size = 0;
	    }

	    for (int i = 0; i < size; i++) {
	        values.addElement(newValues.elementAt(i));    
	    }
    }

    public void write(Writer writer) throws IOException {
        write(writer, openDelim, closeDelim, 0, true);
    }

    /**
     * Writes each child as its key followed by its values on one line, indented two spaces per
     * level. A child whose first element is a node opens a delimited block, and its children go on
     * the following lines. A leaf writes each value as " value" and, having found no child node,
     * ends the line: a child color with values red and blue comes out as "color red blue".
     */
    public synchronized void write(Writer writer, char openDelim, char closeDelim, int indent, boolean doVersion)
			        throws IOException {
        int size = size();
        int i;
        String result = null;
        Object object;
        KeyBindings keyBindings;
        String string;
        String indentString = "  ";

	    if (doVersion) {
            writeString("Version "+VERSION+"\n", writer);
	    }
        for (i = 0; i < size; i++) {
            object = elementAt(i);
            if (object instanceof KeyBindings) {
                boolean sub = false;
                keyBindings = (KeyBindings)object;

                if (keyBindings.comments != null) {
                    for (int j = 0; j < keyBindings.comments.size(); j++) {
                        string = (String)keyBindings.comments.elementAt(j);
                        writeString("# "+string+"\n", writer);
                    }
                }

            	result = keyBindings.key;

                // Any character outside ASCII letters and digits triggers quoting, so "my-key" is
                // written as "\"my-key\"" with backslashes and quotes escaped.
                if (needsQuoting(result)) {
                    result = "\""+result.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
                }

                for (int in = 0; in < indent; in++) {
                    result = indentString + result;
                }

                writeString(result, writer);

                // Only the first element decides whether a block is opened.
                if (keyBindings.size() > 0 && keyBindings.elementAt(0) instanceof KeyBindings) {
                    sub = true;
                    writeString(" "+openDelim+"\n", writer);
                }

                keyBindings.write(writer, openDelim, closeDelim, indent+1, false);

                if (sub) {
                    string = "";
                    for (int in = 0; in < indent; in++) {
                        string = string + indentString;
                    }
                    writeString(string+closeDelim+"\n", writer);
                }
            } else {
                writer.write(' ');
                string = (String)object;
                if (needsQuoting(string)) {
                    string = "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                }
                writeString(string, writer);
            }
        }

        // result stays null only when this node has no child nodes, which is where a line of
        // values gets its newline; a node with children leaves line ends to them.
        if (result == null)
            writer.write('\n');
    }

    /**
     * Prefixes the written form with this node's key; the text includes the version line because
     * write(Writer) adds it, and "error" is returned if writing fails.
     */
    public String toString1() {
	    CharArrayWriter stringWriter = new CharArrayWriter(100);

	    try {
            write(stringWriter);
	    } catch (IOException e) {
            return "error";
	    }

	    return key+" "+stringWriter;
    }

    private boolean needsQuoting(String string) {
        char c;
        if (string == null)
            return false;
	    for (int i = 0; i < string.length(); i++) {
            c = string.charAt(i);
            if ((c < 'a' || c > 'z') &&	(c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                return true;
            }
	    }
        return false;
    }

    private void writeString (String str, Writer writer) throws IOException {
        writer.write(str);
    }

}
