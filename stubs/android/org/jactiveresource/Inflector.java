/*
 * Stand-in for org.jactiveresource.Inflector (the jactiveresource library is served by no package
 * registry this build can reach). Only the two static members the app calls are here: plurals are
 * handed on to org.atteo.evo.inflector.English; singulars use a few common English rules.
 */
package org.jactiveresource;

import org.atteo.evo.inflector.English;

public final class Inflector {

    private Inflector() {
    }

    /**
     * Plural of a word or of the last word of a phrase; "" and null come back unchanged.
     */
    public static String pluralize(String word) {
        if (word == null || word.trim().isEmpty()) {
            return word;
        }
        return English.plural(word);
    }

    /**
     * Singular of a word or of the last word of a phrase; "" and null come back unchanged.
     */
    public static String singularize(String word) {
        if (word == null || word.trim().isEmpty()) {
            return word;
        }
        int start = word.lastIndexOf(' ') + 1;
        String head = word.substring(0, start);
        String last = word.substring(start);
        String lower = last.toLowerCase();
        String singular;
        if (lower.endsWith("ies") && last.length() > 3) {
            singular = last.substring(0, last.length() - 3) + (Character.isUpperCase(last.charAt(last.length() - 1)) ? "Y" : "y");
        } else if (lower.endsWith("sses") || lower.endsWith("shes") || lower.endsWith("ches") || lower.endsWith("xes")
                || lower.endsWith("zzes")) {
            singular = last.substring(0, last.length() - 2);
        } else if (lower.endsWith("s") && !lower.endsWith("ss") && !lower.endsWith("us") && !lower.endsWith("is")) {
            singular = last.substring(0, last.length() - 1);
        } else {
            singular = last;
        }
        return head + singular;
    }
}
