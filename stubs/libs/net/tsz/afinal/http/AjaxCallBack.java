// Stand-in for afinal's AjaxCallBack (afinal is not served by Maven Central): the result callback of FinalHttp.
package net.tsz.afinal.http;

/**
 * afinal's AjaxCallBack also has onStart, onLoading and onFailure; only onSuccess here.
 */
public abstract class AjaxCallBack<T> {

    /** Called on the main thread with the response body. */
    public void onSuccess(T t) {
    }
}
