/*
 * Listens for layout changes and sets the height of MainActivity's top spacer view from the shape
 * of the changed view's new bounds. A view wider than tall gets the y1 dimension; otherwise it
 * gets y88.
 */
package app.web;

import android.view.View;
import android.view.ViewGroup;

import com.prinorel.activity.MainActivity;
import com.prinorel.official.vnjun88.R;

public final class ViewHeightAdjuster implements View.OnLayoutChangeListener {

    public final MainActivity activity;

    public ViewHeightAdjuster(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // For example, bounds 0..1920 by 0..1080 compare 1920 > 1080 and pick y1, while a square
        // or tall view picks y88.
        MainActivity mainActivity = this.activity;
        // A layout wider than tall gets the smaller height
        int height = (int) (right - left > bottom - top ? mainActivity.getResources().getDimension(R.dimen.y1) : mainActivity.getResources().getDimension(R.dimen.y88));
        // setLayoutParams requests a new layout, which can fire this listener again, so new params
        // are applied only when the height actually differs.
        if (mainActivity.binding.viewTop.getLayoutParams().height != height) {
            ViewGroup.LayoutParams layoutParams = mainActivity.binding.viewTop.getLayoutParams();
            layoutParams.height = height;
            mainActivity.binding.viewTop.setLayoutParams(layoutParams);
        }
    }
}
