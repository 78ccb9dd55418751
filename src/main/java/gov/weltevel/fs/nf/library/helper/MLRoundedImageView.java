/*
 * Image view that clips its drawing to a rectangle with corners rounded by a fixed 120-pixel
 * radius, so any image it shows appears with rounded corners.
 */
package gov.weltevel.fs.nf.library.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MLRoundedImageView extends AppCompatImageView {

    public MLRoundedImageView(Context context) {
        super(context);
        init();
    }

    public MLRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MLRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Path path;
    private RectF rect;
    private float radius = 120.0f;

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt from the current size on each draw, so the clip follows
        // resizing.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image drawing inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
