/*
 * ItemTouchHelper callback for swiping rows of FavoriteForestsRecycleViewAdapter. During a swipe
 * it hands only each row's foreground view to the default UI utility, so the foreground moves
 * while the rest of the row stays put behind it. When a swipe completes, onSwiped forwards the
 * holder, direction and adapter position to the listener given at construction, which decides what
 * to do with the row. Every drawing callback casts the holder, so this helper must only be
 * attached to a RecyclerView whose holders are FavoriteForestsRecycleViewAdapter.ViewHolder.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

public class RecyclerForestItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags that set which gestures are
     * recognized.
     */
    public RecyclerForestItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag target without moving any adapter data.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null here when the selection is cleared, so the cast runs only
        // for a row that is actually selected.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((FavoriteForestsRecycleViewAdapter.ViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((FavoriteForestsRecycleViewAdapter.ViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((FavoriteForestsRecycleViewAdapter.ViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((FavoriteForestsRecycleViewAdapter.ViewHolder) viewHolder).viewForeground;

        // Translates only the foreground by dX and dY.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION if the row left the adapter, so the
        // listener must handle that value.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Implemented by the screen that owns the list to act on a completed swipe.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
