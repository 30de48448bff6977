package com.quaritra.compliance.android.utils;

import com.google.common.base.Strings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small shared helpers: SQL text pieces, reflection, equality and display text.
 */
public final class Commons {

    private static final Pattern LINE_BREAK_TAGS = Pattern.compile("(?i)<br\\s*/?>|</p\\s*>|</div\\s*>|</li\\s*>");
    private static final Pattern TAGS = Pattern.compile("<[^>]*>");
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(?:[xX]([0-9a-fA-F]+)|([0-9]+));");

    private Commons() {
    }

    /**
     * The exception to throw when a query on the entity's table fails; the cause is kept.
     */
    public static IllegalStateException getISException(Class<?> entityClass, Exception cause) {
        return new IllegalStateException("database operation on " + entityClass.getSimpleName() + " failed", cause);
    }

    /**
     * SQL text " IN ('a','b')" to append right after a column name; the values are quoted as SQL
     * string literals.
     */
    public static String createInClause(Collection<String> ids) {
        StringBuilder clause = new StringBuilder(" IN (");
        boolean first = true;
        for (String id : ids) {
            if (!first) {
                clause.append(',');
            }
            clause.append(getQuotedString(id));
            first = false;
        }
        return clause.append(')').toString();
    }

    /**
     * Null-safe equality.
     */
    public static boolean objectEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Declared fields of the class that carry the annotation; with {@code recursive} also those
     * of its superclasses.
     */
    public static Field[] getAnnotatedDeclaredFields(Class<?> cls, Class<? extends Annotation> annotation, boolean recursive) {
        List<Field> fields = new ArrayList<Field>();
        Class<?> current = cls;
        while (current != null && current != Object.class) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    fields.add(field);
                }
            }
            if (!recursive) {
                break;
            }
            current = current.getSuperclass();
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * SQL string literal: the text in single quotes, inner single quotes doubled.
     */
    public static String getQuotedString(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * The label followed by the mandatory mark when the item is mandatory.
     */
    public static String getMandatoryString(String text, boolean isMandatory) {
        String label = Strings.nullToEmpty(text);
        if (isMandatory) {
            label = label + CmoApplication.getInstance().getString(R.string.mandatorySymbol);
        }
        return label;
    }

    /**
     * Plain text of an HTML fragment: line-breaking tags become new lines, other tags are
     * dropped and character entities are decoded.
     */
    public static String replaceHtmlTags(String html) {
        String text = LINE_BREAK_TAGS.matcher(html).replaceAll("\n");
        text = TAGS.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
        Matcher matcher = NUMERIC_ENTITY.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            int codePoint = matcher.group(1) != null ? Integer.parseInt(matcher.group(1), 16) : Integer.parseInt(matcher.group(2));
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(new String(Character.toChars(codePoint))));
        }
        matcher.appendTail(decoded);
        // &amp; last, so "&amp;lt;" stays the literal text "&lt;".
        return decoded.toString().replace("&amp;", "&").trim();
    }
}
