package com.drameria.gisengine;

/**
 * A basic character scanner over a string.
 */
public abstract class TextScanner
{

    /**
     * The next char to be processed
     */
    protected int current;
    private int position;
    private String text;

    /**
     * Skips blank characters, then a comma together with the blanks after it
     *
     * @param separator not used, a comma is always the separator
     */
    protected final void skipWhitespaceAndComma(char separator)
    {
        // Blanks are consumed one per recursive call. Once a non-blank is reached, at most one
        // comma and the blanks after it are taken.
        switch (current)
        {
            case 0x9:
            case 0xA:
            case 0xD:
            case 0x20:
            {
                //skip characters
                current = nextChar();
                skipWhitespaceAndComma(separator);
            }
            break;
            default:
            {
                //skip the comma
                if (current == ',')
                {
                    // Only a single comma is consumed. A second comma stays in current for the
                    // caller.
                    current = nextChar();
                    //ensure no more whitespace remains
                    skipWhitespace();
                }
            }
        }
    }

    /**
     * Initializes the text scanner
     *
     * @param text the text to be scanned
     */
    protected final void setInput(String text)
    {
        if (text == null)
        {
            throw new IllegalArgumentException();
        }
        this.text = text;
        this.position = 0;
        // -1 is also what nextChar returns at end of text. Until the first nextChar call, the
        // scanner looks as if it were at the end.
        this.current = -1;
    }

    /**
     * Extract the next character from the string
     *
     * @return the next character
     */
    protected final int nextChar()
    {
        // A char is never negative, so -1 cannot be mistaken for text.
        return (position < text.length() ? text.charAt(position++) : -1);
    }

    /**
     * Skips blank characters
     */
    protected final void skipWhitespace()
    {
        while (true)
        {
            switch (current)
            {
                case 0x9:
                case 0xA:
                case 0xD:
                case 0x20:
                {
                    //skip characters
                    current = nextChar();
                    continue;
                }
            }
            break;
        }
    }

    /**
     * Skips a comma character
     */
    protected final void skipSeparator()
    {
        skipWhitespaceAndComma(',');
    }
}
