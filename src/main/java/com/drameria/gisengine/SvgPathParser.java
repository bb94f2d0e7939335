/*
 * Turns an SVG path-data string into a Path whose coordinates are the float values truncated
 * toward zero to int. parse resets the state, requires the first command to be m or M, then
 * dispatches on the current character to one handler per command letter. Each handler consumes its
 * letter and keeps reading coordinate groups while the next character can start a number. It
 * returns on any other character, so one letter can carry several groups. All handlers share the
 * current point, the subpath start and two remembered points, from which the smooth commands
 * reflect their first control.
 */
package com.drameria.gisengine;

import com.drameria.drawing.geometry.Path;

public final class SvgPathParser extends PathTokenizer
{

    private Path path;
    /**
     * Relative commands add to this, and every handler leaves it at the segment's end.
     */
    private float curX;
    private float curY;
    /**
     * After q, Q, t or T this holds the quadratic control point; after every other handler it
     * equals the current point, so a following t or T reflects onto the current point itself.
     */
    private float ctrlX;
    private float ctrlY;
    /**
     * After c, C, s or S this holds the second cubic control point; after every other handler it
     * equals the current point, so a following s or S gets its first control at the current point.
     */
    private float lastX;
    private float lastY;
    /**
     * Set only by the moveto handlers; z returns the current point here.
     */
    private float startX;
    private float startY;
    
    /**
     * Reads exactly one pair relative to the current point, which is (0, 0) when m opens the path,
     * so a leading m acts as an absolute move. parse sends further pairs to lineToRel.
     */
    private void moveToRel() {
        // moveTo (m)
        current = nextChar();
        skipWhitespace();
        curX += readNumber();
        ctrlX = curX;
        lastX = curX;
        skipSeparator();
        curY += readNumber();
        ctrlY = curY;
        lastY = curY;
        // The int casts truncate toward zero: 2.7 becomes 2 and -2.7 becomes -2.
        path.moveTo((int)lastX, (int)lastY);
        startX = lastX;
        startY = lastY;
        skipSeparator();
    }

