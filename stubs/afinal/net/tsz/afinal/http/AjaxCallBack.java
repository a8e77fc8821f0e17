/* Stand-in for afinal's AjaxCallBack (no registry serves afinal): the callbacks the app overrides. */
package net.tsz.afinal.http;

/**
 * Lacks afinal's onStart callback.
 */
public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
