/*
 * Pairs a state heading with its forests and sorts them by name when the section is built. The
 * constructor sorts the list it is given in place, so the caller's list comes back reordered;
 * setItems stores a list without sorting it.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import gov.weltevel.fs.nf.library.features.forest.Forest;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StateSections {
    private String headings;
    private List<Forest> items;

    public StateSections(String headings, List<Forest> items) {
        this.headings = headings;
        // String compareTo is case-sensitive, so "Zion" sorts before "acadia" because uppercase
        // letters have lower character codes.
        Collections.sort(items, new Comparator<Forest>() {
            public int compare(Forest f1, Forest f2) {
                return f1.name.compareTo(f2.name);
            }
        });
        this.items = items;
    }

    public String getHeadings() {
        return headings;
    }

    public void setHeadings(String headings) {
        this.headings = headings;
    }

    public List<Forest> getItems() {
        return items;
    }

    public void setItems(List<Forest> items) {
        this.items = items;
    }
}
