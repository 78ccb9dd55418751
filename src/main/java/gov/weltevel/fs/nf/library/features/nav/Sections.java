/*
 * Holds one menu section, as built by Nav.getNavsDataWithSections: a heading, which is empty when
 * the section gets no heading row, and the Nav entries listed under it.
 */
package gov.weltevel.fs.nf.library.features.nav;

import java.util.List;

public class Sections {
    private String headings;
    private List<Nav> items;

    public Sections(String headings, List<Nav> items) {
        this.headings = headings;
        this.items = items;

    }

    public String getHeadings() {
        return headings;
    }

    public void setHeadings(String headings) {
        this.headings = headings;
    }

    public List<Nav> getItems() {
        return items;
    }

    public void setItems(List<Nav> items) {
        this.items = items;
    }
}
