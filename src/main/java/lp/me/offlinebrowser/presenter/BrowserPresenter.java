/*
 * Presenter for the browser screen. It stores an IBrowserView, whose single callback is
 * onChangeData, and gets a PrefManager from the base.
 */
package lp.me.offlinebrowser.presenter;

import android.content.Context;

public class BrowserPresenter extends BasePresenter {

    private IBrowserView view;

    public BrowserPresenter(IBrowserView view, Context context) {
        super(context);
        this.view = view;
    }

    public interface IBrowserView{

        void onChangeData();

    }
}
