package com.lansanex.cloudphone.extension

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.BaseBean
import com.lansanex.cloudphone.bean.BaseListResponseBody
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The one code the backend answers on success.
 */
const val SUCCESS_CODE = 200

/**
 * Sends the request on the io thread and hands a successful answer to suc on the main thread; a
 * failed code or a failed request shows its message as a toast.
 */
fun <T : BaseBean> Observable<T>.ss(model: IModel?, view: IView?, isShowLoading: Boolean = true, suc: (T) -> Unit) {
    request(model, view, isShowLoading, suc) { showToast(App.context, it.msg) }
}

/**
 * Like ss, but a failed code or a failed request goes to fail instead of a toast.
 */
fun <T : BaseBean> Observable<T>.sss(view: IView?, isShowLoading: Boolean = true, suc: (T) -> Unit, fail: (BaseBean) -> Unit) {
    request(null, view, isShowLoading, suc, fail)
}

private fun <T : BaseBean> Observable<T>.request(model: IModel?, view: IView?, isShowLoading: Boolean, suc: (T) -> Unit, fail: (BaseBean) -> Unit) {
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                model?.addDisposable(d)
                if (isShowLoading) view?.showLoading()
            }

            // Loading ends before suc runs, so suc may show a dialog of its own.
            override fun onNext(t: T) {
                if (isShowLoading) view?.hideLoading()
                if (t.code == SUCCESS_CODE) suc(t) else fail(t)
            }

            override fun onError(e: Throwable) {
                if (isShowLoading) view?.hideLoading()
                fail(BaseBean().apply {
                    code = -1
                    msg = e.message ?: e.toString()
                })
            }

            override fun onComplete() {
            }
        })
}

fun showToast(context: Context?, content: String) {
    context?.let { Toast.makeText(it, content, Toast.LENGTH_SHORT).show() }
}

fun showToast(fragment: Fragment, content: String) {
    showToast(fragment.context, content)
}

/**
 * Calls action whenever the list is scrolled (or laid out) to its end.
 */
fun RecyclerView.onScrolledToEnd(action: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!recyclerView.canScrollVertically(1)) action()
        }
    })
}

/**
 * Shows one page of a paged list: page 1 replaces the rows, later pages are added below.
 */
fun <T> BaseQuickAdapter<T, *>.showPage(data: BaseListResponseBody<T>) {
    if (data.page <= 1) setNewData(data.info.toMutableList()) else addData(data.info)
}
