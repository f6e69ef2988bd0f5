package com.velnetro.sousvide.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnetro.sousvide.R;

import java.util.ArrayList;

/**
 * A vertical wheel of strings. The middle row is the selected item; a drag moves the list one row
 * at a time, and lifting the finger settles on the middle row.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        /**
         * The drag has settled on this item.
         */
        void endSelect(int id, String text);

        /**
         * The item under the middle row while the wheel moves.
         */
        void selecting(int id, String text);
    }

    private ArrayList<String> data = new ArrayList<>();
    private int selected = 0;
    /**
     * Rows shown; each row is the view's height divided by this.
     */
    private int itemNumber = 5;
    /**
     * How far the current drag has moved the middle row off its place, in pixels.
     */
    private float offset = 0;
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(20 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        refreshData(data);
        setDefault(0);
    }

    /**
     * Replaces the items and keeps the selection inside the new list.
     */
    public void refreshData(ArrayList<String> data) {
        this.data = data;
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    /**
     * Selects an item without telling the listener.
     */
    public void setDefault(int index) {
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
        requestLayout();
    }

    public String getItemText(int index) {
        return data.get(index);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private float rowHeight() {
        return (float) getHeight() / itemNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (int) (itemNumber * 36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rows, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float textMiddle = (paint.descent() + paint.ascent()) / 2;
        for (int i = -itemNumber / 2 - 1; i <= itemNumber / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(ContextCompat.getColor(getContext(), i == 0 ? R.color.color_7fca1b : R.color.color_b4b4b4));
            canvas.drawText(data.get(index), getWidth() / 2f, getHeight() / 2f + i * row + offset - textMiddle, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                // Moving the finger up brings later items to the middle.
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                offset = Math.max(-row / 2, Math.min(offset, row / 2));
                if (onSelectListener != null) {
                    onSelectListener.selecting(selected, data.get(selected));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
                invalidate();
                break;
        }
        return true;
    }
}
