/*
 * Loads a remote book's config from a URL that cannot be reached, once with the default connected
 * network and once with no active network. It then compares the error code that the failed load
 * leaves in the static ViewerErrorState.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.download.MslsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network state that the remote book's config load branches on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int loadUncachedConfig(boolean online) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // With no active network info, the connectivity service reports the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // The book path is an empty temporary folder, so no copy of the config is found.
        ViewerPaths.bookPath = tmp.getRoot().getPath();
        // Setting a value first ensures the code read back was written by this load and not left
        // over from an earlier one.
        ViewerErrorState.viewerErrorCode = 1000000;
        // Nothing listens on this port, so the download fails at once.
        assertFalse(new MslsManager().loadConfig(context, "http://localhost:9/book.msls", true, 0));
        return ViewerErrorState.viewerErrorCode;
    }

    @Test
    public void aBookWithNoCopyFailsAsOfflineOnlyWhenNoNetworkIsConnected() throws Exception {
        assertEquals(-3002, loadUncachedConfig(true));
        // Only the offline case yields -3003; a failed download while connected yields -3002.
        assertEquals(-3003, loadUncachedConfig(false));
    }
}
