/*
 * Finds or adds a headless PermissionFragment under a fixed tag, so one fragment per fragment
 * manager serves every request. The fragment asks the system and publishes whether all permissions
 * were granted, through a subject it returns to the caller.
 */
package views;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import permission.PermissionRequest;

/**
 * Supplies the permission request's fragment: finds the headless one in the fragment manager, or
 * adds it.
 */
public final class StartBinding {

    private static final String TAG = "PermissionFragment";
    private static final int REQUEST_CODE = 42;

    public final PermissionRequest request;
    public final FragmentManager manager;

    public StartBinding(PermissionRequest request, FragmentManager manager) {
        this.request = request;
        this.manager = manager;
    }

    public PermissionFragment get() {
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment before returning, so requireContext and
            // requestPermissions work straight after.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Asks for permissions and reports whether all were granted.
     */
    public static class PermissionFragment extends Fragment {

        private PublishSubject<Boolean> result;

        public Observable<Boolean> request(String[] permissions) {
            // Each call makes a new subject; a later request replaces it, so only the newest
            // caller hears an answer.
            result = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return result;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results with another request code, or results that arrive before any request, are
            // ignored.
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            // Starts as false on an empty result, as when the request is interrupted. For example,
            // GRANTED then DENIED gives true, then false.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
        }
    }
}
