/*
 * Displays Forests rows, each with a logo loaded by Glide, a name and a description. The
 * constructor stores a state-keyed map, but rows come only from mForestsModel, which setFilter
 * replaces. setFilter must therefore be called before RecyclerView asks for the item count. The
 * nested RecyclerTouchListener turns taps and long presses into ClickListener calls with the
 * touched row's position.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.forest.Forest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForestsRecyclerViewAdapter extends RecyclerView.Adapter<ForestsRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * Has no value until setFilter runs. From then on it holds the rows currently shown.
     */
    private List<Forests> mForestsModel;
    private Map<String, List<Forest>> mOriginalForestsModel;

    private static final int STATE_HEADER = 1;
    private static final int FOREST_ITEM = 0;

    public ForestsRecyclerViewAdapter(Context context, Map<String, List<Forest>> forestList){

        this.context = context;
        this.mOriginalForestsModel = forestList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.forests_list_row, viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Forests forests = mForestsModel.get(i);

        String imageUrl = forests.getForestLogo();
        // String.valueOf logs "null" rather than throwing when the logo is absent.
        Log.d("DEBUG FOREST LOGO",String.valueOf(imageUrl));


        // The logo string is given to Glide as is, so it may be any source Glide accepts, such as
        // a URL.
        Glide.with(viewHolder.forestsLogo.getContext()).load(imageUrl).into(viewHolder.forestsLogo);

        viewHolder.forestsName.setText(forests.getForestName());
        viewHolder.forestsDescription.setText(forests.getForestDescription());

    }

    @Override
    public int getItemCount() {
        return mForestsModel.size();
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not alter the rows.
     * notifyDataSetChanged then rebinds every row.
     */
    public void setFilter(List<Forests> countryModels){
        mForestsModel = new ArrayList<>();
        mForestsModel.addAll(countryModels);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView forestsLogo;
        TextView forestsName;
        TextView forestsDescription;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            forestsLogo = (ImageView) itemView.findViewById(R.id.forestLogoID);
            forestsName = (TextView) itemView.findViewById(R.id.forestNameID);
            forestsDescription = (TextView) itemView.findViewById(R.id.forestDescriptionID);

        }
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Behaves like the favorites listener. Touches go to a GestureDetector, a finished single tap
     * triggers onClick for the row under the finger, and a long press triggers onLongClick.
     * Intercept returns false, so normal scrolling continues.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener)
        {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }


                @Override
                public void onLongPress(MotionEvent e){
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if(child != null && clickListener != null)
                    {
                        clickListener.onLongClick(child,recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // The detector sees the event only when a row is under it and a listener is set.
            if(child != null && clickListener != null && gestureDetector.onTouchEvent(e))
            {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
