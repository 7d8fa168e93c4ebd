package com.rennerix.idt.commons.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

@Deprecated
public class CSVReader {
    StreamTokenizer tokenizer;
    Reader reader;

    public CSVReader(Reader reader) {
        this.reader = reader;
        // After resetSyntax every character is ordinary; codes 32 to 255 are then made word
        // characters, so spaces stay inside a field.
        tokenizer = new StreamTokenizer(reader);
        tokenizer.resetSyntax();
        tokenizer.wordChars(32, 255);
        tokenizer.quoteChar('"');
        // Made ordinary last because the comma falls inside the word range and must still end a
        // field.
        tokenizer.ordinaryChar(',');
    }

    /**
     * Reads one line into the given fields and skips the empty lines
     * following it.
     *
     * @param fields receives the values of the line, missing ones are empty
     * @return false when the end of input was reached before anything of
     *         a line was read.
     * @throws IOException
     */
    public boolean readLine(String[] fields) throws IOException {
        for (int index = 0; index < fields.length; index++) {
            fields[index] = "";
        }

        int index = 0;
        int token = tokenizer.nextToken();
        boolean read = token != StreamTokenizer.TT_EOF;

        // Line breaks arrive as ordinary '\n' and '\r' tokens.
        while (token != StreamTokenizer.TT_EOF && token != '\n' && token != '\r') {
            // Fields beyond the array length are read but dropped.
            if (index < fields.length) {
                if (token == ',') {
                    index++;
                } else if (token == StreamTokenizer.TT_NUMBER) {
                    fields[index] = Double.toString(tokenizer.nval);
                } else if (token == StreamTokenizer.TT_WORD) {
                    fields[index] += tokenizer.sval;
                } else if (token == '\"') {
                    fields[index] += tokenizer.sval;
                } else {
                    // Any other ordinary character, such as a tab, is kept in the field's text.
                    fields[index] += (char) token;
                }
            }

            token = tokenizer.nextToken();
        }

        if (!read) {
            // EOF, and nothing read
            return false;
        }

        // skip all the empty lines
        while (token == '\n' || token == '\r') {
            token = tokenizer.nextToken();
        }

        // return token to tokenizer
        tokenizer.pushBack();

        return true;
    }

    public void close() throws IOException {
        reader.close();
    }
}
