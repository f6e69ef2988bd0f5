/*
 * Checks how a start of the app acts on the app-check answer, with each start made by
 * Launcher.start after AppTest.newProcess has reset the statics. Two results are read: the
 * "Status" value that Shared stores, and whether Robolectric recorded this process as killed.
 */
package com.velnetro.sousvide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.velnetro.sousvide.Tools.Shared;
import com.velnetro.stubs.AppCheckServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppCheckTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedCheck_storesNoAndEndsTheProcess() throws Exception {
        AppCheckServer.start();
        // Without this reset, the BleController and EventBus singletons from an earlier start
        // would carry over into this start.
        AppTest.newProcess();
        Launcher.start();

        assertEquals("NO", Shared.getStatus(app, "Status"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noServer_keepsYes_andAStartWithNoEndsWithoutAsking() throws Exception {
        AppCheckServer.stop();
        AppTest.newProcess();
        Launcher.start();
        assertEquals("YES", Shared.getStatus(app, "Status"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // asking now would find no server and store YES
        Shared.saveStatus(app, "Status", "NO");
        AppTest.newProcess();
        Launcher.start();
        // The process ends and NO stays, so the stored NO decides the outcome before any check is
        // made.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("NO", Shared.getStatus(app, "Status"));
    }
}
