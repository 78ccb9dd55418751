/*
 * Immutable pair of a label and an HTML icon string, read by SpinnerAdapter to fill each row's
 * text and icon.
 */
package gov.weltevel.fs.nf.library.features.map;

public class SpinnerItems {
    private final String text;
    private final String iconhex;

    public SpinnerItems(String text, String iconhex) {
        this.text = text;
        this.iconhex = iconhex;
    }

    public String getText() {
        return text;
    }

    public String getIconhex() {
        return iconhex;
    }

}
