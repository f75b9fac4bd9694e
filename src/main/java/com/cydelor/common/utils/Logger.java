/*
 * Most methods write tagged messages to android.util.Log only when DebugUtils.isRelease is false
 * or forceLogEnabled is set. Objects are serialized with JsonUtils.toJson and laid out by
 * formatJson before logging, and the format variants call String.format only when arguments are
 * given. startTimer and stopTimer share the static timerStarts map, so a stop must follow a start
 * with the same tag for elapsed time to be logged.
 */
package com.cydelor.common.utils;

import android.util.Log;

import java.util.HashMap;

public class Logger {
    /**
     * Nothing in this class reassigns this private flag, so it stays false and gating follows
     * DebugUtils.isRelease alone.
     */
    private static boolean forceLogEnabled = false;
    /**
     * Holds each running timer's start time in epoch milliseconds, one entry per tag until
     * stopTimer removes it.
     */
    private static HashMap<String, Long> timerStarts = new HashMap();

    private static void appendIndent(StringBuilder sb, int indent) {
        for(int i = 0; i < indent; ++i) {
            sb.append('\t');
        }

    }

    /**
     * Counts the run of backslashes just before index; an odd count means the character is
     * escaped, e.g. in \" the quote is escaped, while in \\" the backslashes pair up and the quote
     * is not.
     */
    private static boolean isEscaped(String s, int index) {
        int count = 0;
        for (int j = index - 1; j >= 0 && s.charAt(j) == '\\'; --j) {
            ++count;
        }
        return count % 2 == 1;
    }

    /**
     * A null object logs nothing, so toJson never receives null here.
     */
    public static void debugObject(String tag, Object object) {
        if (!isLoggable() && object != null) {
            Log.d(tag, formatJson(JsonUtils.toJson(object)));
        }
    }

    public static void debug(String tag, String text) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            Log.d(tag, text);
        }
    }

    public static void debugWithPrefix(String tag, String prefix, Object setting) {
        // Gated on DebugUtils.isRelease directly, so forceLogEnabled has no effect on this method.
        if (!DebugUtils.isRelease() && setting != null) {
            Log.d(tag, prefix + formatJson(JsonUtils.toJson(setting)));
        }
    }

    /**
     * Logs only the exception's message, with no type or stack trace.
     */
    public static void logException(String tag, Exception exception) {
        if (!isLoggable()) {
            error(tag, exception.getMessage());
        }
    }

    public static void error(String tag, String text) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            Log.e(tag, text);
        }
    }

    public static void errorWithException(String tag, String text, Exception exception) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            if (exception != null) {
                // The message is appended with no separator, e.g. "load failed" and "timeout" give
                // "load failedtimeout".
                text = text + exception.getMessage();
            }

            error(tag, text);
        }
    }

    public static void errorFormat(String tag, String text, Object... args) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            // Like verboseFormat, an empty args array skips String.format.
            if (args != null && args.length > 0) {
                text = String.format(text, args);
            }

            Log.e(tag, text);
        }
    }

    // Pretty-prints JSON by breaking lines and indenting outside of string literals.
    public static String formatJson(String json) {
        // For example, {"a":1} becomes "{\n\t\"a\":1\n}". A quote preceded by an odd number of
        // backslashes does not toggle inString, so escaped quotes stay inside the literal.
        if (json != null && !"".equals(json)) {
            StringBuilder sb = new StringBuilder();
            int indent = 0;
            boolean inString = false;
            char lastChar = 0;

            // The loop header stores each character in lastChar after its body runs, so lastChar
            // is always the previous input character.
            for(int i = 0; i < json.length(); lastChar = json.charAt(i++)) {
                char current = json.charAt(i);
                switch(current) {
                    case '"':
                        if (!isEscaped(json, i)) {
                            inString = !inString;
                        }

                        sb.append(current);
                        break;
                    case '{':
                    case '[':
                        sb.append(current);
                        if (!inString) {
                            sb.append('\n');
                            ++indent;
                            appendIndent(sb, indent);
                        }
                        break;
                    case ',':
                        sb.append(current);
                        // A comma right after a backslash gets no line break.
                        if (lastChar != '\\' && !inString) {
                            sb.append('\n');
                            appendIndent(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        // Closing brackets drop the indent and start a new line before being
                        // appended, so they line up with the line that opened them.
                        if (!inString) {
                            sb.append('\n');
                            --indent;
                            appendIndent(sb, indent);
                        }

                        sb.append(current);
                        break;
                    default:
                        // Everything else, including whitespace already in the input, is copied
                        // unchanged.
                        sb.append(current);
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static void info(String tag, String text) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            Log.i(tag, text);
        }
    }

    // True when logging is suppressed.
    private static boolean isLoggable() {
        return DebugUtils.isRelease() && !forceLogEnabled;
    }

    public static void startTimer(String tag) {
        if (!isLoggable()) {
            // A second start for a running tag is ignored, keeping the first start time.
            if (!timerStarts.containsKey(tag)) {
                long time = System.currentTimeMillis();
                timerStarts.put(tag, time);
                Log.v(tag, "=======timer start=======");
            }
        }
    }

    public static void stopTimer(String tag) {
        if (!isLoggable()) {
            if (timerStarts.containsKey(tag)) {
                long time = System.currentTimeMillis();
                Long timeBase = timerStarts.get(tag);
                timerStarts.remove(tag);
                if (timeBase != null) {
                    Log.v(tag, "=======timer end=======");
                    // Elapsed time is stop minus start, e.g. started at 1000 and stopped at 1250
                    // logs "tag cost 250ms"; a stop without a start logs nothing.
                    Log.v("Performance", tag + " cost " + (time - timeBase) + "ms");
                }
            }

        }
    }

    public static void verboseFormat(String tag, String text, Object... args) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            // Without arguments the text is logged literally, so a % in it is never parsed as a
            // format specifier.
            if (args != null && args.length > 0) {
                text = String.format(text, args);
            }

            Log.v(tag, text);
        }
    }

    public static void warn(String tag, String text) {
        if (!isLoggable() && !StringUtils.isEmpty(text)) {
            Log.w(tag, text);
        }
    }
}
