// Stand-in for the ArcGIS Runtime's ServiceFeatureTable: the features of one web-map layer, held
// in memory and queried by area and by the where clauses that the app builds; no service is
// called.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.GeometryEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The features of a layer.
 *
 * Where clauses understood (keywords and field names in any case; a quote inside a literal is
 * written twice): an empty or null clause (every feature), {@code FIELD = 'a'},
 * {@code FIELD IN ('a','b')} (an empty list matches nothing), and either with the field as
 * {@code upper(FIELD)}, which upper-cases the feature's value before comparing. Any other clause
 * makes the query fail with an IllegalArgumentException.
 */
public class ServiceFeatureTable {

    /**
     * Which fields a query loads; every field is always loaded here.
     */
    public enum QueryFeatureFields {
        LOAD_ALL
    }

    private static final Pattern WHERE = Pattern.compile(
            "\\s*(?:(upper)\\s*\\(\\s*(\\w+)\\s*\\)|(\\w+))\\s*(=|in\\b)\\s*(.*?)\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final List<Feature> mFeatures;

    public ServiceFeatureTable(List<Feature> features) {
        mFeatures = features;
    }

    /**
     * The features that lie in the query's area (if it has one) and meet its where clause (if it
     * has one), in table order. A where clause that cannot be read gives a failed future.
     */
    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query,
            QueryFeatureFields fields) {
        try {
            Matcher where = null;
            List<String> values = null;
            String clause = query.getWhereClause();
            if (clause != null && !clause.trim().isEmpty()) {
                where = WHERE.matcher(clause);
                if (!where.matches()) {
                    throw new IllegalArgumentException("Unsupported where clause: " + clause);
                }
                values = literals(where.group(5), where.group(4).equals("="));
            }
            List<Feature> found = new ArrayList<Feature>();
            for (Feature feature : mFeatures) {
                if (query.getGeometry() != null && (feature.getGeometry() == null
                        || !GeometryEngine.intersects(feature.getGeometry(), query.getGeometry()))) {
                    continue;
                }
                if (where != null) {
                    boolean upper = where.group(1) != null;
                    Object value = attribute(feature, upper ? where.group(2) : where.group(3));
                    if (value == null) {
                        continue;
                    }
                    String text = upper ? value.toString().toUpperCase(Locale.ROOT) : value.toString();
                    if (!values.contains(text)) {
                        continue;
                    }
                }
                found.add(feature);
            }
            return ListenableFuture.completed(new FeatureQueryResult(found));
        } catch (IllegalArgumentException e) {
            return ListenableFuture.failed(e);
        }
    }

    /**
     * The value of the field whose name matches ignoring case, or null.
     */
    private static Object attribute(Feature feature, String field) {
        for (Map.Entry<String, Object> entry : feature.getAttributes().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reads one quoted literal ('a'), or a bracketed list of them (('a','b')).
     */
    private static List<String> literals(String text, boolean single) {
        List<String> values = new ArrayList<String>();
        String s = text;
        if (!single) {
            if (!s.startsWith("(") || !s.endsWith(")")) {
                throw new IllegalArgumentException("Expected a bracketed list: " + text);
            }
            s = s.substring(1, s.length() - 1).trim();
            if (s.isEmpty()) {
                return values;
            }
        }
        int i = 0;
        while (true) {
            if (i >= s.length() || s.charAt(i) != '\'') {
                throw new IllegalArgumentException("Expected a quoted literal: " + text);
            }
            StringBuilder value = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw new IllegalArgumentException("Unclosed literal: " + text);
                }
                char c = s.charAt(i++);
                if (c == '\'') {
                    if (i < s.length() && s.charAt(i) == '\'') {
                        i++;
                    } else {
                        break;
                    }
                }
                value.append(c);
            }
            values.add(value.toString());
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i == s.length()) {
                return values;
            }
            if (single || s.charAt(i) != ',') {
                throw new IllegalArgumentException("Unexpected text in: " + text);
            }
            i++;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
