/*
 * Binds each RSSItem to a row inflated from the events cell layout, filling title, publication
 * date, description, and month and day texts cut from fixed positions in the date string. getView
 * inflates a row only when no recycled view is passed in, and keeps the row's child views in a
 * ViewHolder stored as its tag so that reused rows skip the lookups. The list given to the
 * constructor is the one getView reads, so items added to it appear after notifyDataSetChanged.
 */
package gov.weltevel.fs.nf.library.features.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.rss.RSSItem;

import java.util.ArrayList;

public class EventsAdapter extends ArrayAdapter<RSSItem>
{
    private Activity myContext;
    private Typeface  fafont;
    private ArrayList<RSSItem> datas; // Items shown in the list


    // Constructor
    public EventsAdapter(Context context, int resourceId, ArrayList<RSSItem> objects)
    {
        // Init ArrayList Adapter
        super(context, resourceId, objects);
        // The context must be an Activity, because getView takes its layout inflater from it.
        myContext = (Activity) context;
        fafont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        if (objects != null){
            datas = objects;
        }
    }

    // Getview is where the rows of data are matched up to the cell views
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is built and its holder
        // attached.
        if (convertView == null) {
            LayoutInflater inflater = myContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.events_cell, null);

            holder = new ViewHolder();
            holder.code = (ImageView) convertView.findViewById(R.id.eventsCode);
            holder.title = (TextView) convertView.findViewById(R.id.eventsTitle);
            holder.pubDate = (TextView) convertView.findViewById(R.id.eventsPubDate);
            holder.description = (TextView) convertView.findViewById(R.id.eventsDescription);
            holder.month = (TextView) convertView.findViewById(R.id.eventsMonth);
            holder.date = (TextView) convertView.findViewById(R.id.eventsDate);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(datas.get(position).title);
        holder.pubDate.setText(datas.get(position).pubDate);
        holder.description.setText(datas.get(position).description);

        // Month and day are cut out of the publication date string
        holder.month.setText(datas.get(position).pubDate.substring(7,11));
        // The month comes from characters 7 to 10 and the day from characters 4 to 6, so a pubDate
        // shorter than 11 characters makes substring throw.
        holder.date.setText(datas.get(position).pubDate.substring(4,7));

        return convertView;
    }

    /**
     * Being a static nested class, the holder keeps no reference to the adapter.
     */
    static class ViewHolder
    {
        ImageView code;
        TextView title;
        TextView pubDate;
        TextView description;
        TextView month;
        TextView date;
    }
}
