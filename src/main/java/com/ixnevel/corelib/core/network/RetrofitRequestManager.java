/*
 * Runs one Observable request: it subscribes on the io scheduler, turns every error into
 * ApiException, and delivers the result on the main thread to the ObserverCallback. Nothing is
 * delivered when no callback is set, or when the Activity, held only weakly, has been collected or
 * is finishing. The source must be set before subscribe, which reads it at once; the callback is
 * read only when a result arrives.
 */
package com.ixnevel.corelib.core.network;

import android.app.Activity;

import com.ixnevel.corelib.core.network.observer.ObserverCallback;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 执行一个 Retrofit 请求：在 io 线程请求，在主线程把结果交给 {@link ObserverCallback}。
 * 界面已关闭时不再回调。
 *
 * @param <T> 结果类型
 */
public class RetrofitRequestManager<T> {

    /**
     * Weak, so a pending request does not keep a closed Activity in memory.
     */
    private final WeakReference<Activity> mActivity;
    private Observable<T> mSourceObservable;
    private ObserverCallback<T> mObserverCallback;

    public RetrofitRequestManager(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setSourceObservable(Observable<T> sourceObservable) {
        mSourceObservable = sourceObservable;
    }

    public void setObserverCallback(ObserverCallback<T> observerCallback) {
        mObserverCallback = observerCallback;
    }

    public void subscribe() {
        // Errors are mapped before observeOn, so reading an HTTP error body in ApiException.from
        // happens off the main thread.
        mSourceObservable
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext((Throwable e) -> Observable.error(ApiException.from(e)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T result) {
                        if (isAlive()) {
                            mObserverCallback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAlive()) {
                            // from returns the same object here, because the error was already
                            // converted upstream.
                            ApiException error = ApiException.from(e);
                            mObserverCallback.onFailure(error.getCode(), error.getMessage(), error.isNetworkError());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private boolean isAlive() {
        Activity activity = mActivity.get();
        return mObserverCallback != null && activity != null && !activity.isFinishing();
    }
}
