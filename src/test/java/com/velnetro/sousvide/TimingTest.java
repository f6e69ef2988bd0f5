/*
 * Tests the timing screen's round dial and the on/off schedule it sends to the plug. turn turns
 * times of day into touch points on the dial, and schedule places both handles with it. frame
 * draws the dial, because some readings are only checked after a draw. The schedule tests read the
 * wall clock through nowInMinutes, and first wait with awayFromTheTurnOfAMinute so a minute
 * boundary cannot fall between reading the clock and acting on it. Plug state, button text and
 * dial readings are checked after simulated waits, including a manual switch and a setting failure
 * in the middle of a write.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;


import org.junit.Test;

import com.velnetro.circularalarm.CircularAlarmSliderView;

import java.time.LocalTime;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class TimingTest extends AppTest {
    /**
     * Counts media players created after the listener is set, one for each handle drag in the
     * scheduling test.
     */
    private int beeps;

    private void openTimingScreen() {
        pickPlug();
        click(R.id.imgTime);
        idle(3100);
    }

    /**
     * Drags a handle of the dial round the clock face, from one time of day to another.
     */
    private void turn(int fromMinute, int toMinute) {
        View dial = view(R.id.Timing);
        // The radius is half the dial's width less 31 dp, which is where the touch points for the
        // handles are placed.
        float r = dial.getWidth() / 2f - 31 * dial.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Steps from one minute to the other by at most 25 minutes per move event, ending exactly
        // on toMinute. turn(0, 700) sends events at 0, 25, …, 675, 700. Negative targets are
        // allowed: turn(20, -20) steps through 0 to -20.
        for (int minute = fromMinute; ; minute += Integer.signum(toMinute - fromMinute) * Math.min(25, Math.abs(toMinute - minute))) {
            // A full turn is 24 hours: minute / 4 degrees takes 1440 minutes to 360°. Minute 0 is
            // at the top and angles grow clockwise, so -20 lands where 23:40 does.
            double angle = Math.toRadians(minute / 4.0);
            float x = (float) (dial.getWidth() / 2f + r * Math.sin(angle)), y = (float) (dial.getHeight() / 2f - r * Math.cos(angle));
            dial.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
            // The first event is a DOWN and the rest are MOVEs; the UP is sent only once the final
            // minute has been reached, and the dial is then drawn.
            if (minute == toMinute) {
                dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                frame(dial);
                break;
            }
        }
        idle(100);
    }

    /**
     * The frame Android draws after the dial has changed.
     */
    private static void frame(View dial) {
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theDialReportsTheTimesItIsSetTo() {
        openTimingScreen();
        // 08:36 is 516 minutes and 13:58 is 838. Their difference, 322 minutes, is the 05 hours
        // and 22 minutes asserted below.
        CircularAlarmSliderView.setOnTime = 8 * 60 + 36;
        CircularAlarmSliderView.setOffTime = 13 * 60 + 58;
        ((CircularAlarmSliderView) view(R.id.Timing)).SetTime();
        assertEquals("13:58", text(R.id.txtTimingOff));
        // The off time must read the same before and after a draw.
        frame(view(R.id.Timing));
        assertEquals("13:58", text(R.id.txtTimingOff));
        assertEquals("05", text(R.id.txtTimingHour));
        assertEquals("22", text(R.id.txtTimingMin));
    }

    @Test
    public void handlesFollowAFingerBackPastMidnight_andTheDialKeepsBoth() {
        openTimingScreen();
        // The first drag moves one handle out to 700. The next two take the other from 0 past
        // midnight to -20, which reads 23:40.
        turn(0, 700);
        turn(0, 20);
        turn(20, -20);
        assertEquals("23:40", text(R.id.txtTimingOff));
        // The handle left at 700 is then brought back past midnight to 23:50.
        turn(700, 10);
        turn(10, -10);
        assertEquals("23:50", text(R.id.txtTimingOn));

        CircularAlarmSliderView dial = view(R.id.Timing);
        SparseArray<Parcelable> state = new SparseArray<>();
        dial.saveHierarchyState(state);
        // The static times are zeroed and the dial is reset from them. Only the restored view
        // state can bring 23:50 back: from 23:50 to 23:40 is (1420 − 1430 + 1440) % 1440 = 1430
        // minutes, shown as 23 hours and 50 minutes.
        CircularAlarmSliderView.setOnTime = CircularAlarmSliderView.setOffTime = 0;
        dial.SetTime();
        dial.restoreHierarchyState(state);
        frame(dial);
        assertEquals("23:50", text(R.id.txtTimingOn));
        assertEquals("23", text(R.id.txtTimingHour));
        assertEquals("50", text(R.id.txtTimingMin));
    }

    /**
     * The screen counts from the wall clock's minute: begin well inside one.
     */
    private static void awayFromTheTurnOfAMinute() throws InterruptedException {
        // Sleeps in half-second steps while the second is past 45, which leaves at least 15
        // seconds before the minute turns.
        while (LocalTime.now().getSecond() > 45) {
            Thread.sleep(500);
        }
    }

    @Test
    public void theDialsScheduleIsWrittenShownPolledAndStopped() throws Exception {
        openTimingScreen();
        // The count starts here, so the pressing of Start before any drag adds nothing to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps++);
        click(R.id.txtTimingStart);
        idle(700);
        assertEquals("請選擇定時時間", ShadowToast.getTextOfLatestToast());
        assertFalse(plug.isOn());

        // 370 is 06:10 and 730 is 12:10, so the screen shows a duration of 360 minutes, 06 hours
        // and 00 minutes.
        turn(0, 370);
        turn(0, 730);
        assertEquals(2, beeps);
        assertEquals("06:10", text(R.id.txtTimingOn));
        assertEquals("12:10", text(R.id.txtTimingOff));
        assertEquals("06", text(R.id.txtTimingHour));
        assertEquals("00", text(R.id.txtTimingMin));

        awayFromTheTurnOfAMinute();
        click(R.id.txtTimingStart);
        idle(15000);
        assertTrue(plug.isOn());
        assertEquals("STOP", text(R.id.txtTimingStart));
        // The manual switch is disabled while a schedule runs, and the on and off times must stay
        // as they were dragged.
        assertFalse(view(R.id.switchTiming).isEnabled());
        assertEquals("06:10", text(R.id.txtTimingOn));
        assertEquals("12:10", text(R.id.txtTimingOff));
        assertEquals("06", text(R.id.txtTimingHour));
        idle(15000);
        assertEquals("STOP", text(R.id.txtTimingStart));
        assertEquals("06:10", text(R.id.txtTimingOn));

        // Pressing the button again while it reads STOP turns the plug off and resets the on time
        // to 00:00.
        click(R.id.txtTimingStart);
        idle(5000);
        assertFalse(plug.isOn());
        assertEquals("START", text(R.id.txtTimingStart));
        assertEquals("00:00", text(R.id.txtTimingOn));
    }

    private static int nowInMinutes() {
        // The clock is read twice, so a minute boundary falling between the two reads would give a
        // wrong result; callers wait with awayFromTheTurnOfAMinute first.
        return LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
    }

    /**
     * Puts the start handle at one time of day and the end handle at another.
     */
    private void schedule(int start, int end) {
        // The drags that follow are taken from 0 for the end time and from 700 for the start time.
        turn(0, 700); // the start handle out of the end handle's way
        // A target that is a multiple of 720 is moved on by one minute, so turn never ends exactly
        // on 0 or 720.
        turn(0, end % 720 == 0 ? end + 1 : end);
        turn(700, start % 720 == 0 ? start + 1 : start);
    }

    private static int minutes(String hoursColonMinutes) {
        String[] parts = hoursColonMinutes.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void onAndOffTimes_beforeAndAfterTheSwitchOn_wrapPastMidnight() throws Exception {
        openTimingScreen();

        // starting tomorrow, an hour before now, for 23 hours: the off time passes midnight twice
        awayFromTheTurnOfAMinute();
        int now = nowInMinutes();
        // With now at 600, start is 540 (09:00) and end is 480 (08:00). From 09:00 to 08:00 is
        // (480 − 540 + 1440) % 1440 = 1380 minutes.
        schedule((now + 1380) % 1440, (now + 1320) % 1440);
        String on = text(R.id.txtTimingOn), off = text(R.id.txtTimingOff);
        click(R.id.txtTimingStart);
        idle(15000);
        assertTrue(plug.isOn());
        assertEquals(on, text(R.id.txtTimingOn));
        assertEquals(off, text(R.id.txtTimingOff));
        click(R.id.txtTimingStart);
        idle(5000);

        // on in two minutes for 23 hours 50 minutes, then on long enough for the switch-on to be
        // before midnight
        awayFromTheTurnOfAMinute();
        now = nowInMinutes();
        // With now at 600, start is 602 and end is (600 + 1432) % 1440 = 592. That gives a
        // duration of (592 − 602 + 1440) % 1440 = 1430 minutes, read back from the screen just
        // below.
        schedule((now + 2) % 1440, (now + 1442 - 10) % 1440);
        int duration = (minutes(text(R.id.txtTimingOff)) - minutes(text(R.id.txtTimingOn)) + 1440) % 1440;
        click(R.id.txtTimingStart);
        idle(15000);
        // onFor is capped at 1400 so it stays under the 1430-minute duration. With now at 600 it
        // is 630.
        int onFor = Math.min(now + 30, 1400);
        // Two minutes until the switch-on, then onFor minutes with the plug on.
        idle((2 + onFor) * 60000L);
        awayFromTheTurnOfAMinute();
        idle(15000);
        now = nowInMinutes();
        int left = Integer.parseInt(text(R.id.txtTimingHour)) * 60 + Integer.parseInt(text(R.id.txtTimingMin));
        // The remaining hours and minutes must equal the duration less the time on, allowing 2
        // minutes either way: 1430 − 630 = 800 in the example.
        assertEquals(duration - onFor, left, 2);
        // The off time is checked as the current minute plus what is left, and the on time as that
        // off time less the full duration, both wrapped into a day.
        assertEquals((now + left) % 1440, minutes(text(R.id.txtTimingOff)));
        assertEquals((now + left - duration + 1440) % 1440, minutes(text(R.id.txtTimingOn)));
    }

    @Test
    public void manualSwitch_andASettingFailureRestoresTheScreen() throws Exception {
        openTimingScreen();
        // The switch turns the plug on by hand and sets IsTime; the power icon is checked by the
        // resource it was created from.
        click(R.id.switchTiming);
        idle(7500);
        assertTrue(plug.isOn());
        assertTrue(MainActivity.IsTime);
        assertEquals(R.mipmap.ic_power_on, shadowOf(((ImageView) view(R.id.imgTiming)).getDrawable()).getCreatedFromResId());
        click(R.id.switchTiming);
        idle(4100);
        assertFalse(plug.isOn());
        assertEquals(R.mipmap.ic_power_off, shadowOf(((ImageView) view(R.id.imgTiming)).getDrawable()).getCreatedFromResId());

        // 01:00 to 02:00, a 60-minute schedule.
        schedule(60, 120);
        Fragment before = screen();
        click(R.id.txtTimingStart);
        idle(6800);
        // a status query between the duration's SET_TIMER and SET_TIMER_OFF_TIME takes its value
        activity.findViewById(R.id.sText).performClick();
        idle(900);
        // The setting failure must show the Bluetooth toast. Within 10 s more the screen is
        // replaced by a new fragment, the plug is off, and the timing fields are reset.
        assertEquals("藍芽設定失敗，請重新設定", ShadowToast.getTextOfLatestToast());
        idle(10000);
        assertNotSame(before, screen());
        assertFalse(plug.isOn());
        assertEquals("START", text(R.id.txtTimingStart));
        assertEquals("00:00", text(R.id.txtTimingOn));
    }

    @Test
    public void aLinkLostWhileSwitching_leavesNoStepOrDialogBehind() {
        openTimingScreen();
        click(R.id.switchTiming);
        idle(500);
        dropTheLinkMidway();
    }
}
