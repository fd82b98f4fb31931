/*
 * Sorts parameter entries by key in String natural order, which is case-sensitive, so "B" precedes
 * "a".
 */
package http;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders request parameters by name.
 */
public final class ParamComparator implements Comparator<Map.Entry<String, String>> {
    @Override
    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
        return a.getKey().compareTo(b.getKey());
    }
}
