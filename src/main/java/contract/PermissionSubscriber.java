/*
 * Consumer of a permission outcome: true hands the permissions that were asked for to the screen's
 * onPermissionGranted, and false shows the no_permission string.
 */
package contract;

import com.prinorel.common.mvp.presenter.IMainPresenter;
import com.prinorel.official.vnjun88.R;

import base.BaseActivity;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Granted: the screen goes on with the permissions; denied: it shows the no-permission message.
 */
public final class PermissionSubscriber implements Consumer<Boolean> {

    /**
     * The same array that was asked for, handed back on success.
     */
    public final String[] permissions;
    public final BaseActivity view;

    /**
     * Only the permissions and the view are kept.
     */
    public PermissionSubscriber(IMainPresenter presenter, String[] permissions, BaseActivity view) {
        this.permissions = permissions;
        this.view = view;
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            view.onPermissionGranted(permissions);
        } else {
            view.showMessage(view.getString(R.string.no_permission));
        }
    }
}
