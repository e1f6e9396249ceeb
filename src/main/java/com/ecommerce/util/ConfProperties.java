/*
 * A Properties subclass that keeps the comment lines around each key so they survive a load and
 * store round trip. load parses lines from ConfLineReader as java.util.Properties does, unescapes
 * keys and values with loadConvert, and files comment lines into two maps: m_mapMemo for comments
 * before a key and m_mapMemoAfter for comments directly after one. getMemo and getMemoAfter
 * rebuild a memo as text joined by CR LF. store writes a date comment, then the sorted entries
 * with blank lines between key groups and each entry's memos placed so that a later load assigns
 * them to the same keys.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;
import com.business.util.Util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class ConfProperties extends Properties
{
    private static final long serialVersionUID = 1L;
    private static final String specialSaveChars = "=: \t\r\n\f#!";
    private static final String DEFAULT_MEMO = "";
    /**
     * Maps a key to the StringList of comment lines read before it. m_mapMemoAfter does the same
     * for the lines that directly follow the key.
     */
    private Hashtable m_mapMemo;
    private Hashtable m_mapMemoAfter;
    
    public ConfProperties() {
        this.m_mapMemo = new Hashtable();
        this.m_mapMemoAfter = new Hashtable();
    }
    
    /**
     * Runs a slice through ascii2Native with ISO8859_1. load applies it to values only; keys go
     * straight to loadConvert.
     */
    private char[] converNative(final char[] str, final int start, final int length) {
        final String arstring = new String(str, start, length);
        final String charset = "ISO8859_1";
        final String nativestring = StringUtils.ascii2Native(arstring, charset);
        return nativestring.toCharArray();
    }
    
    public String getMemo(final String key) {
        return this.getMemo(this.m_mapMemo, key);
    }
    
    /**
     * Joins the stored lines with "\r\n" and normalises single-'#' lines. For example, ["#  note",
     * "## head", "!x"] gives "# note\r\n## head\r\n!x". An unknown key or an empty list gives "".
     */
    private String getMemo(final Hashtable mapMemoValg, final String key) {
        if (mapMemoValg.containsKey(key)) {
            final StringList listMemo = (StringList) mapMemoValg.get(key);
            if (listMemo != null && listMemo.size() > 0) {
                final StringBuffer buf = new StringBuffer();
                for (int i = 0; i < listMemo.size(); ++i) {
                    if (i > 0) {
                        buf.append("\r\n");
                    }
                    final String strInfor = listMemo.getString(i);
                    if (strInfor.startsWith("##")) {
                        buf.append(strInfor);
                    }
                    else if (strInfor.startsWith("#")) {
                        buf.append("# ").append(strInfor.substring(1).trim());
                    }
                    else {
                        buf.append(strInfor);
                    }
                }
                return buf.toString();
            }
        }
        return "";
    }
    
    public String getMemoAfter(final String key) {
        return this.getMemo(this.m_mapMemoAfter, key);
    }
    
    /**
     * Returns every key starting with prefix, in the table's enumeration order and unsorted.
     */
    public String[] getPropertyName(final String prefix) {
        final StringList list = new StringList(this.size());
        final Enumeration en = this.keys();
        while (en.hasMoreElements()) {
            final String key = (String) en.nextElement();
            if (key != null && key.startsWith(prefix)) {
                list.add(key);
            }
        }
        return list.toStringArray();
    }
    
    public synchronized void load(final InputStream inStream) throws IOException {
        final char[] convtBuf = new char[1024];
        final ConfLineReader lr = new ConfLineReader(inStream);
        // The comment lines at the top of the stream, before any blank line or key, are only
        // counted and never kept as memos. They match the header and date lines that store writes.
        int commLines = 0;
        boolean isHadProper = false;
        StringList listMemo = new StringList();
        StringList listMemoAfter = new StringList();
        String preKey = null;
        int limit;
        while ((limit = lr.readLine()) >= 0) {
            // After the header phase, a comment directly after a key (no blank line between) goes
            // to that key's after-list. Otherwise it goes to the list for the next key, and
            // clearing isHadProper keeps the following comments there too.
            if (lr.isCommentLine() && (commLines >= 2 || lr.isLastLineBlank())) {
                commLines = 2;
                if (isHadProper && preKey != null && !lr.isLastLineBlank()) {
                    listMemoAfter.add(StringUtils.ascii2Native(new String(lr.m_arrayLineBuf, 0, limit), "ISO8859_1"));
                }
                else {
                    isHadProper = false;
                    listMemo.add(StringUtils.ascii2Native(new String(lr.m_arrayLineBuf, 0, limit), "ISO8859_1"));
                }
            }
            else if (lr.isCommentLine()) {
                ++commLines;
            }
            else {
                int keyLen = 0;
                int separatorIndex = limit;
                boolean hasSep = false;
                boolean precedingBackslash = false;
                // The key ends at the first unescaped '=', ':' or whitespace char. An escaped
                // separator such as "a\=b" stays part of the key.
                while (keyLen < limit) {
                    final char c = lr.m_arrayLineBuf[keyLen];
                    if ((c == '=' || c == ':') && !precedingBackslash) {
                        separatorIndex = keyLen + 1;
                        hasSep = true;
                        break;
                    }
                    if ((c == ' ' || c == '\t' || c == '\f') && !precedingBackslash) {
                        separatorIndex = keyLen + 1;
                        break;
                    }
                    if (c == '\\') {
                        precedingBackslash = !precedingBackslash;
                    }
                    else {
                        precedingBackslash = false;
                    }
                    ++keyLen;
                }
                // Skips whitespace and at most one '=' or ':' after it. For "key = value", the
                // scan stops at the space (separatorIndex 4), takes the '=' there as the
                // separator, skips the next space, and the value starts at 'v'.
                while (separatorIndex < limit) {
                    final char c = lr.m_arrayLineBuf[separatorIndex];
                    if (c != ' ' && c != '\t' && c != '\f') {
                        if (hasSep || (c != '=' && c != ':')) {
                            break;
                        }
                        hasSep = true;
                    }
                    ++separatorIndex;
                }
                final String key = this.loadConvert(lr.m_arrayLineBuf, 0, keyLen, convtBuf);
                final char[] chars = this.converNative(lr.m_arrayLineBuf, separatorIndex, limit - separatorIndex);
                final String element = this.loadConvert(chars, 0, chars.length, convtBuf);
                // A duplicate key replaces the earlier value. Its memo is replaced only when new
                // comment lines were collected for it.
                this.put(key, element);
                if (preKey != null) {
                    // Comments sitting between two keys with no blank line were first taken as the
                    // previous key's after-memo. When the new key has no memo of its own, they are
                    // moved to it instead. In "a=1 / # about b / b=2", the comment becomes b's
                    // memo, but a blank line before b keeps it with a.
                    if (!lr.isLastLineBlank() && listMemo.size() == 0 && listMemoAfter.size() > 0) {
                        listMemo = listMemoAfter;
                        listMemoAfter = new StringList();
                    }
                    if (listMemoAfter.size() > 0) {
                        this.m_mapMemoAfter.put(preKey, listMemoAfter);
                        listMemoAfter = new StringList();
                    }
                }
                if (listMemo.size() > 0) {
                    this.m_mapMemo.put(key, listMemo);
                    listMemo = new StringList();
                }
                // From here on, a comment with no blank line before it counts as following this
                // key, and the header phase is over.
                preKey = key;
                isHadProper = true;
                commLines = 2;
            }
        }
    }
    
    private String loadConvert(final char[] in, final int offset, final int len, char[] convtBuf) {
        // The enlarged buffer is local to this call, so the caller's array keeps its size.
        if (convtBuf.length < len) {
            int newLen = len * 2;
            if (newLen < 0) {
                newLen = Integer.MAX_VALUE;
            }
            convtBuf = new char[newLen];
        }
        final char[] out = convtBuf;
        int outLen = 0;
        final int end = offset + len;
        int off = offset;
        while (off < end) {
            char aChar = in[off++];
            if (aChar == '\\') {
                if ((aChar = in[off++]) == 'u') {
                    int value = 0;
                    final StringBuffer unicodeEscape = new StringBuffer(7);
                    unicodeEscape.append("\\u");
                    for (int i = 0; i < 4; ++i) {
                        aChar = in[off++];
                        unicodeEscape.append(aChar);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9': {
                                value = (value << 4) + aChar - 48;
                                break;
                            }
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F': {
                                value = (value << 4) + 10 + aChar - 65;
                                break;
                            }
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f': {
                                value = (value << 4) + 10 + aChar - 97;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException("Malformed \\uxxxx encoding. \\u后面必须接4位16进制的数字！错误出现在数据：\"" + String.valueOf(in) + "\" 中的：\"" + unicodeEscape + "\"");
                            }
                        }
                    }
                    out[outLen++] = (char)value;
                }
                else {
                    if (aChar == 't') {
                        aChar = '\t';
                    }
                    else if (aChar == 'r') {
                        aChar = '\r';
                    }
                    else if (aChar == 'n') {
                        aChar = '\n';
                    }
                    else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    out[outLen++] = aChar;
                }
            }
            else {
                out[outLen++] = aChar;
            }
        }
        return new String(out, 0, outLen);
    }
    
    private String saveConvert(final String theString, final boolean escapeSpace) {
        final int len = theString.length();
        final StringBuffer outBuffer = new StringBuffer(len * 2);
        for (int x = 0; x < len; ++x) {
            char aChar = theString.charAt(x);
            switch (aChar) {
                case '\t': {
                    outBuffer.append('\\');
                    outBuffer.append('t');
                    continue;
                }
                case '\n': {
                    outBuffer.append('\\');
                    outBuffer.append('n');
                    continue;
                }
                case '\f': {
                    outBuffer.append('\\');
                    outBuffer.append('f');
                    continue;
                }
                case '\r': {
                    outBuffer.append('\\');
                    outBuffer.append('r');
                    continue;
                }
                case ' ': {
                    if (x == 0 || escapeSpace) {
                        outBuffer.append('\\');
                    }
                    outBuffer.append(' ');
                    continue;
                }
                case '\\': {
                    outBuffer.append('\\');
                    outBuffer.append('\\');
                    continue;
                }
                default: {
                    if (aChar < ' ' || aChar > '~') {
                        outBuffer.append(aChar);
                        continue;
                    }
                    // Only '=', ':', '#' and '!' can reach this check, since whitespace is handled
                    // by the cases above. For example, "a:b" is saved as "a\:b".
                    if ("=: \t\r\n\f#!".indexOf(aChar) != -1) {
                        outBuffer.append('\\');
                    }
                    outBuffer.append(aChar);
                    continue;
                }
            }
        }
        return outBuffer.toString();
    }
    
    public synchronized void store(final OutputStream out, final String header) throws IOException {
        final StringList listSort = new StringList();
        String nextWordKey = null;
        boolean isHadLineSpace = false;
        // ISO-8859-1 maps each char below 256 to one byte.
        final BufferedWriter awriter = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
        if (header != null) {
            writeln(awriter, "#" + header);
        }
        writeln(awriter, "#" + new Date().toString());
        // The loop body is empty; the update clause collects every key so the entries can be
        // written in sorted order.
        for (final Enumeration e = this.keys(); e.hasMoreElements(); listSort.add((String)e.nextElement())) {}
        final String[] listSotToArr = listSort.toStringArray();
        Arrays.sort(listSotToArr);
        for (int i = 0; i < listSotToArr.length; ++i) {
            final String key = listSotToArr[i];
            String val = (String) this.get(key);
            final String keyMemo = this.getMemo(key);
            final String keyMemoAfter = this.getMemoAfter(key);
            final String temKey = this.saveConvert(key, true);
            // Values of these two keys, and of any key whose lowercase form starts with
            // "message.", are written without escaping.
            if (!"system.app.name".equals(temKey) && !"system.email.administrator".equals(temKey) && !temKey.toLowerCase().startsWith("message.")) {
                val = this.saveConvert(val, false);
            }
            // 46 is the char code of '.'. A key such as "db.url" belongs to group "db". A blank
            // line is written when the group changes, or when a key has no dot or starts with one,
            // unless a blank line was just written. For "db.url", "db.user", "mail.host", blank
            // lines precede "db.url" and "mail.host" only.
            final int index = temKey.indexOf(46);
            if (index > 0) {
                if (!temKey.substring(0, index).equals(nextWordKey)) {
                    nextWordKey = temKey.substring(0, index);
                    if (!isHadLineSpace) {
                        writeln(awriter, "");
                        isHadLineSpace = true;
                    }
                }
            }
            else if (!isHadLineSpace) {
                writeln(awriter, "");
                isHadLineSpace = true;
            }
            if (keyMemo.length() > 0) {
                // A blank line before the memo makes load treat it as this key's memo rather than
                // the previous key's after-memo.
                if (!isHadLineSpace) {
                    writeln(awriter, "");
                }
                writeln(awriter, keyMemo);
            }
            writeln(awriter, String.valueOf(temKey) + "=" + val);
            if (keyMemoAfter.length() > 0) {
                // The after-memo directly follows its key, so load files it as an after-memo. The
                // blank line after it stops the next key from taking it over.
                writeln(awriter, keyMemoAfter);
                writeln(awriter, "");
                isHadLineSpace = true;
            }
            else {
                isHadLineSpace = false;
            }
        }
        // Only flushes; the caller owns the stream and closes it.
        awriter.flush();
    }
    
    private static void writeln(final BufferedWriter bw, final String line) throws IOException {
        // Loaded values and comments hold native text while set() stores UTF-8 bytes as chars;
        // both are written as their UTF-8 bytes, which load reads back.
        bw.write(Util.toUnicode(Util.toChinese(line)));
        bw.newLine();
    }
}
