/*
 * Parses a decimal number with optional sign, fraction and exponent from characters supplied by
 * TextScanner's current and nextChar. Up to nine significant digits go into an int mantissa while
 * a decimal exponent tracks dropped integer digits and fraction digits; the two are combined
 * through the POW10 table at the end. On success the scan leaves current on the first character
 * after the number.
 */
package com.drameria.gisengine;

/**
 * A specialized tokenizer that parses floating point numbers
 * from the scanned text.
 */
public class PathTokenizer extends TextScanner {

    /**
     * POW10[i] holds 10^i as a float for i 0..128, built by repeated multiplication, so each entry
     * carries the rounding of the ones before it.
     */
    private static final float POW10[] = new float[129];
    static {
        float p = 0.1f;
        for (int i = 0; i < POW10.length; i++) {
            p *= 10.0f;
            POW10[i] = p;
        }
    }
    
    
  
    /**
     * Accepts forms such as -12, .5, 3.e2 and 1.5E-3; a first character that cannot start a number
     * throws IllegalArgumentException.
     */
    public final float parseFloat(boolean wsp_then_comma) {
        boolean eat_int = true;
        boolean eat_fraction = true;
        boolean got_digits = false;
        boolean negative_exp = false;
        // negative_num is true for a non-negative number and is cleared by a leading '-'; the sign
        // is applied only at the end.
        boolean negative_num = true;
        int i = 0;
        int integer = 0;
        int exponent = 0;
        int exponent_digits = 0;
        int exponent_value = 0;

        // A current of -1 means no character is held yet, so one is read before parsing.
        if(current==-1)
           current=this.nextChar();
        
        switch (current) {
        case '+':
            current =  this.nextChar();
            negative_num = true;
            break;
        case '-':
            negative_num = false;
            current = this.nextChar();
            break;
        }
        //// strip out the int
        switch (current) {
        // Leading zeros: for 007 the loop stops on '7' with eat_int still set. 0., 0e or a lone 0
        // count as digits seen with no integer part left to eat, and any other character returns 0
        // at once, so 0, gives 0.0f.
        case '0':
            // skip leading zeros
            leading_zeros:
            for (;;) {   
                 current=this.nextChar();
                switch (current) {
                case '0':break;
                case '1': case '2': case '3': case '4':case '5':
                case '6':case '7':case '8':case '9':
                    break leading_zeros;
                case -1: case '.': case 'e': case 'E':
                    eat_int = false;
                    got_digits = true;
                    break leading_zeros;
                default:
                    return 0.0f;
                }
            }
            break;
         case '1': case '2': case '3': case '4': case '5':
        case '6':case '7':case '8':case '9':
            break;
        case '.':
            eat_int = false;
            break;
        default:
            throw new IllegalArgumentException("" + (char) current);
        }
        if (eat_int) {
            got_digits = true;

            outer1:
            for (;;) {
                // Nine digits always fit in an int (at most 999,999,999); each further integer
                // digit raises exponent instead, so 12345678901 keeps 123456789 with exponent 2.
                if (i < 9) {
                    i++;
                    integer = 10 * integer + (current - '0');
                } else {
                    exponent++;
                }
                current =this.nextChar();
                switch (current) {
                case '0':case '1':case '2': case '3': case '4': case '5':
                case '6':case '7':case '8':case '9':
                    break;
                default:
                    break outer1;
                }
            }

        }

        // see if we need to eat the fraction

        if (current == '.') {
            // eat fraction
            current = this.nextChar();
            switch (current) {
            
            case '0':
                // With no significant digit yet, fraction zeros only lower the exponent, then the
                // code falls through to the digit case. For 0.005 this loop reads '0' and '5',
                // leaving exponent -2, and the digit loop below makes the mantissa 5 with exponent
                // -3.
                if (i == 0) {
                    // no significant digits yet: skip leading zeros of the fraction
                    outer:
                        for (;;) {
                            current = this.nextChar();
                            exponent--;
                             switch (current) {
                             case '0': break ;
                             case '1':case '2': case '3': case '4': case '5':
                             case '6':case '7':case '8':case '9':
                                 break outer;
                                 default: eat_fraction = false;
                                    break outer ;
                             }
                        }
                }
            case '1':case '2': case '3': case '4': case '5':
            case '6':case '7':case '8':case '9':
                break;
            default:
                // A '.' without a following digit is accepted only after integer digits, as in 5.,
                // and throws when no digit came before it.
                if (!got_digits) {
                    throw new IllegalArgumentException();
                }
                eat_fraction = false;
                break;
            }
            if (eat_fraction) {
                outer:
                    for (;;) {
                        // Fraction digits past the ninth are dropped without changing the
                        // exponent.
                        if (i < 9) {
                            i++;
                            integer = (integer * 10) + (current - '0');
                            exponent--;
                        }
                        current = this.nextChar();
                        switch (current) {
                        case '0':case '1':case '2': case '3': case'4': case '5':
                        case '6':case'7': case '8':case '9':
                            break;
                        default:
                            break outer;
                        }
                    }
            }
        }
        outer_fraction: switch (current) {
        case 'e':
        case 'E':
            current = this.nextChar();
            switch (current) {
            // '-' sets the flag and falls through to '+', which also demands a digit next.
            case '-':
                negative_exp = true;
            case '+':
                current = this.nextChar();
                switch (current) {
                case '0': case '1':case '2': case '3':case '4': case '5':
                case '6':case '7':case '8':case '9':
                    break;
                default: throw new IllegalArgumentException();
                }
                break;
            case '0': case '1':case '2':
            case '3':case '4':case '5':
            case '6':case '7':case '8':case '9':
                break;
            default:
                throw new IllegalArgumentException();
            }
            // Leading exponent zeros are skipped; if only zeros follow, as in 1e00, parsing ends
            // with exponent_value 0.
            if (current == '0') {
                ignore_zeros:
                    for (;;) {
                        current =this.nextChar();
                        switch (current) {
                        case '0': break;
                        case '1':case '2': case '3': case '4':case '5':
                        case '6': case '7': case '8': case '9':
                            break ignore_zeros;
                            default: 
                                break outer_fraction ;
                        
                        }
                    }
            }
            exponent_eater:
                for (;;) {
                    // Only the first three exponent digits enter exponent_value.
                    if (exponent_digits < 3) {
                        exponent_digits++;
                        exponent_value = exponent_value * 10 + (current - '0');
                    }
                    current = this.nextChar();
                    switch (current) {
                    case '0':case '1':case '2': case '3':case '4': case '5':
                    case '6': case '7': case '8': case '9':
                        break;
                        default: 
                              break exponent_eater;
                    }
                }
           break;
            default:break;    
           }
        // For 1.5e3 the mantissa is 15 with exponent -1 and exponent_value 3, so total_exponent is
        // 2 and the result is 15*100 = 1500.
        int total_exponent = (negative_exp ? -exponent_value : exponent_value) + exponent;
        if (!negative_num)
                integer = -integer;
        // Totals below -125 or a zero mantissa give 0.0f; totals above 128 give an infinity
        // carrying the mantissa's sign.
        if ((total_exponent < -125) || (integer == 0))
                return 0.0f;
        if (total_exponent > 128)
                return integer > 0 ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
        if (total_exponent != 0) {
                    // Only a positive mantissa can meet this test, since negation happened above.
                    if (integer >= 67108864 /*2^26*/)
                        integer++;
                if (total_exponent > 0) {
                        return integer * (POW10[total_exponent]);
                }
                        // A negative total divides by the power of ten instead of multiplying.
                        return (integer / POW10[-total_exponent]);
                }
        return integer;
    }

    public final float readNumber() {
        return parseFloat(false);
    }

}
