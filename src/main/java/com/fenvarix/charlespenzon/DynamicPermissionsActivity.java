/*
 * Base activity that turns a listener's permission list into one runtime request and reports back
 * once all are granted. requestDynamicPermissions stores the listener and has it fill
 * permissionsSet. It keeps only the permissions not yet granted, then either requests them under
 * MY_PERMISSIONS or calls onRequestedPermissionsGranted at once. onRequestPermissionsResult
 * rechecks each returned permission and keeps a never-ask-again counter per permission in
 * preferences, keyed by its name. It then offers the app settings screen or calls the listener.
 * The listener field is shared by both methods, so requestDynamicPermissions must run before a
 * result arrives.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 
 * Extend from this activity to request for dynamic permissions. It will handle gracefully if any of
 * permission is denied for "never ask again" permission.
 */
public abstract class DynamicPermissionsActivity extends Activity {

  private DynamicPermissionsListener dynamicPermissionsListener;
  // use set to avoid duplicate permissions in set
  private LinkedHashSet<String> permissionsSet = new LinkedHashSet<String>();
  /**
   * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
   */
  private static final int MY_PERMISSIONS = 888;

  public interface DynamicPermissionsListener {
    void onRequestedPermissionsGranted();

    /**
     * Receives the emptied set and fills it in place; nothing is returned.
     */
    void addRequiredPermissions(LinkedHashSet<String> permissionsSet);
  }
  public interface OnPermissionGrantAction {
		public void onPermissionGranted(String[] permissions);

	}

  public DynamicPermissionsActivity() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Asks for permissions by comparing requested permissions and granted permissions, returns
   * without permissions which are already granted.
   * 
   * @param dynamicPermissionsListener
   *          is used to return callbacks
   */
  public void requestDynamicPermissions(final DynamicPermissionsListener dynamicPermissionsListener) {
    this.dynamicPermissionsListener = dynamicPermissionsListener;
    if (this.dynamicPermissionsListener == null) {
      Globals.log(this, "Please add DynamicPermissionsListener");
      return;
    }
    // Cleared on each call so permissions from an earlier request do not carry over.
    permissionsSet.clear();
    this.dynamicPermissionsListener.addRequiredPermissions(permissionsSet);

    if (permissionsSet == null) {
      Globals.log(this, "permissionsSet should not be null");
      return;
    }

    LinkedHashSet<String> notGrantedPermissions = new LinkedHashSet<String>();
    for (String permission : permissionsSet) {
      Globals.log(this, "permission : " + permission);
      Globals.log(this, "this : " + this);
      // With android.permission.CAMERA granted and android.permission.READ_CONTACTS not, only
      // READ_CONTACTS goes into the request.
      if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        notGrantedPermissions.add(permission);
      }
    }

    Globals.log(this, "notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]) : " + notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]));
    // When nothing is missing, the listener is called synchronously, before this method returns.
    if (notGrantedPermissions.size() > 0) {
      ActivityCompat.requestPermissions(this, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), MY_PERMISSIONS);
    } else {
      dynamicPermissionsListener.onRequestedPermissionsGranted();
    }

  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
    switch (requestCode) {
      case MY_PERMISSIONS: {
        LinkedHashSet<String> notGrantedPermissions = new LinkedHashSet<String>();
        LinkedHashSet<String> notGrantedPermissionsWithNeverAskAgain = new LinkedHashSet<String>();

        for (String permission : permissions) {

          // The grant state is checked again here instead of reading grantResults.
          if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Globals.log(this, permission + " Granted.");
            // resetting the never-ask-again count in Shared Prefs when permission granted
            Globals.savePreferences(this, permission, "0");
          } else {
            // A denial for which no rationale should be shown is treated as never-ask-again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
              Globals.log(this, permission + "????? - Denied without never ask again.");
              // resetting the count as user denied permission without never ask again
              Globals.savePreferences(this, permission, "0");
            } else {
              Globals.log(this, permission + "????? - Denied with never ask again.");

              // adding permission count in Shared Prefs for never ask again
              Globals.savePreferences(this, permission, String.valueOf(getNeverAskAgainCount(permission) + 1));

              // adding permissions if seen more than once those with never ask again option
              if (getNeverAskAgainCount(permission) > 1) {
                // The counter goes from 0 to 1 on the first such denial, which does not qualify,
                // and from 1 to 2 on the next, which does; a grant or a plain denial resets it to
                // "0".
                notGrantedPermissionsWithNeverAskAgain.add(permission);
              }
            }

            // Every denied permission lands here, whether or not it also joined the
            // never-ask-again set.
            notGrantedPermissions.add(permission);
            try {
              Globals.log(this, "Permission Info : " + getPackageManager().getPermissionInfo(permission, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
            }
          }

        }

        // If any denial is not a repeated never-ask-again one, no dialog is shown and the listener
        // is not called.
        if (notGrantedPermissions.size() > 0) {

          Globals.log(this, "????? - notGrantedPermissionsWithNeverAskAgain.size() : " + notGrantedPermissionsWithNeverAskAgain.size());
          Globals.log(this, "????? - notGrantedPermissions.size() : " + notGrantedPermissions.size());

          // only when every denial is a repeated never-ask-again one, offer to go to settings
          if (notGrantedPermissionsWithNeverAskAgain.size() == notGrantedPermissions.size()) {

            List<String> temp = new ArrayList<String>(notGrantedPermissions);

            String errorMsg = "To use this functionality permissions are required. Please allow ";
            for (int i = 0; i < temp.size(); i++) {
              // For android.permission.ACCESS_FINE_LOCATION the prefix is removed, the rest is
              // split on "_", and the last part, LOCATION, is shown in bold.
              String permissionName = temp.get(i).replace("android.permission.", "");
              String[] arrPermission = permissionName.split("_");
              permissionName = arrPermission[arrPermission.length - 1];
              errorMsg += "<b>" + permissionName + "</b>";
              // A comma follows each name but the last, which gets a space, so two names read "A,
              // B permissions.".
              errorMsg += (i == temp.size() - 1 ? " " : ", ");
            }
            errorMsg += "permissions.";
            // Html.fromHtml(...).toString() drops the bold tags, so the dialog shows plain text.
            Globals.generateIosDialog(this, "Permissions Required", Html.fromHtml(errorMsg).toString(), "Go to Settings", "Not Now", new CustomDialogButtonClicksListener() {

              @Override
              public void positiveButtonClick() {
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Points the settings screen at this app's own package details.
                Uri uri = Uri.fromParts("package", getPackageName(), null);

                intent.setData(uri);
                startActivity(intent);
              }

              @Override
              public void negativeButtonClick() {

              }
            }).show();
          }

        } else if (permissions.length > 0) {
          // An interrupted request delivers no permissions at all, and so grants nothing.
          dynamicPermissionsListener.onRequestedPermissionsGranted();
        }
        break;
      }
    }
  }

  private int getNeverAskAgainCount(String permission) {
    String permissionCount = Globals.loadPreferences(this, permission);
    // A missing or empty stored value counts as 0.
    return Integer.parseInt(TextUtils.isEmpty(permissionCount) ? "0" : permissionCount);
  }
}
