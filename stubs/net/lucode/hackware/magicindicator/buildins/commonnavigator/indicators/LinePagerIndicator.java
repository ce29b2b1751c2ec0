// Stand-in for net.lucode.hackware.magicindicator (MagicIndicator 1.5.0): not served (JitPack only).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom of the selected tab, as wide as the tab.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private float mLineHeight;
    private List<Integer> mColors;
    private List<PositionData> mPositionDataList;
    private int mSelected;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    /** The first colour is used. */
    public void setColors(Integer... colors) {
        // Only the first colour is drawn; the library instead blends between tab colours as the
        // pager scrolls.
        mColors = Arrays.asList(colors);
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        // The line jumps here at once, while the library slides it with scroll offsets.
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositionDataList == null || mSelected < 0 || mSelected >= mPositionDataList.size()) {
            return;
        }
        PositionData data = mPositionDataList.get(mSelected);
        if (mColors != null && !mColors.isEmpty()) {
            mPaint.setColor(mColors.get(0));
        }
        mLineRect.set(data.mLeft, getHeight() - mLineHeight, data.mRight, getHeight());
        canvas.drawRect(mLineRect, mPaint);
    }
}
