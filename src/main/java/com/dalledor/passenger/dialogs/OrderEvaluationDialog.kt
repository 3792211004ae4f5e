/*
 * Shows a bottom-anchored star rating dialog: the user picks a star level, then items offered for
 * that level, and the picked items go back to the host. When the view is created, the bar is set
 * from rating, the listeners are wired, and the star-level list is fetched with no parameters.
 * Each entry of that list gives a hint text and the items shown in a three-column grid. Changing
 * the stars swaps the hint and the items and clears the selection. Item taps build selectList, and
 * the next button hands it to dialogListener and closes the dialog.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.adapter.OrderEvaluationAdapter
import com.dalledor.passenger.models.EvaluationInfoData
import com.dalledor.passenger.models.EvaluationListData
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import kotlinx.android.synthetic.main.dialog_evaluation.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class OrderEvaluationDialog : BaseDialogFragment<ArrayList<EvaluationInfoData>>() {

    /**
     * Star-level entries from the server, read at star count minus one; it stays null until the
     * request succeeds, so a bar change before then leaves the hint and list unchanged.
     */
    var data: List<EvaluationListData>? = null

    /**
     * Star count from 1 to 5. On load data is indexed with the bar's star count - 1, so 5 picks the fifth entry.
     * After the first bar change it holds the index itself, such as 3 for four stars.
     */
    var rating = 5
    val adapter: OrderEvaluationAdapter by lazy { OrderEvaluationAdapter(mutableListOf()) }
    /**
     * Items picked at the current star level; it is cleared on every bar change, so it never mixes
     * items from two levels.
     */
    var selectList = arrayListOf<EvaluationInfoData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and content height, anchored to the bottom; a touch outside cancels it.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_evaluation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs before initData so the bar already holds rating when the response reads it
        // to choose an entry.
        initView()

        initClick()

        initData()
    }

    private fun initData() {
        val param = mapOf<String, Any>()

        Api.get()
            .post("passenger/orderInner/admin/selectStarLevelListApp", param)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<EvaluationListData>>(this, true) {

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<List<EvaluationListData>>?, s: String?) {
                    val data1 = resp?.data
                    if (data1 != null) {
                        data = data1

                        // Reads the bar, not rating; with the default of 5 stars this is index 4,
                        // the fifth entry.
                        val index = requireView().view_evaluation_roomRatingBar.rating.toInt() - 1
                        requireView().dialog_order_evaluation_hint.text = data?.get(index)?.remarks

                        adapter.setData(data?.get(index)?.evaluationManagements)
                    }
                }
            })
    }

    private fun initView() {
        requireView().view_evaluation_roomRatingBar.setIsIndicator(false)
        requireView().view_evaluation_roomRatingBar.rating = rating.toFloat()

        requireView().dialog_order_evaluation_list.isNestedScrollingEnabled = false
        requireView().dialog_order_evaluation_list.layoutManager = GridLayoutManager(activity, 3)
        requireView().dialog_order_evaluation_list.adapter = adapter
    }

    private fun initClick() {
        requireView().view_evaluation_roomRatingBar.setOnRatingBarChangeListener { ratingBar, v, b ->
            this.log(ratingBar.rating, "OrderEvaluationDialog")

            // A zero rating is raised to one star so the index below never drops to -1.
            if (ratingBar.rating == 0F) {
                ratingBar.rating = 1F
            }

            // For example, three stars gives 2, which selects the hint and items of data[2].
            rating = ratingBar.rating.toInt() - 1

            data?.let {
                selectList.clear()

                requireView().dialog_order_evaluation_hint.text = it[rating].remarks

                // Disabled because the selection was just cleared; an item click enables it again.
                requireView().dialog_order_evaluation_next.isEnabled = false

                adapter.setData(it[rating].evaluationManagements)
            }
        }

        adapter.setOnItemClickListener { _, position ->
            val data = adapter.getItemData(position)
            // An item that is selected after the click is added and anything else is removed, so
            // the list follows the adapter's selection state.
            if (data != null && data.isSelect) {
                selectList.add(data)
            } else {
                selectList.remove(data)
            }

            // Next is usable only while at least one item is picked.
            requireView().dialog_order_evaluation_next.isEnabled = selectList.isNotEmpty()
        }

        requireView().dialog_order_evaluation_next.onClick {
            // With nothing selected the dialog closes without calling the listener; otherwise the
            // host gets code 0 and the list.
            if (selectList.isEmpty()) {
                dismissAllowingStateLoss()
            } else {
                dialogListener?.onClick(0, selectList)
                dismissAllowingStateLoss()
            }
        }
    }
}
