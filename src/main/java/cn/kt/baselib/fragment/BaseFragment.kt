/*
 * Base fragment: inflates contentViewId, calls initAcCreated once the host activity is created,
 * and reports visibility: onFirstVisibleToUser the first time the fragment is shown, then
 * onVisibleToUser on every later return (resume, un-hide, or becoming the current pager page).
 * Requests made through RequestHelper are collected and disposed in onDestroy; the loading dialog
 * is the host BaseActivity's.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.net.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), RequestHelper {
    /**
     * Collects every disposable from onBindHelper; once it is disposed in onDestroy, RxJava
     * disposes anything added later at once.
     */
    private val compositeDisposable = CompositeDisposable()
    var isRegisterEventBus = false
    /**第一次对用户可见是否已经回调*/
    private var isFirstVisible = true

    @LayoutRes
    abstract fun contentViewId(): Int

    /**第一次对用户可见*/
    abstract fun onFirstVisibleToUser()

    /**之后每次重新对用户可见*/
    open fun onVisibleToUser() {}

    /**宿主 Activity 创建完成（视图已创建）*/
    open fun initAcCreated(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself.
        return inflater.inflate(contentViewId(), container, false)
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated comes after onCreateView and onViewCreated, so initAcCreated can
        // already use view.
        initAcCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Also runs for hidden fragments and off-screen pager pages; dispatchVisible filters those
        // out.
        dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment that is not resumed does nothing here; the later onResume dispatches
        // instead.
        if (!hidden && isResumed) dispatchVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the fragment is created or resumed; then only the later
        // onResume dispatches.
        if (isVisibleToUser && isResumed) dispatchVisible()
    }

    @Suppress("DEPRECATION")
    private fun dispatchVisible() {
        // userVisibleHint defaults to true, so outside a pager only isHidden and the view decide.
        // In a pager, an off-screen page resumed with hint false is skipped, and the swipe that
        // sets the hint true fires onFirstVisibleToUser.
        if (isHidden || !userVisibleHint || view == null) return
        // Never reset, so a view re-created on the same instance gets onVisibleToUser, not
        // onFirstVisibleToUser.
        if (isFirstVisible) {
            isFirstVisible = false
            onFirstVisibleToUser()
        } else {
            onVisibleToUser()
        }
    }

    fun initEventBus() {
        // EventBus.register throws unless the subclass has at least one @Subscribe method. The
        // flag is set even when already registered, so onDestroy still unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        isRegisterEventBus = true
    }

    override fun onDestroy() {
        // Runs in onDestroy, not onDestroyView, so requests survive the view being torn down on
        // the back stack.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
        if (isRegisterEventBus) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**请求回调方法*/
    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
        compositeDisposable.add(disposable)
        // Shows the host's loading dialog only when the host is a BaseActivity; onRequestFinish
        // dismisses it under the same flag.
        if (isShowLog) (activity as? BaseActivity)?.showDialog()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        if (isShowLog) (activity as? BaseActivity)?.dismissDialog()
    }

    override fun errorToast(msg: String?) {
        (activity as? BaseActivity)?.dismissDialog()
        // A detached fragment has no context: the loading dialog is still dismissed, but no toast
        // is shown.
        val ctx = context ?: return
        Toast.makeText(ctx, msg.toString(), Toast.LENGTH_SHORT).show()
    }
}
