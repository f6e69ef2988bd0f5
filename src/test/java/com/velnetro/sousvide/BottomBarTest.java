/*
 * Checks the bottom bar. The tabs switch the screen in frameMain, and the Bluetooth image switches
 * it only after 600 ms of main-looper time. A table of position codes drives InitBottomBar
 * directly on a freshly inflated layout. Each code's icons, label colours, click listeners and
 * Bluetooth image are then compared for both values of IsConnect.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvide.Fragments.TimingFragment;

import org.junit.Test;

public class BottomBarTest extends AppTest {

    @Test
    public void tabsOpenTheirScreens_theBluetoothImageAfter600ms() {
        pickPlug();
        click(R.id.imgTemp);
        assertTrue(screen() instanceof TemperatureFragment);
        click(R.id.imgTime);
        assertTrue(screen() instanceof TimingFragment);

        view(R.id.imgBleConnect).performClick();
        // At 599 ms the old screen still shows, and one more millisecond brings the Bluetooth
        // screen, so the switch happens at exactly 600 ms.
        idle(599);
        assertTrue(screen() instanceof TimingFragment);
        idle(1);
        assertTrue(screen() instanceof BluetoothFragment);
    }

    @Test
    public void theBluetoothImage_thenTheAppLeftWithin600ms() {
        pickPlug();
        view(R.id.imgBleConnect).performClick();
        // The delay runs out while the activity is stopped. The assertion after resume shows the
        // switch is not lost.
        controller.pause().stop();
        idle(600);
        controller.start().resume();
        assertTrue(screen() instanceof BluetoothFragment);
    }

    /**
     * For each position code: each tab's state (n on, f off, l locked), the tabs that navigate,
     * and the Bluetooth image when not connected (f off, n on).
     */
    private static final String[] CODES = {
            "1 nff 111 f", "2 fnf 111 f", "3 ffn 111 f", "4 lll 000 n", "11 nll 100 f", "21 lnl 010 f",
            "31 lln 001 f", "41 fff 111 n", "111 nll 000 f", "211 lnl 000 f", "311 lln 000 f"};
    /**
     * Rows follow the tab order sous vide, temperature, time. Columns follow the state order on,
     * off, lock, the same order as "nfl".
     */
    private static final int[][] ICONS = {
            {R.mipmap.ic_menu1_sousvide_on, R.mipmap.ic_menu1_sousvide_off, R.mipmap.ic_menu1_sousvide_lock},
            {R.mipmap.ic_menu3_temp_on, R.mipmap.ic_menu3_temp_off, R.mipmap.ic_menu3_temp_lock},
            {R.mipmap.ic_menu2_time_on, R.mipmap.ic_menu2_time_off, R.mipmap.ic_menu2_time_lock}};
    /**
     * These colours are indexed by the same state as the ICONS columns.
     */
    private static final int[] COLOURS = {R.color.color_7fca1b, R.color.color_b4b4b4, R.color.color_dcdcdc};

    private int colour(int id) {
        return ContextCompat.getColor(activity, id);
    }

    @Test
    public void eachPositionCode_setsIconsColoursLocksAndTheBluetoothImage() {
        int[] tabs = {R.id.imgSousVide, R.id.imgTemp, R.id.imgTime};
        int[] labels = {R.id.txtSousVide, R.id.txtTemp, R.id.txtTime};
        for (boolean connected : new boolean[]{false, true}) {
            for (String row : CODES) {
                String[] code = row.split(" ");
                // A new layout for each row means no icon, colour or listener from an earlier row
                // can pass the checks.
                View bar = activity.getLayoutInflater().inflate(R.layout.fragment_bluetooth, null);
                // This is set before the constructor so that the constructor sees the connected or
                // unconnected case under test.
                InitBottomBar.IsConnect = connected;
                new InitBottomBar(Integer.parseInt(code[0]), bar, activity.getSupportFragmentManager(), activity);
                for (int tab = 0; tab < 3; tab++) {
                    // "nfl".indexOf maps n to 0, f to 1 and l to 2. For example, "11 nll" gives
                    // sous vide state 0 (on icon, color_7fca1b) and state 2 for the other two tabs
                    // (lock icon, color_dcdcdc).
                    int state = "nfl".indexOf(code[1].charAt(tab));
                    ImageView icon = bar.findViewById(tabs[tab]);
                    assertEquals(row, ICONS[tab][state], shadowOf(icon.getDrawable()).getCreatedFromResId());
                    assertEquals(row, colour(COLOURS[state]), ((TextView) bar.findViewById(labels[tab])).getCurrentTextColor());
                    assertEquals(row, code[2].charAt(tab) == '1', icon.hasOnClickListeners());
                }
                // When connected, imgBleConnect shows whatever the code's last field says.
                // Otherwise "n" picks imgBleOn and "f" picks imgBleOff.
                int shown = connected ? R.id.imgBleConnect : code[3].equals("n") ? R.id.imgBleOn : R.id.imgBleOff;
                for (int ble : new int[]{R.id.imgBleOff, R.id.imgBleConnect, R.id.imgBleOn}) {
                    assertEquals(row, ble == shown ? View.VISIBLE : View.INVISIBLE, bar.findViewById(ble).getVisibility());
                    // All three images keep a click listener for every code, even the hidden ones.
                    assertTrue(bar.findViewById(ble).hasOnClickListeners());
                }
                int bleColour = connected ? R.color.color_219fd4 : code[3].equals("n") ? R.color.color_7fca1b : R.color.color_b4b4b4;
                assertEquals(row, colour(bleColour), ((TextView) bar.findViewById(R.id.txtBle)).getCurrentTextColor());
            }
        }
    }
}
