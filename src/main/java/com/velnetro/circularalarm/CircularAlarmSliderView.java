/*
 * Draws a 24-hour dial with two draggable handles and a colored arc that runs clockwise from the
 * start handle (mCurrentRadian1) to the end handle (mCurrentRadian). On ACTION_DOWN, onTouchEvent
 * picks the handle under the finger. Each move changes that handle's angle by the step reported by
 * getRadian, and the angle is turned into time units where one full turn is 3600 units, 150 per
 * hour. invalidate then makes onDraw repaint and send "HH:mm" strings for the touched handle and
 * for the span to the OnTimeChangedListener. A caller presets both handles through the static
 * SetTime flag, setOffTime and setOnTime, which the next onDraw applies once, and both angles
 * survive recreation through the saved-instance Bundle.
 */
package com.velnetro.circularalarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class CircularAlarmSliderView extends View {

    /**
     * Receives time strings from onDraw and SetTime() and release events from onTouchEvent; it
     * stays null until setOnTimeChangedListener gets a non-null value, and every call site checks
     * for null.
     */
    private OnTimeChangedListener mListener;

    private static final String TAG = "CircleTimerView";
    private static final String INSTANCE_STATUS = "instance_status";
    /**
     * Bundle key for the end handle angle; the start handle angle is stored under this key with
     * "1" appended.
     */
    private static final String STATUS_RADIAN = "status_radian";

    private static final int DEFAULT_CIRCLE_COLOR = 0xffe9e2d9;
    private static final float DEFAULT_CIRCLE_STROKE_WIDTH = 1;//dp

    private static final float DEFAULT_GAP_BETWEEN_CIRCLE_AND_LINE = 30;//dp
    private static final float DEFAULT_NUMBER_SIZE = 10;//dp
    private static final int DEFAULT_NUMBER_COLOR = 0xffb4b4b4;
    private static final float DEFAULT_LINE_WIDTH = 0.5f;
    private static final int DEFAULT_LINE_COLOR = 0xff97d700;
    private static final int DEFAULT_HIGHLIGHT_LINE_COLOR= 0xff68c5d7;

    /**
     * Handle radius in dp; it sizes the touch target in the hit tests and the drawn icons, and the
     * ring width is twice its pixel value plus 8.
     */
    private static final float DEFAULT_CIRCLE_BUTTON_RADIUS = 15;//dp
    private static final int DEFAULT_CIRCLE_BUTTON_COLOR = 0xffffffff;

    private static final float DEFAULT_TIMER_NUMBER_SIZE = 30;//dp
    private static final int DEFAULT_TIMER_NUMBER_COLOR = 0xff97d700;

    private static final float DEFAULT_TIMER_TEXT_SIZE = 14;//dp
    private static final int DEFAULT_TIMER_TEXT_COLOR = 0xffb4b4b4;

    private static final int DEFAULT_TIMER_COLON_COLOR = 0xffffffff;

    /**
     * End handle angle, measured clockwise from 12 o'clock and kept within 0 to 2π by
     * onTouchEvent.
     */
    private float mCurrentRadian;//弧度
    /**
     * Start handle angle, with the same convention as mCurrentRadian.
     */
    private float mCurrentRadian1;//弧度
    /**
     * End time in units where a full turn is 3600, so mCurrentTime / 150 is the hour and the
     * remainder times 10/25 is the minute.
     */
    private int mCurrentTime;//时间
    /**
     * Start time in the same units, derived from mCurrentRadian1.
     */
    private int mCurrentTime1;//时间
    /**
     * Finger angle at the previous touch event of the current drag; each ACTION_DOWN on a handle
     * resets it.
     */
    private float mPreRadian;
    private float mGapBetweenCircleAndLine;
    /**
     * Set in onMeasure; the ring circle itself lies at mRadius minus half the stroke width minus
     * the gap.
     */
    private float mRadius;
    private float mCircleStrokeWidth;
    private float mNumberSize;
    private float mLineWidth;
    private float mCircleButtonRadius;
    private float mTimerNumberSize;
    private float mTimerTextSize;

    /**
     * Dial center, at half the measured width and half the measured height.
     */
    private float mCx;
    private float mCy;
    /**
     * True from an ACTION_DOWN on the end handle until the next ACTION_UP or ACTION_CANCEL;
     * mInCircleButton1 does the same for the start handle.
     */
    private boolean mInCircleButton;
    private boolean mInCircleButton1;

    private int mCircleColor;
    private int mHighlightLineColor;
    private int mCircleButtonColor;
    private int mLineColor;
    private int mNumberColor;
    private int mTimerNumberColor;
    private int mTimerTextColor;

    private Paint mCirclePaint;
    private Paint mHighlightLinePaint;
    private Paint mCircleButtonPaint;
    private Paint mLinePaint;
    private Paint mNumberPaint;
    private Paint mTimerNumberPaint;
    private Paint mTimerTextPaint;
    private Paint mTimerColonPaint;
    /**
     * True when the start handle was the one touched last; it decides whether onDraw and SetTime()
     * call start or end on the listener.
     */
    private boolean mStartPressedLast;
    private Paint mScalePaint;

    /**
     * Static, so one value is shared by every instance: while it is true, the next onDraw calls
     * SetTime(), which clears it, so a preset is applied once.
     */
    public static boolean SetTime = true;

    /**
     * Preset end time in minutes of the day, read by SetTime(); 1440 maps to about one full turn.
     */
    public static int setOffTime;

    /**
     * Preset start time, in the same units as setOffTime.
     */
    public static int setOnTime;


    public CircularAlarmSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public CircularAlarmSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularAlarmSliderView(Context context) {
        this(context, null);
    }

    /**
     * Converts the dp defaults to pixels with the current display density and sets up one
     * anti-aliased Paint per drawing role; it runs from the three-argument constructor, which the
     * other two constructors reach.
     */
    private void initialize() {
        Log.d(TAG, "initialize");
        mGapBetweenCircleAndLine = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_GAP_BETWEEN_CIRCLE_AND_LINE,
                getContext().getResources().getDisplayMetrics());
        mNumberSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_NUMBER_SIZE,
                getContext().getResources().getDisplayMetrics());
        mLineWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_WIDTH,
                getContext().getResources().getDisplayMetrics());
        mCircleButtonRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_BUTTON_RADIUS,
                getContext().getResources().getDisplayMetrics());
        mCircleStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_STROKE_WIDTH,
                getContext().getResources().getDisplayMetrics());
        mTimerNumberSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TIMER_NUMBER_SIZE,
                getContext().getResources().getDisplayMetrics());
        mTimerTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TIMER_TEXT_SIZE,
                getContext().getResources().getDisplayMetrics());

        mCircleColor = DEFAULT_CIRCLE_COLOR;
        mCircleButtonColor = DEFAULT_CIRCLE_BUTTON_COLOR;
        mLineColor = DEFAULT_LINE_COLOR;
        mHighlightLineColor = DEFAULT_HIGHLIGHT_LINE_COLOR;
        mNumberColor = DEFAULT_NUMBER_COLOR;
        mTimerNumberColor = DEFAULT_TIMER_NUMBER_COLOR;
        mTimerTextColor = DEFAULT_TIMER_TEXT_COLOR;

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerColonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mCircleStrokeWidth);

        mCircleButtonPaint.setColor(mCircleButtonColor);
        mCircleButtonPaint.setAntiAlias(true);
        mCircleButtonPaint.setStyle(Paint.Style.FILL);

        mLinePaint.setColor(mLineColor);
        // The colored arc is as wide as the handle diameter plus 8 pixels, so the handle icons sit
        // inside the band.
        mLinePaint.setStrokeWidth(mCircleButtonRadius * 2 + 8);
        mLinePaint.setStyle( Paint.Style.STROKE);

        mHighlightLinePaint.setColor(mHighlightLineColor);
        mHighlightLinePaint.setStrokeWidth(mLineWidth);

        mNumberPaint.setColor(mNumberColor);
        mNumberPaint.setTextSize(mNumberSize);
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        // onDraw strokes the gray background ring with this paint, so it gets the same width as
        // the arc; that width also places the hour ticks.
        mNumberPaint.setStyle( Paint.Style.STROKE);
        mNumberPaint.setStrokeWidth(mCircleButtonRadius * 2 + 8);

        mTimerNumberPaint.setColor(mTimerNumberColor);
        mTimerNumberPaint.setTextSize(mTimerNumberSize);
        mTimerNumberPaint.setTextAlign(Paint.Align.CENTER);

        mTimerTextPaint.setColor(mTimerTextColor);
        mTimerTextPaint.setTextSize(mTimerTextSize);
        mTimerTextPaint.setTextAlign(Paint.Align.CENTER);

        mTimerColonPaint.setColor(DEFAULT_TIMER_COLON_COLOR);
        mTimerColonPaint.setTextAlign(Paint.Align.CENTER);
        mTimerColonPaint.setTextSize(mTimerNumberSize);

        mScalePaint.setColor(0xffb4b4b4);
        // Tick marks are 8 pixels wide whatever the screen density.
        mScalePaint.setStrokeWidth(8);
        mScalePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Paints from back to front: background ring, colored arc, round end caps, the two handle
     * icons, then 24 hour ticks with 0 and 12 labels. Along the way it sends the current start or
     * end time and the span to the listener, so listener updates follow each repaint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        //画内圈
        canvas.drawCircle(mCx, mCy, mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine, mNumberPaint);

        //画圆环
        canvas.save();
        //旋转
        canvas.rotate(-90, mCx, mCy);
        // Bounding box of the ring circle; the canvas was first turned by -90° because drawArc
        // measures 0° at 3 o'clock, while the handle angles start at 12 o'clock.
        RectF rect = new RectF(mCx - (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine), mCy - (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine), //左上角xy
                mCx + (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine), mCy + (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine));

        // The start handle is past the end handle, so the span wraps through 12 o'clock: for a
        // start of 300° and an end of 60°, the sweep is 60 + (360 - 300) = 120°.
        if(mCurrentRadian1>mCurrentRadian) {
            float a = (float) Math.toDegrees(mCurrentRadian1);
            float b = (float) Math.toDegrees(2*Math.PI) - (float) Math.toDegrees(mCurrentRadian1);
            canvas.drawArc(rect, a, (float) Math.toDegrees(mCurrentRadian) + b, false, mLinePaint);
        }else{
            // Otherwise the sweep is end minus start; for example, 90° to 210° gives 120°.
            canvas.drawArc(rect, (float) Math.toDegrees(mCurrentRadian1), (float) Math.toDegrees(mCurrentRadian) - (float) Math.toDegrees(mCurrentRadian1), false, mLinePaint);
        }
        canvas.restore();


        //圆点
        canvas.save();
        // Turns to the end handle angle and draws a circle of radius 0.01 at the top of the ring;
        // with mLinePaint's wide stroke it shows as a disc as wide as the arc, which rounds that
        // end. The next block does the same for the start handle.
        canvas.rotate((float)Math.toDegrees(mCurrentRadian), mCx, mCy);
        canvas.drawCircle(mCx, (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine), 0.01f, mLinePaint);
        canvas.restore();
        canvas.save();
        canvas.rotate((float)Math.toDegrees(mCurrentRadian1), mCx, mCy);
        canvas.drawCircle(mCx, (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine), 0.01f, mLinePaint);
        canvas.restore();


        canvas.save();

        // Whole hours from the time units, at 150 per hour; for example, mCurrentTime 572 gives
        // hour 3.
        final int hour1 = mCurrentTime / 150;
        final int hour2 = mCurrentTime1 / 150;
        int t1, t2;
        // In both branches the end icon is placed at mCurrentRadian and the start icon at
        // mCurrentRadian1; the flag matters for which listener callback fires below.
        if (mStartPressedLast) {
            // Turning around the center moves the top-of-ring point onto the handle, and turning
            // back by the same angle around that point keeps the icon upright, so the net effect
            // is a shift to the handle.
            canvas.rotate((float)Math.toDegrees(mCurrentRadian), mCx, mCy);
            canvas.rotate(-(float)Math.toDegrees(mCurrentRadian), mCx, (int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine));
            final Bitmap bitmap_end1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_end_on);
            Rect mSrcRect1 = new Rect(0, 0, bitmap_end1.getWidth(), bitmap_end1.getHeight()); //图片原始尺寸
            // Destination square with side 2 × mCircleButtonRadius, centered on the top of the
            // ring, which the two rotations move onto the handle.
            Rect mDestRect1 = new Rect((int)(mCx-mCircleButtonRadius),(int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine-mCircleButtonRadius),(int)(mCx+mCircleButtonRadius),(int)( getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine+mCircleButtonRadius));
            canvas.drawBitmap(bitmap_end1, mSrcRect1, mDestRect1, null);
            canvas.restore();

            canvas.save();
            canvas.rotate((float)Math.toDegrees(mCurrentRadian1), mCx, mCy);
            canvas.rotate(-(float)Math.toDegrees(mCurrentRadian1), mCx, (int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine));
            final Bitmap bitmap_end2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_open_on);
            Rect mSrcRect2 = new Rect(0, 0, bitmap_end2.getWidth(), bitmap_end2.getHeight()); //图片原始尺寸
            Rect mDestRect2 = new Rect((int)(mCx-mCircleButtonRadius),(int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine-mCircleButtonRadius),(int)(mCx+mCircleButtonRadius),(int)( getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine+mCircleButtonRadius));
            canvas.drawBitmap(bitmap_end2, mSrcRect2, mDestRect2, null);
            canvas.restore();

            canvas.save();
            // Converts both times to minutes of the day, with t1 for the start and t2 for the end:
            // 572 units gives 3 × 60 + 122 × 10 / 25 = 228 minutes, shown as 03:48.
            t1=hour2*60+(mCurrentTime1 - hour2 * 150)*10/25;
            t2=hour1*60+(mCurrentTime - hour1 * 150)*10/25;
        }
        else{
            canvas.rotate((float)Math.toDegrees(mCurrentRadian), mCx, mCy);
            canvas.rotate(-(float)Math.toDegrees(mCurrentRadian), mCx, (int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine));
            final Bitmap bitmap_end1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_end_on);
            Rect mSrcRect1 = new Rect(0, 0, bitmap_end1.getWidth(), bitmap_end1.getHeight()); //图片原始尺寸
            Rect mDestRect1 = new Rect((int)(mCx-mCircleButtonRadius),(int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine-mCircleButtonRadius),(int)(mCx+mCircleButtonRadius),(int)( getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine+mCircleButtonRadius));
            canvas.drawBitmap(bitmap_end1, mSrcRect1, mDestRect1, null);
            canvas.restore();

            canvas.save();
            canvas.rotate((float)Math.toDegrees(mCurrentRadian1), mCx, mCy);
            canvas.rotate(-(float)Math.toDegrees(mCurrentRadian1), mCx, (int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine));
            final Bitmap bitmap_end2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_open_on);
            Rect mSrcRect2 = new Rect(0, 0, bitmap_end2.getWidth(), bitmap_end2.getHeight()); //图片原始尺寸
            Rect mDestRect2 = new Rect((int)(mCx-mCircleButtonRadius),(int) (getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine-mCircleButtonRadius),(int)(mCx+mCircleButtonRadius),(int)( getMeasuredHeight() / 2 - mRadius + mCircleStrokeWidth / 2 + mGapBetweenCircleAndLine+mCircleButtonRadius));
            canvas.drawBitmap(bitmap_end2, mSrcRect2, mDestRect2, null);
            canvas.restore();

            canvas.save();
            t1=hour2*60+(mCurrentTime1 - hour2 * 150)*10/25;
            t2=hour1*60+(mCurrentTime - hour1 * 150)*10/25;
        }
        // The span runs clockwise from start to end, so an end earlier than the start means the
        // next day: a start of 22:00 (1320) and an end of 06:00 (360) give 1800 - 1320 = 480
        // minutes, reported as 08:00.
        if(t1>t2){
            t2+=24*60;
        }
        int TimeHour = (t2-t1)/ 60;
        int TimeMin = (t2-t1)% 60 ;
        if (mListener != null) {
            // Values under 10 get a leading zero, which yields HH:mm.
            mListener.middle((TimeHour < 10 ? "0" + TimeHour : TimeHour) + ":" + (TimeMin < 10 ? "0" + TimeMin : TimeMin));
        }
        if (mListener != null) {
            if (mStartPressedLast) {
                // Reports only the handle touched last, using the same hour and minute arithmetic
                // as above.
                mListener.start((hour2 < 10 ? "0" + hour2 : hour2) + ":" + ((mCurrentTime1 - hour2 * 150)*10/25 < 10 ? "0" + (mCurrentTime1 - hour2 * 150)*10/25 : (mCurrentTime1 - hour2 * 150)*10/25 ));
            } else {
                mListener.end((hour1 < 10 ? "0" + hour1 : hour1) + ":" + ((mCurrentTime - hour1 * 150)*10/25 < 10 ? "0" + (mCurrentTime - hour1 * 150)*10/25 : (mCurrentTime - hour1 * 150)*10/25 ));
            }
        }
        canvas.restore();

        //画刻度和文字
        canvas.save();
        // Y of the inner end of the 12 o'clock tick, a little inside the ring band and derived
        // from the ring's top and the ring paint's width; start is the other end, a third of that
        // width closer to the center.
        final float radius = (float) (mCy - mRadius + mGapBetweenCircleAndLine + mNumberPaint.getStrokeWidth() / 1.5f);
        final float start = radius + mNumberPaint.getStrokeWidth() / 3;

        // Each pass draws the tick at 12 o'clock and then turns the canvas 15°, so the 24 ticks
        // land one per hour.
        for (int si = 0; si < 24; si++) {
            if(si==0){
                canvas.drawText("0", mCx, (float) (start * 1.2), mTimerTextPaint);
            }
            canvas.drawLine(mCx, radius, mCx, start,mScalePaint);
            canvas.rotate(15, mCx, mCy);
            // By now the canvas has turned 180°, so coordinates near the top land at the bottom of
            // the dial; the extra 180° flip around (mCx, start × 1.5) keeps the "12" label upright
            // there.
            if(si==11){
                canvas.rotate(180, mCx, (float) (start *1.5));
                canvas.drawText("12", mCx, (float) (start * 1.9), mTimerTextPaint);
                canvas.rotate(-180, mCx, (float) (start *1.5));
            }
        }
        canvas.restore();

        // Applies the static preset once; SetTime() invalidates again, so the preset handles
        // appear on the following frame.
        if(SetTime){
            SetTime();
        }
        super.onDraw(canvas);
    }

    /**
     * Returns the pixel height of the glyph bounds of "1" for the given paint.
     */
    private float getFontHeight(Paint mPaint) {
        Rect rect = new Rect();
        mPaint.getTextBounds("1", 0, 1, rect);
        return rect.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so the view keeps receiving the rest of each gesture; touches away
        // from both handles change nothing.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so where the two handles overlap, a press
                // picks the start handle.
                if (inCircleButton1(event.getX(), event.getY()) && isEnabled()) {
                    mInCircleButton1 = true;
                    mStartPressedLast=true;
                    mPreRadian = getRadian(event.getX(), event.getY());
                } else if (inCircleButton(event.getX(), event.getY()) && isEnabled()) {
                    mInCircleButton = true;
                    mStartPressedLast=false;
                    mPreRadian = getRadian(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInCircleButton && isEnabled()) {
                    float temp = getRadian(event.getX(), event.getY());
                    // The finger crossed 12 o'clock clockwise, for example from 350° to 10°.
                    // Shifting the previous angle down by 360° makes the step +20° instead of
                    // -340°. Crossing it the other way shifts it up by 360°.
                    if (mPreRadian > Math.toRadians(270) && temp < Math.toRadians(90)) {
                        mPreRadian -= Math.toRadians(360);
                    } else if (mPreRadian < Math.toRadians(90) && temp > Math.toRadians(270)) {
                        mPreRadian += Math.toRadians(360);
                    }
                    // Adds the change in angle instead of snapping to the finger angle, so
                    // grabbing the handle off-center does not make it jump.
                    mCurrentRadian += temp - mPreRadian;
                    mPreRadian = temp;

                    // Brings the angle back within 0 to 2π after a step across 12 o'clock.
                    if (mCurrentRadian > Math.PI * 2) {
                        mCurrentRadian -= (float) (Math.PI * 2);
                    }
                    if (mCurrentRadian < 0) {
                        mCurrentRadian += (float) (Math.PI * 2);
                    }
                    // 9.549296585513721 × 60 is about 572.96 units per radian, so a full turn of
                    // 2π gives 3600 units, and π gives 1800, shown as 12:00.
                    mCurrentTime = (int) (9.549296585513721 * mCurrentRadian * 60);
                    invalidate();
                } else if (mInCircleButton1 && isEnabled()) {
                    // Same steps as above, applied to the start handle.
                    float temp = getRadian(event.getX(), event.getY());
                    if (mPreRadian > Math.toRadians(270) && temp < Math.toRadians(90)) {
                        mPreRadian -= Math.toRadians(360);
                    } else if (mPreRadian < Math.toRadians(90) && temp > Math.toRadians(270)) {
                        mPreRadian += Math.toRadians(360);
                    }
                    mCurrentRadian1 += temp - mPreRadian;
                    mPreRadian = temp;

                    if (mCurrentRadian1 > Math.PI * 2) {
                        mCurrentRadian1 -= (float) (Math.PI * 2);
                    }
                    if (mCurrentRadian1 < 0) {
                        mCurrentRadian1 += (float) (Math.PI * 2);
                    }
                    mCurrentTime1 = (int) (9.549296585513721 * mCurrentRadian1 * 60);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release ends the drag and reports which handle was let go: endUp for the end
                // handle, startUp for the start handle.
                if (mInCircleButton && isEnabled()) {
                    mInCircleButton = false;
                    if (mListener != null) {
                        mListener.endUp();
                    }
                } else if (mInCircleButton1 && isEnabled()) {
                    mInCircleButton1 = false;
                    if (mListener != null) {
                        mListener.startUp();
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Hit test for the start handle: its center lies at distance r from the dial center along
     * mCurrentRadian1, using sin for x and minus cos for y because the angle runs clockwise from
     * 12 o'clock, and a touch closer than mCircleButtonRadius counts.
     */
    private boolean inCircleButton1(float x, float y) {
        float r = mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine;
        float buttonx = (float) (mCx + r * Math.sin(mCurrentRadian1));
        float buttony = (float) (mCy - r * Math.cos(mCurrentRadian1));

        return Math.sqrt((x - buttonx) * (x - buttonx) + (y - buttony) * (y - buttony)) < mCircleButtonRadius;
    }
    /**
     * The same hit test for the end handle at mCurrentRadian.
     */
    private boolean inCircleButton(float x, float y) {
        float r = mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine;
        float buttonx = (float) (mCx + r * Math.sin(mCurrentRadian));
        float buttony = (float) (mCy - r * Math.cos(mCurrentRadian));

        return Math.sqrt((x - buttonx) * (x - buttonx) + (y - buttony) * (y - buttony)) < mCircleButtonRadius;
    }

    /**
     * Returns the finger's angle around the center, clockwise from 12 o'clock. atan of the
     * horizontal offset over the upward distance only covers -π/2 to π/2, so the lower half adds π
     * and the upper-left quarter adds 2π; for example, 10 right of and 10 below the center gives
     * atan(-1) + π = 3π/4.
     */
    private float getRadian(float x, float y) {
        float temp = (float) Math.atan((x - mCx) / (mCy - y));
        if (x > mCx && y > mCy) {
            return (float) (temp + Math.PI);
        } else if (x < mCx && y > mCy) {
            return (float) (temp + Math.PI);
        } else if (x < mCx && y < mCy) {
            return (float) (temp + Math.PI * 2);
        }

        return temp;
    }

    /**
     * Takes both sizes straight from the measure specs and derives the center and mRadius from
     * them; mRadius uses only the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        mCx = widthSize / 2;
        mCy = heightSize / 2;

        // With the dp defaults the gap plus stroke (31) exceeds the handle radius (15), so the
        // first branch applies; otherwise mRadius shrinks by how far the handle reaches past them.
        if ((mGapBetweenCircleAndLine + mCircleStrokeWidth) >= mCircleButtonRadius) {
            mRadius = widthSize / 2 - mCircleStrokeWidth / 2;
        } else {
            mRadius = widthSize / 2 - (mCircleButtonRadius - mGapBetweenCircleAndLine - mCircleStrokeWidth / 2);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATUS, super.onSaveInstanceState());
        // Both handle angles are written next to the superclass state.
        bundle.putFloat(STATUS_RADIAN, mCurrentRadian);
        // Stored under the key "status_radian1".
        bundle.putFloat(STATUS_RADIAN + 1, mCurrentRadian1);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATUS));
            // Only the angles are saved, so the time units are rebuilt with the same formula as
            // onTouchEvent.
            mCurrentRadian = bundle.getFloat(STATUS_RADIAN);
            mCurrentTime = (int) (9.549296585513721 * mCurrentRadian * 60);
            mCurrentRadian1 = bundle.getFloat(STATUS_RADIAN + 1);
            mCurrentTime1 = (int) (9.549296585513721 * mCurrentRadian1 * 60);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared this way.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Receives "HH:mm" strings: start or end for the handle touched last and middle for the
     * clockwise span from start to end, plus startUp and endUp when the matching handle is
     * released.
     */
    public interface OnTimeChangedListener {
        void start(String startTime);

        void end(String endTime);

        void middle(String middle);

        void startUp();

        void endUp();
    }

    /**
     * Moves both handles to the static preset minutes and reports the time of the handle touched
     * last; for example, setOffTime 720 gives about π radians and 1800 units, shown as 12:00.
     */
    public void SetTime()
    {
        SetTime=false;
        mCurrentRadian=setOffTime*0.0043631946f;
        mCurrentRadian1=setOnTime*0.0043631946f;
        // 2.5 units per minute matches 150 units per hour, so 1440 minutes gives 3600.
        mCurrentTime=Math.round(setOffTime*2.5f);
        mCurrentTime1=Math.round(setOnTime*2.5f);

        final int hour1 = mCurrentTime / 150;
        final int hour2 = mCurrentTime1 / 150;
        if (mListener != null) {
            if (mStartPressedLast) {
                mListener.start((hour2 < 10 ? "0" + hour2 : hour2) + ":" + ((mCurrentTime1 - hour2 * 150)*10/25 < 10 ? "0" + (mCurrentTime1 - hour2 * 150)*10/25 : (mCurrentTime1 - hour2 * 150)*10/25 ));
            } else {
                mListener.end((hour1 < 10 ? "0" + hour1 : hour1) + ":" + ((mCurrentTime - hour1 * 150)*10/25 < 10 ? "0" + (mCurrentTime - hour1 * 150)*10/25 : (mCurrentTime - hour1 * 150)*10/25 ));
            }
        }
        invalidate();
    }
}
