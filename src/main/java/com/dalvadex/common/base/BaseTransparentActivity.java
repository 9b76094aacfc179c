package com.dalvadex.common.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalvadex.login.common.listener.CallBackListener;
import com.dh.framework.utils.DHResourceUtils;

/**
 * A floating window over the game that holds the account SDK's pages (layout dalvadex_activity_base,
 * pages go into dalvadex_fragment_container). Its size is a share of the screen given by
 * getFloatWindowScale for the current orientation. The CallBackListener methods do the plain thing
 * (finish, add, replace, back, resize); hosts override what they need.
 */
public abstract class BaseTransparentActivity extends Activity implements CallBackListener {

    /**
     * Share of the screen width and height the window takes, in landscape and in portrait
     * (1 = the whole side).
     */
    public static class WindowScale {
        public float landscapeWidthScale = 1;
        public float landscapeHeightScale = 1;
        public float portraitWidthScale = 1;
        public float portraitHeightScale = 1;
    }

    private int containerId;

    /**
     * Sets the shares of the screen the window takes; called whenever the window is sized.
     */
    public abstract void getFloatWindowScale(WindowScale windowScale);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DHResourceUtils.getLayout("dalvadex_activity_base", this));
        containerId = DHResourceUtils.getId("dalvadex_fragment_container", this);
        // the bar: back to the previous page, close (a cancel by the user)
        findViewById(DHResourceUtils.getId("dalvadex_back_img_button", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        findViewById(DHResourceUtils.getId("dalvadex_base_close", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish(true);
            }
        });
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
        resizeWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeWindow();
    }

    /**
     * Shows fragment over the current page, which is hidden; with addToBackStack, back returns to
     * that page.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentById(containerId);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts fragment in place of the current page; with addToBackStack, back brings that page back.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides the window's back button (view dalvadex_back_img_button), if the layout has one.
     */
    public void hideBackButton() {
        hideView("dalvadex_back_img_button");
    }

    /**
     * Hides the window's logo (view dalvadex_logo), if the layout has one.
     */
    public void hideLogo() {
        hideView("dalvadex_logo");
    }

    /**
     * Called when the page of the given type is shown: the window takes the size
     * getFloatWindowScale now gives.
     */
    public void changeView(int viewType) {
        resizeWindow();
    }

    @Override
    public void onFinish(boolean isCancel) {
        finish();
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    @Override
    public void onAddFragment(BaseFragment fragment, boolean addToBackStack) {
        addFragment(fragment, addToBackStack);
    }

    /**
     * Back to the previous page; the window closes when there is none.
     */
    @Override
    public void onBackPress() {
        onBackPressed();
    }

    /** Back pops the previous page of the window; with none left the window closes. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onChangeView(int type) {
        changeView(type);
    }

    private void hideView(String idName) {
        int id = DHResourceUtils.getId(idName, this);
        if (id == 0) {
            return;
        }
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void resizeWindow() {
        WindowScale scale = new WindowScale();
        getFloatWindowScale(scale);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float widthScale = landscape ? scale.landscapeWidthScale : scale.portraitWidthScale;
        float heightScale = landscape ? scale.landscapeHeightScale : scale.portraitHeightScale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Window window = getWindow();
        window.setLayout(size(metrics.widthPixels, widthScale), size(metrics.heightPixels, heightScale));
        window.setGravity(Gravity.CENTER);
    }

    private static int size(int screenPixels, float scale) {
        if (scale >= 1) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return (int) (screenPixels * scale);
    }
}
