/*
 * A panel with two WheelViews for picking a duration of up to 72 hours. The minute list depends on
 * the chosen hour: picking an hour rebuilds the minute wheel, resets it to its first entry and
 * updates the stored minute to match. Confirm waits one second, beeps and passes both indices and
 * texts to the OnResultListener, while cancel calls the OnCancelListener. The wheels exist only
 * after onFinishInflate, so the setters and setCurrentPosition must come after inflation.
 */
package com.velnetro.sousvide.Tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetro.sousvide.R;

import java.util.ArrayList;

public class NumberPickerTime extends RelativeLayout {

    private TextView txtSetTimeCancel, txtSetTimeDetermine;
    private WheelView numberpicker_timeHour, numberpicker_timeMin;

    private int mHour, mMin;
    /**
     * The start values match the initial lists: hour "0" at index 0 and minute "1" at index 0,
     * since hour 0 has no minute 0.
     */
    private String mHourName = "0", mMinName = "1";

    public interface OnResultListener{
        public void onConfirm(int Hour, String HourName, int Min, String MinName);
    }
    private OnResultListener onResultListener;

    public interface OnCancelListener{
        public void onCancel();
    }
    private OnCancelListener onCancelListener;

    public NumberPickerTime(Context context) {
        this(context, null);
    }

    public NumberPickerTime(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setWheelViewHourItemNumber(int number){
        numberpicker_timeHour.setItemNumber(number);
    }

    public void setWheelViewMinItemNumber(int number){
        numberpicker_timeMin.setItemNumber(number);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.numberpicker_time, this);
        numberpicker_timeHour = findViewById(R.id.numberpicker_timeHour);
        numberpicker_timeMin = findViewById(R.id.numberpicker_timeMin);
        txtSetTimeCancel = findViewById(R.id.txtSetTimeCancel);
        txtSetTimeDetermine = findViewById(R.id.txtSetTimeDetermine);
        numberpicker_timeHour.setOnSelectListener(mHourListener);
        numberpicker_timeMin.setOnSelectListener(mMinListener);
        txtSetTimeCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onCancel();
            }
        });
        // Removes its own listener so that taps during the one-second delay cannot queue more
        // results; nothing here restores it.
        txtSetTimeDetermine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消按鈕連發
                txtSetTimeDetermine.setOnClickListener(null);
                //音效
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // Runs one second after the tap on the posting thread. The beep player
                        // releases itself when it finishes, and the listener gets the values that
                        // are current at that moment.
                        final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep_short);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                        if(onResultListener != null){
                            // Both index and text are sent because they differ at hour 0, where
                            // minute index 0 is "1".
                            onResultListener.onConfirm(mHour, mHourName, mMin, mMinName);
                        }
                    }
                }, 1000);
            }
        });
        setDate();
    }

    private void setDate() {
        //初始化數據
        numberpicker_timeHour.setData(getHourData());
        numberpicker_timeMin.setData(getMinData());
    }

    /**
     * Hours run from 0 to 72, giving 73 entries; float text such as "5.0" drops its ".0", so the
     * index equals the hour.
     */
    private ArrayList<String> getHourData() {

        ArrayList<String> list = new ArrayList<>();
        for (float i = 0; i < 73; i++) {
            list.add(String.valueOf(i).replace(".0",""));
        }
        return list;
    }

    private ArrayList<String> getMinData() {

        ArrayList<String> list = new ArrayList<>();
        // Hour 0 (as "0" or "00") offers minutes 1 to 59, so a zero duration cannot be picked, and
        // at that hour index 30 is minute 31. Hour 72 offers only "0", which caps the total at
        // 72:00. Other hours offer minutes 0 to 59, where the index equals the minute.
        switch (mHourName)
        {
            case "0":
                for (float i = 1; i < 60; i++) {
                    list.add(String.valueOf(i).replace(".0", ""));
                }
                break;
            case "00":
                for (float i = 1; i < 60; i++) {
                    list.add(String.valueOf(i).replace(".0", ""));
                }
                break;
            case "72":
                list.add("0");
                break;
            default:
                for (float i = 0; i < 60; i++) {
                    list.add(String.valueOf(i).replace(".0", ""));
                }
                break;
        }
        return list;
    }

    /**
     * Only endSelect matters: each settled hour calls refreshMinData, so the minute wheel gets the
     * new hour's range.
     */
    private WheelView.OnSelectListener mHourListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int Hour, String text) {
            mHour = Hour;
            mHourName = text;
            refreshMinData();
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private WheelView.OnSelectListener mMinListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int Min, String text) {
            mMin = Min;
            mMinName = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private void refreshHourData() {
        numberpicker_timeHour.refreshData(getHourData());
        setHourDefault();
    }

    private void refreshMinData() {
        numberpicker_timeMin.refreshData(getMinData());
        setMinDefault();
    }

    private void setHourDefault() {
        numberpicker_timeHour.setDefault(0);
    }

    private void setMinDefault() {
        numberpicker_timeMin.setDefault(0);
        // Keeps the stored minute index and text in step with the wheel after the reset, e.g. "1"
        // at hour 0 but "0" at hour 5.
        mMin = 0;
        mMinName = numberpicker_timeMin.getItemText(0);
    }

    public void setCurrentPosition(int Hour, String HourName, int Min, String MinName) {
        mHour = Hour;
        mMin = Min;
        mHourName = HourName;
        mMinName = MinName;
        numberpicker_timeHour.setDefault(Hour);
        // Order matters here: mHourName must already hold the new hour before getMinData builds
        // the minute list. Min is an index into that list, so Hour 0 with Min 4 shows minute 5.
        numberpicker_timeMin.refreshData(getMinData());
        numberpicker_timeMin.setDefault(Min);
    }

    public void setOnResultListener(OnResultListener onResultListener){
        this.onResultListener = onResultListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener){
        // Cancel calls this listener with no null check, so it should be set before the panel is
        // shown.
        this.onCancelListener = onCancelListener;
    }
}
