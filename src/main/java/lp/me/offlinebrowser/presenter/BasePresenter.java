/*
 * Shared base for presenters. The Context constructor stores the context and builds a PrefManager
 * from it, while the no-argument one leaves both null. onDestroy unsubscribes whatever was added
 * to mCompositeSubscription.
 */
package lp.me.offlinebrowser.presenter;

import android.content.Context;

import lp.me.offlinebrowser.util.PrefManager;

import rx.subscriptions.CompositeSubscription;

public class BasePresenter {

    protected PrefManager prefManager;
    protected Context context;

    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BasePresenter() {
    }

    public BasePresenter(Context context) {
        this.prefManager = new PrefManager(context);
        this.context = context;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    public void onDestroy(){
        mCompositeSubscription.unsubscribe();
    }

}
