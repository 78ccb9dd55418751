/*
 * Binds each RSSItem in the given list to a row of the alerts_cell layout. Recycled rows are
 * reused through a ViewHolder stored as the row's tag, so each row's text views are looked up only
 * once. The code column shows the item's code, or a glyph in an icon font when the code is empty.
 */
package gov.weltevel.fs.nf.library.features.alerts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.rss.RSSItem;

import java.util.ArrayList;

public class AlertsAdapter extends ArrayAdapter<RSSItem> {

    private Activity myContext;
    /**
     * This is the same list the activity appends to, and getView reads it by position.
     */
    private ArrayList<RSSItem> datas;
    private Typeface fafont;

    public AlertsAdapter(Context context, int resource, ArrayList<RSSItem> objects) {
        super(context, resource, objects);

        myContext = (Activity)context;
        // The font is loaded once per adapter instead of once per row.
        fafont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        if(objects != null)
            datas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if(rowView == null) {
            // A new row is inflated with no parent. Its four text views are then cached in a
            // holder that is set as the row's tag for later reuse.
            rowView = myContext.getLayoutInflater().inflate(R.layout.alerts_cell, null);

            holder = new ViewHolder();
            holder.code = (TextView)rowView.findViewById(R.id.rssCode);
            holder.title = (TextView)rowView.findViewById(R.id.rssTitle);
            holder.pubDate = (TextView)rowView.findViewById(R.id.rssPubDate);
            holder.description = (TextView)rowView.findViewById(R.id.rssDescription);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        // An item with an empty code gets a glyph drawn in the asset font, any other its code in
        // the default font. code must be non-null here.
        if(datas.get(position).code.isEmpty()) {
            holder.code.setText(Html.fromHtml("&#xf1ea"));
            holder.code.setTypeface(fafont);
        } else {
            holder.code.setText(datas.get(position).code);
            // The typeface is reset because a recycled row may still carry the icon font from an
            // item with an empty code.
            holder.code.setTypeface(Typeface.DEFAULT);
        }

        holder.title.setText(datas.get(position).title);
        holder.pubDate.setText(datas.get(position).pubDate);
        holder.description.setText(datas.get(position).description);

        return rowView;
    }

    static class ViewHolder {
        TextView code;
        TextView title;
        TextView pubDate;
        TextView description;
    }
}
