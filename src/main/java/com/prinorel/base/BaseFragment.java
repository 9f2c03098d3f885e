/*
 * Base fragment that keeps its host activity and a loading dialog, and turns visible-hint and
 * resume/pause events into three hooks for subclasses. setUserVisibleHint, onResume and onPause
 * all funnel into handleOnVisibilityChangedToUser, but only while the fragment is both resumed and
 * hinted visible. On the first visibility, onLazyLoadOnce runs before onVisibleToUser. onDetach
 * dismisses and drops the dialog and clears the activity.
 */
package com.prinorel.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.prinorel.common.utils.DialogUtils;

public abstract class BaseFragment extends Fragment {

    public Activity activity;
    public Dialog dialog;
    /**
     * Set on first visibility and never reset in this class, so onLazyLoadOnce runs at most once
     * per fragment instance, even across detach and reattach.
     */
    public boolean mIsLoadedData;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    /**
     * Creates the dialog on first use, then shows it only if hidden or dismisses it only if
     * showing, so repeating the same flag does nothing.
     */
    public void loadingProgress(boolean show) {
        if (dialog == null) {
            initDialog();
        }
        if (show) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void initDialog() {
        dialog = DialogUtils.loadingDialog(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            handleOnVisibilityChangedToUser(isVisibleToUser);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            handleOnVisibilityChangedToUser(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            handleOnVisibilityChangedToUser(false);
        }
    }

    public final void handleOnVisibilityChangedToUser(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // 首次可见时只加载一次
            if (!mIsLoadedData) {
                mIsLoadedData = true;
                onLazyLoadOnce();
            }
            onVisibleToUser();
        } else {
            onInvisibleToUser();
        }
    }

    public void onLazyLoadOnce() {

    }

    public void onVisibleToUser() {

    }

    public void onInvisibleToUser() {

    }
}
