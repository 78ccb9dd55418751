/*
 * Fills a three-column grid with Nav tiles, each showing its label and an icon glyph drawn from
 * the item's hex code in an icon font. getView recycles cell views through a holder and stretches
 * each cell so the rows share the parent's height. It reads the font set by setFont, which must be
 * called before cells are bound for the glyph to use it.
 */
package gov.weltevel.fs.nf.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.features.nav.Nav;

import java.util.ArrayList;
import java.util.List;

public class CustomGridViewAdapter extends ArrayAdapter<Nav> {
    Context context;
    int layoutResourceId;
    List<Nav> data = new ArrayList<Nav>();
    Typeface fafont;

    public CustomGridViewAdapter(Context context, int layoutResourceId, List<Nav> listOfTiles) {
        super(context, layoutResourceId, listOfTiles);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = listOfTiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        RecordHolder holder = null;

        // The parent's measured height is read on every bind. With 7 tiles, (7+2)/3 gives 3 rows,
        // so in a 900-pixel parent each cell is at least 300 tall. Math.max keeps an empty list
        // from dividing by zero.
        int hw = parent.getMeasuredHeight();
        if (row == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity, not
            // an application context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);

            holder.faicon = (TextView) row.findViewById(R.id.faicon);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        // Split the parent height across the rows of a three-column grid
        row.setMinimumHeight(hw / Math.max(1, (data.size() + 2) / 3));
        Nav navItem = data.get(position);
        String codeWithoutOx;
        // Only the first "0x" is replaced, so "0xABCD" becomes "&#xABCD", which fromHtml renders
        // as that character.
        codeWithoutOx = navItem.iconhex.replaceFirst("0x", "&#x");
        holder.txtTitle.setText(navItem.label);
        holder.faicon.setTypeface(fafont);
        holder.faicon.setText(Html.fromHtml(codeWithoutOx));
        return row;
    }

    public void setFont(Typeface fafont) {
        this.fafont = fafont;
    }

    public Typeface getFont() {
        return this.fafont;
    }

    static class RecordHolder {
        TextView txtTitle;
        TextView faicon;
    }
}
