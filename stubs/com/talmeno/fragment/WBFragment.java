// Stands in for the whiteboard SDK's board fragment (a web view over the SDK's board page; not served): a plain surface that counts as loaded once its view exists.
package com.talmeno.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.WBSession;

public class WBFragment extends Fragment {

    private IWBStateCallBack stateCallBack;

    public void setStateCallBack(IWBStateCallBack callBack) {
        stateCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.setBackgroundColor(Color.WHITE);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WBSession.getInstance().onPageFinished();
        if (stateCallBack != null) {
            // The page shows a 16:9 sheet.
            stateCallBack.onWhiteBoradAction("{\"scale\":1}");
        }
    }
}
