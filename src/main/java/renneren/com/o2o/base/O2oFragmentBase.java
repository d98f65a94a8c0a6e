/*
 * Base support Fragment that gives subclasses an Rpc instance, EventBus registration, error and
 * toast display, choice dialogs and input checks. The Rpc and the EventBus registration last from
 * onCreateView to onDestroyView. onCreateView creates the Rpc if it is absent and registers;
 * onDestroyView unregisters, calls rpc.onDestroy and drops the Rpc. Subclasses supply the waiting
 * indicator and title handling, and can override onEvent to handle posted events.
 */
package renneren.com.o2o.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.util.ChoiceResult;
import renneren.com.o2o.util.StringUtil;
import renneren.com.o2o.util.Util;

public abstract class O2oFragmentBase extends Fragment{

    protected View rootView;
    protected Rpc rpc;

    public O2oApplicationBase app() {
        // The cast assumes the fragment is attached and that the activity's Application extends
        // O2oApplicationBase.
        return ((O2oApplicationBase)getActivity().getApplication());
    }

    protected View setRootView(int resid) {
        rootView = getActivity().getLayoutInflater().inflate(resid, null);
        return rootView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing Rpc; the reference is only cleared in onDestroyView.
        if (rpc == null) {
            rpc = new Rpc(getActivity());
        }
        // Pairs with the unregister in onDestroyView, so a subclass that overrides onCreateView
        // without calling super gets no events.
        EventBus.getDefault().register(this);
        // Fragment's default returns null, so subclasses supply their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (rpc != null) {
            // The next onCreateView builds a fresh Rpc after this one is destroyed and dropped.
            rpc.onDestroy();
            rpc = null;
        }
        super.onDestroyView();
    }
    protected abstract void showWaiting() ;
    protected abstract void hideWaiting() ;
    public abstract void setTitle(TextView textView, String title);


    /**
     * Catch-all EventBus handler, empty here; subclasses override it or add typed onEvent methods.
     */
    public void onEvent(Object obj) {

    }


    @Override
    public void onPause() {

        super.onPause();
    }
    @Override
    public void onResume() {

        super.onResume();
    }
    protected void todo() {
        todo("\ufffd\ufffd\ufffd\ufef9\u00fb\ufffd\ufffd\ufffd\ufffd\u0176");
    }
    protected void todo(String msg) {
        Toast.makeText(getActivity(), "todo: " + StringUtil.safeString(msg), Toast.LENGTH_SHORT).show();
    }

    // 错误显示
    protected void showError(Rpc.RpcResult rpc) {
        Rpc.showError(getActivity(), rpc);
    }
    protected void showError(Rpc.RpcResult rpc, int sid) {
        Rpc.showError(getActivity(), rpc, sid);
    }
    protected void showToast(String msg) {
        Toast.makeText(getActivity(), StringUtil.safeString(msg), Toast.LENGTH_SHORT).show();
    }

    // 显示选择框

    protected void showChoiceDialog(final ChoiceResult choiceResult, final ChoiceResult.ChoiceListener listener) {
        TextView textView = new TextView(getActivity());
        textView.setText(choiceResult.title);
        textView.setTextSize(20);
        // Opaque black background with white text, in ARGB.
        textView.setBackgroundColor(0xff000000);
        textView.setTextColor(0xffffffff);
        // Height and left padding are given in dp and passed through Util.dip2px.
        textView.setHeight(Util.dip2px(getActivity(), 44));
        textView.setPadding(Util.dip2px(getActivity(), 15), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);


        new AlertDialog.Builder(getActivity())
                .setCustomTitle(textView)
                .setSingleChoiceItems(choiceResult.items, choiceResult.idx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceResult.idx = which;
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChoiceResult(choiceResult);
                        }
                    }
                })
                .show();
    }
    protected void showListDialog(final ChoiceResult choiceResult, final ChoiceResult.ChoiceListener listener) {
        TextView textView = new TextView(getActivity());
        textView.setText(choiceResult.title);
        textView.setTextSize(20);
        textView.setBackgroundColor(0xff000000);
        textView.setTextColor(0xffffffff);
        textView.setHeight(Util.dip2px(getActivity(), 44));
        textView.setPadding(Util.dip2px(getActivity(), 15), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);


        new AlertDialog.Builder(getActivity())
                .setCustomTitle(textView)
                .setItems(choiceResult.items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceResult.idx = which;
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChoiceResult(choiceResult);
                        }
                    }
                })
                .show();
    }


    protected boolean checkInputValid(String str, String failedMsg) {
        // Shows failedMsg as a toast and returns false when the string is empty, so callers can
        // chain checks with &&.
        if (StringUtil.isEmpty(str)) {
            showToast(failedMsg);
            return false;
        }
        return true;
    }

    protected boolean checkInputValid(EditText editText, String failedMsg) {
        // Leading and trailing spaces are trimmed, so a field holding only spaces fails the check.
        return checkInputValid(editText.getText().toString().trim(), failedMsg);
    }

    protected boolean checkInputEqual(String str1, String str2, String failedMsg) {
        // Shows failedMsg and returns false when StringUtil.isEqual reports the two strings as
        // different.
        if (!StringUtil.isEqual(str1, str2)) {
            showToast(failedMsg);
            return false;
        }
        return true;
    }


}
