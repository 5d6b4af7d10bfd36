/*
 * Base activity that asks the user for those runtime permissions a subclass passes in and reports
 * back once all of them are granted. requestDynamicPermissions filters out permissions already
 * held, requests the rest under one request code and stores the listener.
 * onRequestPermissionsResult calls that listener only when the result has that code and every
 * entry is granted.
 */
package com.fenvarix.charlespenzon.wacclientlib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;

import java.util.LinkedHashSet;

/**
 * Base Activity for requesting dynamic permissions.
 */
public abstract class DynamicPermissionsActivity extends Activity {

    /**
     * Results with any other request code are ignored in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS = 888;
    /**
     * Collects every permission passed over all calls, merging duplicates and keeping insertion
     * order.
     */
    private LinkedHashSet<String> permissionsSet;
    private OnRequestedPermissionsGrantedListener onRequestedPermissionsGrantedListener;

    public DynamicPermissionsActivity() {
        permissionsSet = new LinkedHashSet<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * A null set logs and returns before the listener is stored. When every permission is already
     * granted no request is made and the listener is not called, so callers must handle that case
     * themselves.
     */
    protected void requestDynamicPermissions(LinkedHashSet<String> permissionsSet,
                                             OnRequestedPermissionsGrantedListener onRequestedPermissionsGrantedListener) {

        if (permissionsSet == null) {
            LibGlobals.log(this, "permissionsSet should not be null");
            return;
        }

        this.permissionsSet.addAll(permissionsSet);
        this.onRequestedPermissionsGrantedListener = onRequestedPermissionsGrantedListener;

        LinkedHashSet<String> notGrantedPermissions = new LinkedHashSet<>();

        // Only this call's permissions are checked, not the accumulated set.
        for (String permission : permissionsSet) {
            LibGlobals.log(this, "permission : " + permission);

            int hasPermission = ActivityCompat.checkSelfPermission(this, permission);

            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);

            }
        }

        LibGlobals.log(this, "notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]) : " + notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]));

        if(notGrantedPermissions.size() !=0){
            ActivityCompat.requestPermissions(this, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), MY_PERMISSIONS);
        }
    }

    /**
     * Calls the stored listener once the user has granted every permission of the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for an interrupted request, is treated like a refusal and the
        // listener is not called.
        if (requestCode != MY_PERMISSIONS || grantResults.length == 0 || onRequestedPermissionsGrantedListener == null) {
            return;
        }
        // A single denied permission returns silently, without telling the listener.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onRequestedPermissionsGrantedListener.OnRequestedPermissionsGranted();
    }

    public interface OnRequestedPermissionsGrantedListener {
        public void OnRequestedPermissionsGranted();
    }
}
