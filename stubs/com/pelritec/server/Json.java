// Part of the game server stand-in: its small JSON reader and writer.
package com.pelritec.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer for the game server stand-in, so that it runs on a plain JDK
 * (org.json is an Android library). Objects are read as LinkedHashMap, arrays as ArrayList, numbers and
 * booleans as their text.
 */
final class Json {

    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    /** Parses a JSON object; null when the text is not one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        Object value = parse(text);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** Parses a JSON array; null when the text is not one. */
    @SuppressWarnings("unchecked")
    static List<Object> parseArray(String text) {
        Object value = parse(text);
        return value instanceof List ? (List<Object>) value : null;
    }

    /** A value of an object as a string ("" when absent or null; objects and arrays as JSON). */
    static String str(Map<String, Object> object, String key) {
        Object value = object == null ? null : object.get(key);
        return value == null ? "" : value instanceof String ? (String) value : write(value);
    }

    /** Writes maps, lists, strings, numbers and booleans. */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                quote(sb, (String) entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
                sb.append(',');
            }
            close(sb, '}');
        } else if (value instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) value) {
                write(sb, item);
                sb.append(',');
            }
            close(sb, ']');
        } else if (value instanceof String) {
            quote(sb, (String) value);
        } else {
            sb.append(value);
        }
    }

    private static void close(StringBuilder sb, char c) {
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        sb.append(c);
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /** The value of a JSON text; null when it is not valid JSON. */
    private static Object parse(String text) {
        try {
            Json reader = new Json(text);
            Object value = reader.value();
            reader.space();
            return reader.pos == text.length() ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object value() {
        space();
        char c = s.charAt(pos);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            List<Object> list = new ArrayList<Object>();
            pos++;
            if (!next(object ? '}' : ']')) {
                do {
                    if (object) {
                        space();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                } while (next(','));
                expect(object ? '}' : ']');
            }
            return object ? map : list;
        }
        if (c == '"') {
            return string();
        }
        int start = pos;
        while (pos < s.length() && ",:]}{[\" \t\r\n".indexOf(s.charAt(pos)) < 0) {
            pos++;
        }
        if (pos == start) {
            throw new IllegalArgumentException("unexpected " + c + " at " + pos);
        }
        String token = s.substring(start, pos);
        return token.equals("null") ? null : token;
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (char c = s.charAt(pos++); c != '"'; c = s.charAt(pos++)) {
            if (c == '\\') {
                c = s.charAt(pos++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Skips white space, then takes c when it comes next. */
    private boolean next(char c) {
        space();
        if (pos < s.length() && s.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw new IllegalArgumentException("expected " + c + " at " + pos);
        }
    }

    private void space() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }
}
