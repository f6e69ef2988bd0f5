/*
 * A dialog-style panel for choosing a target temperature on a WheelView, in Celsius steps of 0.5
 * or whole Fahrenheit degrees. On inflation it reads the saved unit from Shared, fills the wheel
 * and wires up the unit, cancel and confirm buttons; switching units rebuilds the list and moves
 * the wheel back to its first entry. The wheel's endSelect callback keeps mTemp and mTempName
 * current. Confirm saves the unit, waits one second, beeps and hands those two values to the
 * OnResultListener. The public setters reach the wheel, which is looked up in onFinishInflate, so
 * they must be called after it.
 */
package com.velnetro.sousvide.Tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetro.sousvide.R;

import java.util.ArrayList;

public class NumberPickerTemp extends RelativeLayout {

    private TextView txtSetTempCancel, txtSetTempDetermine, txtSetTempC, txtSetTempF;
    private WheelView numberpicker_temp;
    private ImageView imgSetTempC, imgSetTempF;
    private RelativeLayout relativeSetTempC, relativeSetTempF;
    /**
     * mTemp is the index of the selected entry in the current list, and mTempName is its text.
     */
    private int mTemp = 0;
    /**
     * TempUnit is "C" or "F" and decides which list getUnitData builds; it is stored as "℃" or "℉"
     * only on confirm.
     */
    private String mTempName, TempUnit;

    public interface OnResultListener{
        public void onConfirm(int Temp, String TempName);
    }
    private OnResultListener onResultListener;

    public interface OnCancelListener{
        public void onCancel();
    }
    private OnCancelListener onCancelListener;

    public NumberPickerTemp(Context context) {
        this(context, null);
    }

    public NumberPickerTemp(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setWheelViewItemNumber(int number){
        numberpicker_temp.setItemNumber(number);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.numberpicker_temp, this);
        numberpicker_temp = findViewById(R.id.numberpicker_temp);
        relativeSetTempC = findViewById(R.id.relativeSetTempC);
        relativeSetTempF = findViewById(R.id.relativeSetTempF);
        txtSetTempC = findViewById(R.id.txtSetTempC);
        txtSetTempF = findViewById(R.id.txtSetTempF);
        imgSetTempC = findViewById(R.id.imgSetTempC);
        imgSetTempF = findViewById(R.id.imgSetTempF);
        txtSetTempCancel = findViewById(R.id.txtSetTempCancel);
        txtSetTempDetermine = findViewById(R.id.txtSetTempDetermine);

        numberpicker_temp.setOnSelectListener(mTempListener);
        //讀取TempUnit
        if(Shared.getSharedKey(getContext(), "TempUnit").equals("℃") || Shared.getSharedKey(getContext(), "TempUnit").equals("none")) {
            TempUnit = "C";
            txtSetTempC.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
            txtSetTempF.setTextColor(ContextCompat.getColor(getContext(), R.color.color_646464));
            imgSetTempC.setImageResource(R.mipmap.btn_selected);
            imgSetTempF.setImageResource(R.mipmap.btn_deselected);
            refreshData();
        }else{
            TempUnit = "F";
            txtSetTempC.setTextColor(ContextCompat.getColor(getContext(), R.color.color_646464));
            txtSetTempF.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
            imgSetTempC.setImageResource(R.mipmap.btn_deselected);
            imgSetTempF.setImageResource(R.mipmap.btn_selected);
            refreshData();
        }
        relativeSetTempC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight colours and radio images are swapped to mark the chosen unit
                // before the list for that unit is rebuilt.
                TempUnit = "C";
                txtSetTempC.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
                txtSetTempF.setTextColor(ContextCompat.getColor(getContext(), R.color.color_646464));
                imgSetTempC.setImageResource(R.mipmap.btn_selected);
                imgSetTempF.setImageResource(R.mipmap.btn_deselected);
                refreshData();
            }
        });
        relativeSetTempF.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TempUnit = "F";
                txtSetTempC.setTextColor(ContextCompat.getColor(getContext(), R.color.color_646464));
                txtSetTempF.setTextColor(ContextCompat.getColor(getContext(), R.color.color_7fca1b));
                imgSetTempC.setImageResource(R.mipmap.btn_deselected);
                imgSetTempF.setImageResource(R.mipmap.btn_selected);
                refreshData();
            }
        });
        txtSetTempCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onCancel();
            }
        });
        // The confirm handler first removes itself so that repeated taps during the one-second
        // delay cannot queue more results; nothing in this class sets it again, so each inflated
        // panel confirms once.
        txtSetTempDetermine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消按鈕連發
                txtSetTempDetermine.setOnClickListener(null);
                //存入SharedPreferences
                if(TempUnit.equals("C"))
                {
                    // The unit is saved at once, before the delayed result, using the same symbols
                    // the startup check reads back.
                    Shared.saveSharedKey(getContext(),"TempUnit", "℃");
                }else{
                    Shared.saveSharedKey(getContext(),"TempUnit", "℉");
                }
                //音效
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // Runs on the posting thread one second after the tap, and the player
                        // releases itself when the beep ends. The listener receives mTemp and
                        // mTempName as they stand when this runs, not as they stood at the tap.
                        final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep_short);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                        if(onResultListener != null){
                            onResultListener.onConfirm(mTemp, mTempName);
                        }
                    }
                }, 1000);
            }
        });
        // Loads the wheel through setData with the list for the unit chosen above.
        setDate();
    }

    private void setDate() {
        //初始化數據
        numberpicker_temp.setData(getUnitData());
    }

    /**
     * Builds the entries for TempUnit and sets mTempName to the first one. Celsius runs from 25 to
     * 99 in steps of 0.5, giving 149 entries; Fahrenheit runs from 77 to 210, giving 134 entries.
     */
    private ArrayList<String> getUnitData() {

        ArrayList<String> list = new ArrayList<>();
        if(TempUnit.equals("C")) {

            for (float i = 25; i < 99.5; i+=0.5) {
                if(i==25)
                {
                    mTempName = String.valueOf(i).replace(".0","");
                }
                // Float text such as "25.0" loses its ".0" and reads "25", while "25.5" stays as
                // it is, so index 10 is "30".
                list.add(String.valueOf(i).replace(".0",""));
            }
        }else{
            for (int i = 77; i < 211; i++) {
                if (i==77)
                {
                    mTempName = String.valueOf(i);
                }
                // In Fahrenheit, index k is simply 77 + k; for example, index 23 is "100".
                list.add(""+i);
            }
        }
        return list;
    }

    /**
     * Only the final position matters: endSelect stores the index and text, and the values passed
     * while scrolling are ignored.
     */
    private WheelView.OnSelectListener mTempListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int Temp, String text) {
            mTemp = Temp;
            mTempName = text;
        }

        @Override
        public void selecting(int Temp, String text) {

        }
    };

    /**
     * Used on every unit change: refills the wheel and puts it back at index 0, matching the
     * first-entry mTempName that getUnitData sets.
     */
    private void refreshData() {
        numberpicker_temp.refreshData(getUnitData());
        setDefault();
    }

    private void setDefault() {
        numberpicker_temp.setDefault(0);
    }

    /**
     * Temp is an index into the current unit's list, and TempName should be that entry's text.
     */
    public void setCurrentPosition(int Temp,String TempName) {
        mTemp = Temp;
        mTempName = TempName;
        numberpicker_temp.setDefault(Temp);
    }

    public void setOnResultListener(OnResultListener onResultListener){
        this.onResultListener = onResultListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener){
        // Cancel calls this listener with no check, so it should be set before the panel is shown.
        this.onCancelListener = onCancelListener;
    }
}
