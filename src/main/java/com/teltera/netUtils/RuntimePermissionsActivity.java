/*
 * Subclasses call requestAppPermissions with the permissions, a string resource that explains them
 * and a request code, and they implement onPermissionsGranted. If a permission is missing and
 * Android suggests a rationale for any of them, an indefinite Snackbar shows the string with a
 * GRANT action that raises the request. Otherwise the request is raised directly.
 * onRequestPermissionsResult calls onPermissionsGranted only if every result is granted; otherwise
 * it shows the stored string as a toast.
 */
package com.teltera.netUtils;

import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Asks for runtime permissions and calls onPermissionsGranted once all of them are held, at once
 * when they already are.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Explanation string of the latest request; it is reused for the denial toast, and 0
     * suppresses that toast.
     */
    private int stringId;

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, int stringId, final int requestCode) {
        this.stringId = stringId;
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Once a rationale is wanted, the || skips the rationale query for the remaining
                // permissions.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            // Requires the content view to be set, since the Snackbar is attached to
            // android.R.id.content.
            Snackbar.make(findViewById(android.R.id.content), stringId, Snackbar.LENGTH_INDEFINITE)
                    .setAction("GRANT", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, requestedPermissions, requestCode);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as Android gives when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (stringId != 0) {
            Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
        }
    }
}
