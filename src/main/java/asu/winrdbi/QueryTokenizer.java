/*
 * Splits a query string into tokens and quotes some of them. hasMoreTokens does all the scanning:
 * it skips whitespace, stores one token and advances pos, while nextToken only returns that stored
 * token. Callers must therefore call hasMoreTokens before each nextToken.
 */
package asu.winrdbi;

public class QueryTokenizer {

    public QueryTokenizer(String str) {
        this.str = str;
        pos = 0;
        token = "";
    }

    public String nextToken() {
        return token;
    }

    public boolean hasMoreTokens() {
        for (; pos < str.length() && Character.isWhitespace(str.charAt(pos)); pos++);
        if (pos >= str.length()) {
            return false;
        }
        boolean retVal = true;
        StringBuffer buf = new StringBuffer("");
        char c = str.charAt(pos);
        // Quoted text is returned between triple quotes, so 'ab c' becomes '''ab c'''; an unclosed
        // quote runs to the end of the input.
        if (c == '\'') {
            pos++;
            for (buf.append("'''"); pos < str.length() && (c = str.charAt(pos)) != '\''; pos++) {
                buf.append(c);
            }

            buf.append("'''");
            pos++;
        } else if (isIdStartChar(c)) {
            for (; pos < str.length() && isIdChar(c = str.charAt(pos)); pos++) {
                buf.append(c);
            }

            // Words starting with an upper-case letter or underscore get single quotes: Emp
            // becomes 'Emp', while emp stays emp.
            c = buf.charAt(0);
            if (Character.isUpperCase(c) || c == '_') {
                buf.insert(0, "'");
                buf.append("'");
            }
        } else if (Character.isDigit(c)) {
            // A digit run also takes dots and minus signs, so 3.5-2 is one token.
            for (; pos < str.length() && isNumChar(c = str.charAt(pos)); pos++) {
                buf.append(c);
            }
        } else if (isOpChar(c)) {
            buf.append("'");
            buf.append(c);
            buf.append("'");
            pos++;
        } else {
            // An unknown character such as # is not consumed and the token becomes empty, so every
            // later call also returns false.
            retVal = false;
        }
        token = buf.toString();
        return retVal;
    }

    private boolean isIdStartChar(char ch) {
        if (Character.isLetter(ch) || ch == '_') {
            return true;
        }
        return false;
    }

    private boolean isIdChar(char ch) {
        if (Character.isLetterOrDigit(ch) || ch == '_') {
            return true;
        }
        return false;
    }

    private boolean isNumChar(char ch) {
        if (Character.isDigit(ch) || ch == '.' || ch == '-') {
            return true;
        }
        return false;
    }

    private boolean isOpChar(char ch) {
        if (opChars.indexOf(ch, 0) >= 0) {
            return true;
        }
        return false;
    }

    private static String opChars = "{}|(),.=!+/;\\*-:?%<>";
    private String str;
    private int pos;
    private String token;

}
