/*
 * Checks the two-press exit: the first Back shows the exit toast and keeps the process, and the
 * second ends it. The check runs on the first screen, on each main screen reached through the
 * bottom bar, and after a Back sent to the rename box's text field.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class BackKeyTest extends AppTest {

    /**
     * Killed processes are cleared first because backTwiceEndsTheApp runs several times in one
     * test. Without this, an earlier end would make the assertFalse fail.
     */
    private void backTwiceEndsTheApp() {
        ShadowProcess.clearKilledProcesses();
        int toasts = ShadowToast.shownToastCount();
        pressBack();
        assertEquals("在按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        pressBack();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwice_endsTheApp() {
        backTwiceEndsTheApp();
    }

    @Test
    public void onEachMainScreen_andNotForTheBackThatHidesTheKeyboard() {
        pickPlug();
        backTwiceEndsTheApp();
        click(R.id.imgTemp);
        backTwiceEndsTheApp();
        click(R.id.imgTime);
        backTwiceEndsTheApp();

        openBluetoothScreen();
        click(R.id.txtBleRename);
        Dialog box = ShadowDialog.getLatestDialog();
        // This is sent as a pre-IME key event, as a Back that closes the keyboard arrives.
        box.findViewById(R.id.editDialogBleRenameName).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        box.findViewById(R.id.txtDialogBleRenameCancel).performClick();
        int toasts = ShadowToast.shownToastCount();
        pressBack();
        // No new toast means the dialog's Back did not arm the exit. The call below then still
        // needs both presses.
        assertEquals(toasts, ShadowToast.shownToastCount());
        backTwiceEndsTheApp();
    }
}
