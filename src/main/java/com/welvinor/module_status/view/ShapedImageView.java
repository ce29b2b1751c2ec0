/*
 * Clips an image to a rounded rectangle or a circle by drawing a prebuilt mask bitmap over it with
 * DST_IN, so only pixels under the mask's opaque area remain. XML attributes set the mode, the
 * radius and which corners are rounded. onLayout builds the shape and the mask when the layout
 * changes, and onDraw applies the mask after the normal image draw. A hardware layer is requested
 * so that the blend works on the view's own pixels rather than on what lies behind it.
 */
package com.welvinor.module_status.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.welvinor.module_status.R;

import java.util.Arrays;

/**
 * 指定形状的ImageView
 */

public class ShapedImageView extends AppCompatImageView{
    public Paint paint;

    /**
     * 形状模式（0 为不裁剪形状）
     */
    public int shapeMode = 0;

    //圆角矩形
    public static final int MODE_ROUND_RECT=1;
    //圆形
    public static final int MODE_CIRCLE=2;

    /**
     * 圆形矩形的圆角半径 ,单位 px
     */
    public float roundRadius = 0;

    public Shape shape;
    public int corners;
    private Bitmap mask;

    public ShapedImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initAttributes(AttributeSet attrs) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if(attrs != null){
            TypedArray ta=getContext().obtainStyledAttributes(attrs, R.styleable.status_ShapedImageView);
            shapeMode = ta.getInt(R.styleable.status_ShapedImageView_status_shape_mode,0);
            roundRadius = ta.getDimension(R.styleable.status_ShapedImageView_status_round_radius,0f);
            // Corners are bit flags. The default 15 rounds all four, while 3, for example, rounds
            // only the two top corners.
            corners = ta.getInt(R.styleable.status_ShapedImageView_status_corners,CORNER_ALL);
            ta.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xFF000000);
        // DST_IN keeps the image already drawn only where the mask has alpha, which cuts it to the
        // shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Restoring to the count taken before save also undoes any saves left unbalanced by the
        // image draw.
        int saved = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        // Any other mode draws the image unclipped; mask is also null until the first changed
        // layout.
        if(shapeMode==MODE_ROUND_RECT||shapeMode==MODE_CIRCLE) {
            if(mask!=null)
                canvas.drawBitmap(mask, 0, 0, paint);
        }
        canvas.restoreToCount(saved);
    }


    public final int CORNER_TOP_LEFT = 1;
    public final int CORNER_TOP_RIGHT = 2;
    public final int CORNER_BOTTOM_RIGHT = 4;
    public final int CORNER_BOTTOM_LEFT = 8;
    public final int CORNER_ALL = CORNER_TOP_LEFT|CORNER_TOP_RIGHT|CORNER_BOTTOM_RIGHT|CORNER_BOTTOM_LEFT;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            if(shapeMode==MODE_ROUND_RECT){

            }else if(shapeMode==MODE_CIRCLE){
                // Circle mode uses half the shorter side as the radius. A 200x120 view gets radius
                // 60, so square views become circles and other sizes become pill shapes.
                roundRadius=Math.min(getWidth(), getHeight())/2f;
            }
            // The radii are fixed when the shape is first built, and later layouts only resize it.
            // Changing roundRadius or corners afterwards has no effect unless shape is set back to
            // null.
            if(shape==null){
                float [] radius = new float[8];
                // XOR with CORNER_ALL flips the flags, so a zero bit now marks a corner to round.
                // Flags of 3 become 12, which gives radius[0..3] the round radius and leaves the
                // bottom pairs at 0. RoundRectShape reads x/y pairs clockwise from the top left.
                int corners = this.corners^CORNER_ALL;
                if((corners&CORNER_TOP_LEFT)==0)
                    radius[1]=radius[0]=roundRadius;
                if((corners&CORNER_TOP_RIGHT)==0)
                    radius[3]=radius[2]=roundRadius;
                if((corners&CORNER_BOTTOM_RIGHT)==0)
                    radius[5]=radius[4]=roundRadius;
                if((corners&CORNER_BOTTOM_LEFT)==0)
                    radius[7]=radius[6]=roundRadius;
                if((corners&CORNER_ALL)==0)
                    Arrays.fill(radius,roundRadius);
                shape = new RoundRectShape(radius, null, null);
            }
            shape.resize(getWidth(),getHeight());
            // A zero-sized view gets no mask, so onDraw leaves the image unclipped until a later
            // layout gives it a size.
            if(getWidth()>0&&getHeight()>0){
                mask=Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
                shape.draw(new Canvas(mask), new Paint(Paint.ANTI_ALIAS_FLAG));
            }
        }
    }

}
