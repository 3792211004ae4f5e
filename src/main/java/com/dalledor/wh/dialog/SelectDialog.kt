/*
 * Shows a pick list anchored to the bottom of the screen. The caller passes a parcelable list
 * under "data" and an optional title under "titleStr". Tapping a row records its position and item
 * and shows the item in the title view. The confirm button hands the recorded position and item to
 * dialogListener and dismisses. When the list is empty, confirm only dismisses.
 */
package com.dalledor.wh.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.models.SelectDialogGetStr
import com.dalledor.wh.dialog.adapter.SelectAdapter
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class SelectDialog : BaseDialogFragment<SelectDialogGetStr>() {
    private var selectData: SelectDialogGetStr?=null

    /**
     * This is the same list instance the adapter is built with, so filling it in onViewCreated is
     * what gives the adapter its rows.
     */
    var dataList: ArrayList<SelectDialogGetStr>  = ArrayList()


    var mAdapter : SelectAdapter = SelectAdapter(dataList)
    /**
     * Position of the chosen row; it stays -1 and selectData stays null until a row is selected.
     */
    var index = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog is full width and 245 dp tall, pinned to the bottom edge.
        dialog?.window?.setLayout(matchParent, requireActivity().dip(245))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_city, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "data" argument throws instead of showing an empty list.
        val cities = (arguments?.getParcelableArrayList<SelectDialogGetStr>("data")
                ?: throw TypeCastException(
                    "null cannot be cast to non-null type kotlin.collections.List<cn.kt.baselib.models.SelectDialogGetStr>"
                ))

        val str = arguments?.getString("titleStr")

       requireView().findViewById<TextView>(R.id.tv_cancel).text =if(str.isNullOrEmpty()) "请选择" else str.toString()


        // Rows are added before the adapter is attached below, so its first layout already sees
        // them.
        dataList.addAll(cities)

        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (cities.isNullOrEmpty()){
                this@SelectDialog.dismissAllowingStateLoss()
                return@setOnClickListener
            }

            dialogListener?.onClick(
                index,
              selectData
                )
            this@SelectDialog.dismissAllowingStateLoss()
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // The adapter auto-selects row 0 on its first bind through this listener, so index and
        // selectData usually hold the first row before confirm is tapped.
        mAdapter.setOnItemClickListener { view, i ->
             index = i
             selectData = mAdapter.getItemData(i)
            requireView().findViewById<TextView>(R.id.tv_cancel).text ="已选: "+selectData.toString()+" "
        }
    }


}
