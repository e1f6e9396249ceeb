/*
 * Splits a byte stream in properties-file syntax into logical lines. Each byte becomes one char
 * from 0 to 255, leading whitespace and blank lines are dropped, and a line that ends in an odd
 * number of backslashes is joined to the next, though comment lines are never joined. After each
 * readLine call, three flags describe the line just read: whether it starts with '#' or '!',
 * whether it holds nothing but those marks and whitespace, and whether a blank line came before
 * it. ConfProperties.load reads these flags and the package-visible m_arrayLineBuf directly. The
 * read buffer's offsets and m_bAfterCR persist across calls, so a CR LF pair split across two
 * calls still counts as one break.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringUtils;
import com.business.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ConfLineReader
{
    /**
     * Holds raw bytes from the stream. m_nInOff is the next unread index and m_nInLimit the count
     * of valid bytes, which is zero or negative once the stream is exhausted.
     */
    private byte[] m_arrayInBuf;
    /**
     * Receives the chars of the current logical line and grows as needed. Only the first len chars
     * returned by readLine are meaningful.
     */
    char[] m_arrayLineBuf;
    int m_nInLimit;
    int m_nInOff;
    InputStream m_objInStream;
    boolean m_bIsCommentLine;
    boolean m_bIsCommentSeparateLine;
    boolean m_bIsLastLineBlank;
    /**
     * Remembers whether the previous line ended in '\r', so that the following '\n' is not counted
     * as a blank line.
     */
    boolean m_bAfterCR;
    
    public ConfLineReader(final InputStream is) {
        this.m_arrayInBuf = new byte[8192];
        this.m_arrayLineBuf = new char[1024];
        this.m_nInLimit = 0;
        this.m_nInOff = 0;
        this.m_bIsCommentLine = false;
        this.m_bIsCommentSeparateLine = false;
        this.m_bIsLastLineBlank = false;
        this.m_objInStream = is;
    }
    
    /**
     * len must not exceed the value last returned by readLine.
     */
    final String getString(final int len) {
        return Util.toChinese(StringUtils.ascii2Native(new String(this.m_arrayLineBuf, 0, len), "ISO8859_1"));
    }
    
    boolean isCommentLine() {
        return this.m_bIsCommentLine;
    }
    
    boolean isCommentSeparateLine() {
        return this.m_bIsCommentSeparateLine;
    }
    
    boolean isLastLineBlank() {
        return this.m_bIsLastLineBlank;
    }
    
    // Reads one logical line into m_arrayLineBuf; returns its length, or -1 when no further line is available.
    int readLine() throws IOException {
        int len = 0;
        char c = '\0';
        boolean skipWhiteSpace = true;
        boolean isNewLine = true;
        boolean appendedLineBegin = false;
        boolean precedingBackslash = false;
        boolean skipLF = false;
        this.m_bIsCommentLine = false;
        this.m_bIsCommentSeparateLine = false;
        this.m_bIsLastLineBlank = false;
        while (true) {
            // Refills the buffer when it is used up. A read returning -1 or 0 ends the scan with
            // whatever has been collected.
            if (this.m_nInOff >= this.m_nInLimit) {
                this.m_nInLimit = this.m_objInStream.read(this.m_arrayInBuf);
                this.m_nInOff = 0;
                if (this.m_nInLimit <= 0) {
                    break;
                }
            }
            // Masking keeps each byte as a single char from 0 to 255, so multibyte text stays as
            // separate chars for later conversion.
            c = (char)(0xFF & this.m_arrayInBuf[this.m_nInOff++]);
            // Set after a continuation ended by '\r', so that the '\n' of a CR LF pair is
            // swallowed instead of ending the joined line.
            if (skipLF) {
                skipLF = false;
                if (c == '\n') {
                    continue;
                }
            }
            if (skipWhiteSpace) {
                if (c == ' ' || c == '\t' || c == '\f') {
                    continue;
                }
                // Blank lines and leading whitespace are skipped, and mark the line as following a
                // blank one. A '\n' directly after the '\r' that ended the line before is part of
                // that break.
                if (!appendedLineBegin && (c == '\r' || c == '\n')) {
                    if (c == '\r' || !this.m_bAfterCR) {
                        this.m_bIsLastLineBlank = true;
                    }
                    this.m_bAfterCR = (c == '\r');
                    continue;
                }
                appendedLineBegin = false;
                skipWhiteSpace = false;
            }
            // The first non-whitespace char decides whether the line is a comment.
            if (isNewLine) {
                isNewLine = false;
                if (c == '#' || c == '!') {
                    this.m_bIsCommentLine = true;
                    this.m_bIsCommentSeparateLine = true;
                }
            }
            else if (this.m_bIsCommentLine && c != '#' && c != '!' && c != '\r' && c != '\n' && c != ' ' && c != '\t') {
                this.m_bIsCommentSeparateLine = false;
            }
            if (c == '\n' || c == '\r') {
                // Reached when nothing has been collected. For example, a line holding only "\"
                // followed by an empty line leaves len at 0, and scanning restarts as a fresh
                // line.
                if (len == 0) {
                    this.m_bIsCommentLine = false;
                    this.m_bIsCommentSeparateLine = false;
                    isNewLine = true;
                    skipWhiteSpace = true;
                    len = 0;
                    continue;
                }
                // If the break is the stream's last byte, the line is returned as it is, even when
                // it ends in a backslash.
                if (this.m_nInOff >= this.m_nInLimit) {
                    this.m_nInLimit = this.m_objInStream.read(this.m_arrayInBuf);
                    this.m_nInOff = 0;
                    if (this.m_nInLimit <= 0) {
                        return len;
                    }
                }
                if (!precedingBackslash || this.m_bIsCommentLine) {
                    this.m_bAfterCR = (c == '\r');
                    return len;
                }
                // Drops the continuation backslash; whitespace at the start of the next physical
                // line is then skipped.
                --len;
                skipWhiteSpace = true;
                appendedLineBegin = true;
                precedingBackslash = false;
                if (c != '\r') {
                    continue;
                }
                skipLF = true;
            }
            else {
                this.m_arrayLineBuf[len++] = c;
                if (len == this.m_arrayLineBuf.length) {
                    // Doubling grows the buffer from 1024 to 2048 chars when the 1024th char is
                    // stored. A negative product clamps to Integer.MAX_VALUE.
                    int newLength = this.m_arrayLineBuf.length * 2;
                    if (newLength < 0) {
                        newLength = Integer.MAX_VALUE;
                    }
                    final char[] buf = new char[newLength];
                    System.arraycopy(this.m_arrayLineBuf, 0, buf, 0, this.m_arrayLineBuf.length);
                    this.m_arrayLineBuf = buf;
                }
                if (c == '\\') {
                    // Toggling makes pairs cancel: "a\\" ends with an escaped backslash and does
                    // not continue, while "a\" continues.
                    precedingBackslash = !precedingBackslash;
                }
                else {
                    precedingBackslash = false;
                }
            }
        }
        // At end of stream, an empty line or an unterminated final comment gives -1, which ends
        // the caller's loop.
        if (len == 0 || this.m_bIsCommentLine) {
            return -1;
        }
        return len;
    }
}
