// Stand-in for the app's backend server: a small JSON reader and writer (JDK only), so the
// server runs the same under a plain JVM and under Robolectric.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects become LinkedHashMap (key order kept), arrays ArrayList, numbers Long or Double,
 * true/false Boolean and null null.
 */
final class Json {

    private final String strText;
    private int iPos;

    private Json(String strText) {
        this.strText = strText;
    }

    static Object parse(String strText) {
        Json oParser = new Json(strText);
        oParser.skipSpace();
        Object oValue = oParser.readValue();
        oParser.skipSpace();
        if (oParser.iPos != strText.length()) {
            throw oParser.error("text after the value");
        }
        return oValue;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object oValue) {
        return (Map<String, Object>) oValue;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object oValue) {
        return (List<Object>) oValue;
    }

    /** The value as text: "" for a missing key, numbers without a ".0" when whole. */
    static String str(Map<String, Object> oMap, String strKey) {
        Object oValue = oMap.get(strKey);
        if (oValue == null) {
            return "";
        }
        if (oValue instanceof Double || oValue instanceof Long) {
            return write(oValue);
        }
        return oValue.toString();
    }

    static double num(Map<String, Object> oMap, String strKey) {
        Object oValue = oMap.get(strKey);
        if (oValue instanceof Number) {
            return ((Number) oValue).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(oValue));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String write(Object oValue) {
        return write(oValue, false);
    }

    /** With bEscapeSpaces, spaces in strings are written as \u0020, so the text has none. */
    static String write(Object oValue, boolean bEscapeSpaces) {
        StringBuilder oOut = new StringBuilder();
        write(oValue, oOut, bEscapeSpaces);
        return oOut.toString();
    }

    private static void write(Object oValue, StringBuilder oOut, boolean bEscapeSpaces) {
        if (oValue == null) {
            oOut.append("null");
        } else if (oValue instanceof String) {
            quote((String) oValue, oOut, bEscapeSpaces);
        } else if (oValue instanceof Map) {
            oOut.append('{');
            boolean bFirst = true;
            for (Map.Entry<?, ?> oEntry : ((Map<?, ?>) oValue).entrySet()) {
                if (!bFirst) {
                    oOut.append(',');
                }
                bFirst = false;
                quote(String.valueOf(oEntry.getKey()), oOut, bEscapeSpaces);
                oOut.append(':');
                write(oEntry.getValue(), oOut, bEscapeSpaces);
            }
            oOut.append('}');
        } else if (oValue instanceof List) {
            oOut.append('[');
            boolean bFirst = true;
            for (Object oItem : (List<?>) oValue) {
                if (!bFirst) {
                    oOut.append(',');
                }
                bFirst = false;
                write(oItem, oOut, bEscapeSpaces);
            }
            oOut.append(']');
        } else if (oValue instanceof Double || oValue instanceof Float) {
            double d = ((Number) oValue).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                oOut.append((long) d);
            } else {
                oOut.append(d);
            }
        } else {
            // Long, Integer and Boolean
            oOut.append(oValue.toString());
        }
    }

    private static void quote(String strValue, StringBuilder oOut, boolean bEscapeSpaces) {
        oOut.append('"');
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            switch (c) {
                case '"':
                    oOut.append("\\\"");
                    break;
                case '\\':
                    oOut.append("\\\\");
                    break;
                case '\n':
                    oOut.append("\\n");
                    break;
                case '\r':
                    oOut.append("\\r");
                    break;
                case '\t':
                    oOut.append("\\t");
                    break;
                default:
                    if (c < 0x20 || (c == ' ' && bEscapeSpaces)) {
                        oOut.append(String.format("\\u%04x", (int) c));
                    } else {
                        oOut.append(c);
                    }
            }
        }
        oOut.append('"');
    }

    private Object readValue() {
        if (iPos >= strText.length()) {
            throw error("unexpected end");
        }
        char c = strText.charAt(iPos);
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return readString();
            case 't':
                readWord("true");
                return Boolean.TRUE;
            case 'f':
                readWord("false");
                return Boolean.FALSE;
            case 'n':
                readWord("null");
                return null;
            default:
                return readNumber();
        }
    }

    private Map<String, Object> readObject() {
        Map<String, Object> oMap = new LinkedHashMap<String, Object>();
        iPos++;
        skipSpace();
        if (peek() == '}') {
            iPos++;
            return oMap;
        }
        while (true) {
            skipSpace();
            if (peek() != '"') {
                throw error("expected a key");
            }
            String strKey = readString();
            skipSpace();
            expect(':');
            skipSpace();
            oMap.put(strKey, readValue());
            skipSpace();
            char c = next();
            if (c == '}') {
                return oMap;
            }
            if (c != ',') {
                throw error("expected , or }");
            }
        }
    }

    private List<Object> readArray() {
        List<Object> oList = new ArrayList<Object>();
        iPos++;
        skipSpace();
        if (peek() == ']') {
            iPos++;
            return oList;
        }
        while (true) {
            skipSpace();
            oList.add(readValue());
            skipSpace();
            char c = next();
            if (c == ']') {
                return oList;
            }
            if (c != ',') {
                throw error("expected , or ]");
            }
        }
    }

    private String readString() {
        expect('"');
        StringBuilder oOut = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') {
                return oOut.toString();
            }
            if (c != '\\') {
                oOut.append(c);
                continue;
            }
            char e = next();
            switch (e) {
                case 'b':
                    oOut.append('\b');
                    break;
                case 'f':
                    oOut.append('\f');
                    break;
                case 'n':
                    oOut.append('\n');
                    break;
                case 'r':
                    oOut.append('\r');
                    break;
                case 't':
                    oOut.append('\t');
                    break;
                case 'u':
                    if (iPos + 4 > strText.length()) {
                        throw error("bad \\u escape");
                    }
                    oOut.append((char) Integer.parseInt(strText.substring(iPos, iPos + 4), 16));
                    iPos += 4;
                    break;
                default:
                    // \" \\ \/
                    oOut.append(e);
            }
        }
    }

    private Object readNumber() {
        int iStart = iPos;
        while (iPos < strText.length() && "+-0123456789.eE".indexOf(strText.charAt(iPos)) >= 0) {
            iPos++;
        }
        String strNumber = strText.substring(iStart, iPos);
        if (strNumber.isEmpty()) {
            throw error("unexpected character");
        }
        if (strNumber.indexOf('.') < 0 && strNumber.indexOf('e') < 0 && strNumber.indexOf('E') < 0) {
            return Long.parseLong(strNumber);
        }
        return Double.parseDouble(strNumber);
    }

    private void readWord(String strWord) {
        if (!strText.startsWith(strWord, iPos)) {
            throw error("unexpected word");
        }
        iPos += strWord.length();
    }

    private void skipSpace() {
        while (iPos < strText.length() && Character.isWhitespace(strText.charAt(iPos))) {
            iPos++;
        }
    }

    private char peek() {
        if (iPos >= strText.length()) {
            throw error("unexpected end");
        }
        return strText.charAt(iPos);
    }

    private char next() {
        char c = peek();
        iPos++;
        return c;
    }

    private void expect(char c) {
        if (next() != c) {
            throw error("expected " + c);
        }
    }

    private IllegalArgumentException error(String strWhat) {
        return new IllegalArgumentException("JSON: " + strWhat + " at " + iPos);
    }
}
