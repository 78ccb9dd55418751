/*
 * A ListView adapter over a list of Couchbase Lite Documents. Each row shows a document's
 * "favoriteLabel" property as text. The list passed to the constructor is kept and read directly
 * by getCount, getItem and getView.
 */
package gov.weltevel.fs.nf.library.features.favorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.couchbase.lite.Document;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held as passed in, so changes made to this list by its owner show up the next time the list
     * view asks the adapter.
     */
    private ArrayList<Document> favoriteList;
    private LayoutInflater mInflater;

    // Constructor to access context and favoriteList
    public FavoriteAdapter(Context context, final ArrayList<Document> favorites)
    {
        this.context = context;
        this.favoriteList = favorites;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return favoriteList.size();
    }

    /**
     * Will return the document at the passed position
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return favoriteList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int number)
    {
        // Every row is the same kind of view, matching the count of 1 from getViewTypeCount.
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    /**
     * Linear search by document id that returns the first matching index, or -1 when no document
     * has that id.
     */
    public int getIndexOf(String id)
    {
        for(int i = 0; i < favoriteList.size(); i++)
        {
            if(favoriteList.get(i).getId().equals(id))
            {
                return i;
            }
        }

        return - 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView = null;

        try {
            if (convertView == null) {
              textView = new TextView(context);

                textView.setPadding(10, 25, 10, 25);
            } else {
                textView = (TextView) mInflater.inflate(R.layout.favorite_cell, null).findViewById(R.id.favoriteLabel);
            }


            // String.valueOf turns a missing property into the text "null" instead of throwing.
            textView.setText(String.valueOf(favoriteList.get(position).getProperty("favoriteLabel")));
        } catch (Exception e) {
            // Any failure while building the row is printed, and whatever textView holds at that
            // point is returned.
            e.printStackTrace();
        }

        return textView;
    }
}
