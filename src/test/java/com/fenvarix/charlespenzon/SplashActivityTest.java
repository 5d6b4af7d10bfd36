/*
 * Checks SplashActivity's two launch paths against the stub server: by default it starts SpaHome,
 * whose window shows text, and once the stub's current build is set to 62 it shows a dialog whose
 * Update button starts a view intent to an address on the local stub.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void noUpdateRequiredOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(SpaHome.class.getName(), next.getComponent().getClassName());
        SpaHome home = launch(SpaHome.class, next);
        // Any text found in the decor view shows that the home layout was inflated.
        assertTrue(texts(home.getWindow().getDecorView()).size() > 0);
    }

    @Test
    public void updateRequiredShowsDialogThatOpensStore() {
        StubServer.setCurrentBuild(62);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitFor polls until a dialog exists, since the reply that triggers it may arrive after
        // setup returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View update = dialog.findViewById(R.id.tv_ok);
        assertEquals("Update", ((android.widget.TextView) update).getText().toString());
        update.performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must point at the local stub server.
        assertTrue(store.getData().toString().startsWith("http://127.0.0.1:8765/"));
    }
}
