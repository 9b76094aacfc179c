/*
 * Shows the accounts that were used recently on this device in a spinner. The user can pick one
 * and log in with its stored uid and token, remove it, or switch to phone login. The list comes
 * from UserInfoStore: SpAdapter loads it when built and reloads it after a delete, and
 * SpinnerSelectedListener reads it again on every selection to set selectedUser. The host activity
 * must implement CallBackListener and LoginListener, since onCreate takes both from it and every
 * view, navigation and login step reports through them. Deleting the last account replaces this
 * screen with PhoneLoginFragment.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.pay.util.PayWebDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class HistoricalAccountFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    private Spinner spinner;
    private SpAdapter spAdapter;

    /**
     * The account the login button validates; set by SpinnerSelectedListener on each selection and
     * by SpAdapter.notifyThis after a delete.
     */
    UserInfo selectedUser;
    /**
     * Taken from the host activity in onCreate and used for view size, fragment navigation and
     * closing the host.
     */
    CallBackListener callBackListener;
    LoginListener loginListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Arguments are an empty bundle; everything the screen shows comes from UserInfoStore, not
     * from arguments.
     */
    public static HistoricalAccountFragment newInstance() {
        HistoricalAccountFragment mFragment = new HistoricalAccountFragment();
        Bundle bundle = new Bundle();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are set here, before onCreateView, which calls onChangeView(1) on the
        // first one.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("onCreateView");
        // Layout and view ids are looked up by resource name at runtime through PayWebDialog
        // rather than through R constants.
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_historical_account_fragment", mContext), container, false);
        // In PhoneLoginActivity, size 1 selects the first set of window scale factors in
        // getFloatWindowScale.
        callBackListener.onChangeView(1);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_login", mContext)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_other", mContext)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_sp_im_btn", mContext)).setOnClickListener(this);
        spinner = view.findViewById(PayWebDialog.getIdResId("dalvadex_sp_account", mContext));
        // The adapter reads the recent users as it is built, so the spinner is filled as soon as
        // it is attached.
        spAdapter = new SpAdapter(mContext, PayWebDialog.getLayoutResId("dalvadex_item_account_view", mContext));
        spinner.setAdapter(spAdapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        return view;
    }

    private void initView(View view) {
        callBackListener.onChangeView(1);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_login", this.mContext)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_other", this.mContext)).setOnClickListener(this);
        view.findViewById(PayWebDialog.getIdResId("dalvadex_sp_im_btn", this.mContext)).setOnClickListener(this);
        spinner = view.findViewById(PayWebDialog.getIdResId("dalvadex_sp_account", this.mContext));
        spAdapter = new SpAdapter(this.mContext, PayWebDialog.getLayoutResId("dalvadex_item_account_view", this.mContext));
        spinner.setAdapter(spAdapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
    }

    @Override
    public void onResume() {
        // Records a page view under "pg_switch" each time the screen comes back to the front.
        AnalysisUtils.getInstance("pg_switch", "").trackPage(mActivity);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Ids are found by name at runtime, so the click is dispatched with an if chain instead of
        // a switch on constants.
        if (id == PayWebDialog.getIdResId("dalvadex_btn_login", this.mContext)) {
            AnalysisUtils.getInstance().trackLogin(mActivity);
            // Validates the stored token of the selected account on the server instead of asking
            // for credentials again.
            LoginManager.getInstance().validateToken(DALVADEXPlatform.getInstance().getActivity(),
                    selectedUser.getUid(), selectedUser.getToken(),
                    new DHHttpCallBack<String>(DALVADEXPlatform.getInstance().getActivity()) {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Any network failure is reported to the host as a fixed message,
                            // whatever errorNo or strMsg were.
                            loginListener.onLoginFail("网络异常");
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                JSONObject obj = new JSONObject(t);
                                // For result code 11006 the "datum" field is overwritten with the
                                // selected uid before the response is passed on, so
                                // handleLoginResult gets that uid there.
                                if (obj.optInt("resultCode") == 11006) {
                                    obj.remove("datum");
                                    obj.put("datum", selectedUser.getUid());
                                    t = obj.toString();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // onFinish(false) closes the host without firing any cancel callbacks;
                            // the response is then handled with the fragment's stored activity.
                            callBackListener.onFinish(false);
                            LoginManager.getInstance().handleLoginResult(mActivity, t, loginListener);
                        }
                    });
        } else if (id == PayWebDialog.getIdResId("dalvadex_tv_btn_other", this.mContext)) {
            AnalysisUtils.getInstance("pg_switch", "btn_switch_other", "").trackButton(mActivity);
            // Phone login is pushed onto the back stack here; this differs from notifyThis, which
            // replaces without adding to it.
            callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false, "", ""), true);
        } else if (id == PayWebDialog.getIdResId("dalvadex_sp_im_btn", this.mContext)) {
            // The arrow image opens the spinner's dropdown just as tapping the spinner itself
            // does.
            spinner.performClick();
        }
    }

    /**
     * Each row shows an account's display text and a delete button. The list is the adapter's own
     * copy of UserInfoStore's recent users.
     */
    private class SpAdapter extends BaseAdapter {

        private final int layoutResId;
        private ArrayList<UserInfo> accounts;
        private HistoricalAccountFragment fragment = HistoricalAccountFragment.this;

        public SpAdapter(Context context, int resource) {
            layoutResId = resource;
            // The cast requires the store to return an ArrayList; any other List type throws
            // ClassCastException here.
            accounts = (ArrayList<UserInfo>) UserInfoStore.getInstance().getRecentUsers(mActivity);
            Log.d("db size : " + accounts.size());
        }

        /**
         * Reloads after a delete. If accounts remain, the first is selected and also stored in
         * selectedUser directly. If none remain, phone login replaces this screen without a back
         * stack entry, because there is nothing left to go back to.
         */
        public void notifyThis() {
            accounts = (ArrayList<UserInfo>) UserInfoStore.getInstance().getRecentUsers(fragment.mActivity);
            if (accounts.size() > 0) {
                notifyDataSetChanged();
                fragment.spinner.setSelection(0);
                fragment.selectedUser = accounts.get(0);
            } else {
                fragment.callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false, "", ""), false);
            }
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            View view;
            // Rows handed back by the spinner are reused, and only new ones are inflated.
            if (convertView == null) {
                view = LayoutInflater.from(this.fragment.mContext).inflate(this.layoutResId, parent, false);
            } else {
                view = convertView;
            }

            TextView account = (TextView) DHUIHelper.findViewById(view, "dalvadex_item_account", fragment.mContext);
            DHUIHelper.findViewById(view, "dalvadex_item_iv", fragment.mContext);
            ImageView deleteBtn = (ImageView) DHUIHelper.findViewById(view, "dalvadex_item_btn", fragment.mContext);
            // A new listener is set on each bind, so a reused row deletes the account at its
            // current position, not the one it was first made for.
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("del:" + accounts.get(position).getUid());
                    // Deletes by uid in the store and then reloads the list through notifyThis so
                    // the spinner matches the store.
                    UserInfoStore.getInstance().deleteUser(fragment.mContext, accounts.get(position).getUid());
                    notifyThis();
                }
            });

            account.setText(accounts.get(position).getAccountView());

            return view;
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they change after a delete shifts the list.
            return position;
        }

    }

    /**
     * Looks the chosen account up in a fresh read of the store rather than in the adapter. This
     * requires the store to return the same order the adapter showed; for example, picking
     * position 2 takes the third user of that new list.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        private HistoricalAccountFragment fragment = HistoricalAccountFragment.this;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<UserInfo> list = (ArrayList<UserInfo>) UserInfoStore.getInstance().getRecentUsers(fragment.mActivity);
            selectedUser = list.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }


}