    /**
     * Serves both an explicit l and the extra pairs after m, which is why the letter is skipped
     * only when current is still l.
     */
    private void lineToRel() {
        // lineTo (l)
        if (current == 'l') {
            current = nextChar();
        }
        skipWhitespace();
        // Each pass reads one x,y pair. The first character that cannot start a number ends the
        // loop and stays in current for parse to dispatch.
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curX += readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    skipSeparator();
                    curY += readNumber();
                    ctrlY = curY;
                    lastY = curY;
                    path.lineTo((int)lastX, (int)lastY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }    

    /**
     * Absolute form of moveToRel: one pair replaces the current point and becomes the subpath
     * start, and later pairs go to lineToAbs.
     */
    private void moveToAbs() {
        // moveTo (M)
        current = nextChar();
        skipWhitespace();
        curX = readNumber();
        ctrlX = curX;
        lastX = curX;
        skipSeparator();
        curY = readNumber();
        ctrlY = curY;
        lastY = curY;
        path.moveTo((int)curX, (int)curY);
        startX = curX;
        startY = curY;
        skipSeparator();
    }

    /**
     * Same as lineToRel with absolute pairs; the L check lets it run straight after moveToAbs.
     */
    private void lineToAbs() {
        // lineTo (L)
        if (current == 'L') {
            current = nextChar();
        }
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curX = readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    skipSeparator();
                    curY = readNumber();
                    ctrlY = curY;
                    lastY = curY;
                    path.lineTo((int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Each number shifts only x, and both remembered points collapse onto the new current point.
     */
    private void horizRel() {
        // horizTo (h)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curX += readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    lastY = curY;
                    ctrlY = curY;
                    path.lineTo((int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Each number sets x outright while y stays as it is.
     */
    private void horizAbs() {
        // horizTo (H)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curX = readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    ctrlY = curY;
                    lastY = curY;
                    path.lineTo((int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Each number shifts only y by the given amount.
     */
    private void vertRel() {
        // vertTo (v)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curY += readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    ctrlY = curY;
                    lastY = curY;
                    path.lineTo((int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Each number sets y outright while x stays as it is.
     */
    private void vertAbs() {
        // vertTo (V)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    curY = readNumber();
                    ctrlX = curX;
                    lastX = curX;
                    ctrlY = curY;
                    lastY = curY;
                    path.lineTo((int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Reads six numbers per segment, all offsets from the segment's start. curX and curY change
     * only after the curve is emitted, so each offset in a group uses the same origin. Example:
     * from (10, 10), c 1 2 3 4 5 6 gives controls (11, 12) and (13, 14) and end (15, 16).
     */
    private void curveToRel() {
        // cubicto (c)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x1 = readNumber();
                    skipSeparator();
                    float y1 = readNumber();
                    skipSeparator();
                    float x2 = readNumber();
                    skipSeparator();
                    float y2 = readNumber();
                    skipSeparator();
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    // lastX and lastY keep the second control for a following s, while ctrlX and
                    // ctrlY hold the end point that then becomes the current point.
                    lastX = curX + x2;
                    lastY = curY + y2;
                    // отсчитываем относительно curX.
                    ctrlX = curX + x;
                    ctrlY = curY + y;

                    path.curveTo((int)(curX + x1), (int)(curY + y1), (int)lastX, (int)lastY, (int)ctrlX, (int)ctrlY);
                    curX = ctrlX;
                    curY = ctrlY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * The second control is read straight into lastX and lastY for a following S, and the end
     * point into curX and curY.
     */
    private void curveToAbs() {
        // cubicto (C)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x1 = readNumber();
                    skipSeparator();
                    float y1 = readNumber();
                    skipSeparator();
                    lastX = readNumber();
                    skipSeparator();
                    lastY = readNumber();
                    skipSeparator();
                    curX = readNumber();
                    skipSeparator();
                    curY = readNumber();
                    ctrlX = curX;
                    ctrlY = curY;

                    path.curveTo((int)x1, (int)y1, (int)lastX, (int)lastY, (int)curX, (int)curY);
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Control and end are both offsets from the start point, so the control is computed before
     * curX and curY move.
     */
    private void quadToRel() {
        // quadTo (q)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x1 = readNumber();
                    skipSeparator();
                    float y1 = readNumber();
                    skipSeparator();
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    ctrlX = curX + x1;
                    ctrlY = curY + y1;
                    // отсчитываем относительно curX.
                    curX += x;
                    curY += y;
                    path.quadTo((int)ctrlX, (int)ctrlY, (int)curX, (int)curY);
                    // lastX and lastY collapse onto the end, so an s after a quadratic gets its
                    // first control at the current point.
                    lastX = curX;
                    lastY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Absolute form of q: the two read points replace the remembered control and the current
     * point.
     */
    private void quadToAbs() {
        // quadTo (Q)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x1 = readNumber();
                    skipSeparator();
                    float y1 = readNumber();
                    skipSeparator();
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    ctrlX = x1;
                    ctrlY = y1;
                    curX = x;
                    curY = y;
                    path.quadTo((int)ctrlX, (int)ctrlY, (int)curX, (int)curY);
                    lastX = curX;
                    lastY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * The first control is lastX and lastY reflected through the current point, taken before
     * either changes. Example: current (10, 10) and last (6, 8) give (14, 12).
     */
    private void smoothCurveToRel() {
        // smoothCurveTo (s)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x2 = readNumber();
                    skipSeparator();
                    float y2 = readNumber();
                    skipSeparator();
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    float x1 = 2 * curX - lastX;
                    float y1 = 2 * curY - lastY;
                    // The second control and the end are offsets from the old current point, so
                    // lastX is set before curX advances.
                    lastX = curX + x2;
                    lastY = curY + y2;
                    // отсчитываем относительно curX.
                    curX += x;
                    curY += y;

                    path.curveTo((int)x1, (int)y1, (int)lastX, (int)lastY, (int)curX, (int)curY);
                    ctrlX = curX;
                    ctrlY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Absolute form of s. The second control (x2, y2) is stored in lastX and lastY after the
     * curve, so a chain of S keeps reflecting.
     */
    private void smoothCurveToAbs() {
        // smoothCurveTo (S)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x2 = readNumber();
                    skipSeparator();
                    float y2 = readNumber();
                    skipSeparator();
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    float x1 = 2 * curX - lastX;
                    float y1 = 2 * curY - lastY;
                    curX = x;
                    curY = y;
                    path.curveTo((int)x1, (int)y1, (int)x2, (int)y2, (int)curX, (int)curY);
                    lastX = x2;
                    lastY = y2;
                    ctrlX = curX;
                    ctrlY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * The control is ctrlX and ctrlY reflected through the current point and stays stored there,
     * so consecutive t segments keep reflecting the previous control. Example: current (4, 0) and
     * previous control (2, 2) give (6, -2).
     */
    private void smoothQuadToRel() {
        // smoothQuadTo (t)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    ctrlX = 2 * curX - ctrlX;
                    ctrlY = 2 * curY - ctrlY;
                    // отсчитываем относительно curX.
                    curX += x;
                    curY += y;
                    path.quadTo((int)ctrlX, (int)ctrlY, (int)curX, (int)curY);
                    lastX = curX;
                    lastY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Absolute form of t: only the end point is read, and the control still comes from reflecting
     * ctrlX and ctrlY.
     */
    private void smoothQuadToAbs() {
        // smoothQuadTo (T)
        current = nextChar();
        skipWhitespace();
        while (true) {
            switch (current) {
                case '+': case '-': case '.':
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                    float x = readNumber();
                    skipSeparator();
                    float y = readNumber();
                    ctrlX = 2 * curX - ctrlX;
                    ctrlY = 2 * curY - ctrlY;
                    curX = x;
                    curY = y;
                    path.quadTo((int)ctrlX, (int)ctrlY, (int)curX, (int)curY);
                    lastX = curX;
                    lastY = curY;
                    skipSeparator();
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * Each call resets the current point and both remembered points to (0, 0) and builds a new
     * Path. Empty or whitespace-only input gives an empty Path; any start other than m or M throws
     * IllegalArgumentException.
     */
    public final Path parse(String input) {
        setInput(input);
        path = new Path();
        curX = curY = ctrlX = ctrlY = lastX = lastY = 0;
        current = nextChar();
        skipWhitespace();
        switch (current) {
            case -1:
                break;
            case 'm':
                moveToRel();
                lineToRel();
                break;
            case 'M':
                moveToAbs();
                lineToAbs();
                break;
            default:
                throw new IllegalArgumentException();
        }
        while (true) {
            switch (current) {
                // -1 marks end of input; the check after skipWhitespace throws if the tokenizer
                // still reports a character.
                case -1:
                    skipWhitespace();
                    if (current != -1) {
                        throw new IllegalArgumentException();
                    }
                    return path;
                case 'z':
                case 'Z':
                    // Consumes the letter, closes the subpath and moves the current point back to
                    // the subpath start; lastX, lastY, ctrlX and ctrlY are left as they were.
                    current = nextChar();
                    path.closePath();
                    curX = startX;
                    curY = startY;
                    break;
                // m and M fall through into the line handlers, so pairs after a moveto are read as
                // line-to pairs.
                case 'm':
                    moveToRel();
                case 'l':
                    lineToRel();
                    break;
                case 'M':
                    moveToAbs();
                case 'L':
                    lineToAbs();
                    break;
                case 'h':
                    horizRel();
                    break;
                case 'H':
                    horizAbs();
                    break;
                case 'v':
                    vertRel();
                    break;
                case 'V':
                    vertAbs();
                    break;
                case 'c':
                    curveToRel();
                    break;
                case 'C':
                    curveToAbs();
                    break;
                case 's':
                    smoothCurveToRel();
                    break;
                case 'S':
                    smoothCurveToAbs();
                    break;
                case 'q':
                    quadToRel();
                    break;
                case 'Q':
                    quadToAbs();
                    break;
                case 't':
                    smoothQuadToRel();
                    break;
                case 'T':
                    smoothQuadToAbs();
                    break;
                case ' ':
                case '\r':
                case '\n':
                case '\t':
                    current = nextChar();
                    break;
                // Any character not handled above throws, including a number that directly follows
                // z, since no handler reads it.
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
    
}
