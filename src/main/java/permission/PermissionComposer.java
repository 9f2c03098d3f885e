/*
 * RxJava transformer that maps each upstream item to a permission outcome. It gets the request
 * fragment through the supplier for every item, answers true at once when all permissions are
 * held, and otherwise asks through that fragment and passes on its reply.
 */
package permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import views.StartBinding;

/**
 * Turns each trigger into whether all the permissions are granted; granted ones answer at once,
 * the others are asked for.
 */
public final class PermissionComposer implements ObservableTransformer<Object, Boolean> {

    public final PermissionRequest request;
    public final String[] permissions;

    public PermissionComposer(PermissionRequest request, String[] permissions) {
        this.request = request;
        this.permissions = permissions;
    }

    @Override
    public ObservableSource<Boolean> apply(Observable<Object> upstream) {
        return upstream.flatMap(trigger -> {
            StartBinding.PermissionFragment fragment = request.fragmentSupplier.get();
            // One missing permission is enough to ask for the whole array, granted ones included;
            // an empty array gives true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return fragment.request(permissions);
                }
            }
            return Observable.just(true);
        });
    }
}
