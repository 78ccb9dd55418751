/*
 * Binds RSSItem rows to the rss_cell layout for the RSS list. Each row shows a code or an icon
 * glyph, a title, a date, a description and an arrow glyph, with both glyphs drawn in the Font
 * Awesome typeface loaded from assets.
 */
package gov.weltevel.fs.nf.library.features.rss;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;

public class RSSAdapter extends ArrayAdapter<RSSItem> {

    private Activity myContext;
    private ArrayList<RSSItem> datas;
    private Typeface fafont;


    /**
     * Caches a row's five TextViews in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {
        TextView code;
        TextView title;
        TextView pubDate;
        TextView description;
        TextView arrow;


    }

    // Constructor
    public RSSAdapter(Context context, int textViewResourceId, ArrayList<RSSItem> idatas) {

        super(context, textViewResourceId, idatas);
        // context must be an Activity or this cast throws; getView uses its layout inflater.
        myContext = (Activity) context;
        fafont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        // datas is the caller's list itself, so items added to it later show up after
        // notifyDataSetChanged.
        if (idatas != null) this.datas = idatas;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // Inflate the view
            convertView = myContext.getLayoutInflater().inflate(R.layout.rss_cell, null);

            // Configure view holder
            viewHolder = new ViewHolder();
            viewHolder.code = (TextView) convertView.findViewById(R.id.rssCode);
            viewHolder.title = (TextView) convertView.findViewById(R.id.rssTitle);
            viewHolder.pubDate = (TextView) convertView.findViewById(R.id.rssPubDate);
            viewHolder.description = (TextView) convertView.findViewById(R.id.rssDescription);
            viewHolder.arrow = (TextView) convertView.findViewById(R.id.rssArrow);

            convertView.setTag(viewHolder);
        }
        else { viewHolder = (ViewHolder) convertView.getTag(); }

        // Items with an empty code get the glyph; others show their code in the default font.
        if (datas.get(position).code.isEmpty()) { // need font awesome special character code
            viewHolder.code.setText(Html.fromHtml("&#xf1ea"));
            viewHolder.code.setTypeface(fafont);
        } else {
            viewHolder.code.setText(datas.get(position).code);
            // The default typeface must be set back here because a recycled row may still carry
            // the icon font from an item with an empty code.
            viewHolder.code.setTypeface(Typeface.DEFAULT);
        }
        viewHolder.title.setText(datas.get(position).title);
        viewHolder.pubDate.setText(datas.get(position).pubDate);
        viewHolder.description.setText(datas.get(position).description);
        viewHolder.arrow.setText(Html.fromHtml("&#xf054"));
        viewHolder.arrow.setTypeface(fafont);


        return convertView;

    }


}
