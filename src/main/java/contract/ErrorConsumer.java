/*
 * RxJava error consumer that shows a failure's message on the presenter's screen.
 */
package contract;

import com.prinorel.common.mvp.presenter.IMainPresenter;

import base.BaseActivity;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Hands a failed permission request's message to the presenter's screen.
 */
public final class ErrorConsumer implements Consumer<Throwable> {

    public final IMainPresenter presenter;

    public ErrorConsumer(IMainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The view must be a BaseActivity or the cast throws; a null message is passed on as it is.
     */
    @Override
    public void accept(Throwable throwable) {
        ((BaseActivity) presenter.getView()).showMessage(throwable.getMessage());
    }
}
