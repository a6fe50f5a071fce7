/*
 * Stand-in for EasyPermissions (only 3.0.0 is served, which has no android.app.Fragment calls and
 * needs newer AndroidX): runtime permission requests for an Activity, a framework Fragment or an
 * AndroidX Fragment, and the split of a request's results into granted and denied.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks, requests and sorts runtime permissions for an Activity or either kind of Fragment; every
 * request goes through request(), which hands already granted permissions straight back as results
 * and may put a rationale alert before the system prompt.
 */
public class EasyPermissions {
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        request(host, host, rationale, requestCode, perms);
    }

    public static void requestPermissions(android.app.Fragment host, String rationale, int requestCode, String... perms) {
        request(host, host.getActivity(), rationale, requestCode, perms);
    }

    public static void requestPermissions(androidx.fragment.app.Fragment host, String rationale, int requestCode,
            String... perms) {
        request(host, host.getActivity(), rationale, requestCode, perms);
    }

    /** Asks the system for the permissions, first explaining why when the system says to. */
    private static void request(final Object host, final Activity activity, String rationale, final int requestCode,
            final String... perms) {
        if (hasPermissions(activity, perms)) {
            int[] granted = new int[perms.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            if (host instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) host).onRequestPermissionsResult(requestCode, perms, granted);
            }
            return;
        }
        if (shouldShowRationale(activity, Arrays.asList(perms))) {
            // Cancel only closes the alert, with no callback, where EasyPermissions reports the
            // permissions as denied.
            new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> askSystem(host, activity, requestCode, perms))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            askSystem(host, activity, requestCode, perms);
        }
    }

    private static void askSystem(Object host, Activity activity, int requestCode, String... perms) {
        if (host instanceof androidx.fragment.app.Fragment) {
            ((androidx.fragment.app.Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    /** Hands a request's results to the receivers that take PermissionCallbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // No method marked with AfterPermissionGranted is run after a full grant here, as
        // EasyPermissions does.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        return permanentlyDenied(host, perms);
    }

    public static boolean somePermissionPermanentlyDenied(android.app.Fragment host, List<String> perms) {
        return permanentlyDenied(host.getActivity(), perms);
    }

    public static boolean somePermissionPermanentlyDenied(androidx.fragment.app.Fragment host, List<String> perms) {
        return permanentlyDenied(host.getActivity(), perms);
    }

    /** Denied, and the system no longer asks ("don't ask again"). */
    private static boolean permanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!hasPermissions(activity, perm) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shouldShowRationale(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
