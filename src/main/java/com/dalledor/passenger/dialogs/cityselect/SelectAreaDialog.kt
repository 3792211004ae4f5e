/*
 * Shows a bottom-anchored dialog for picking a province and then a city from a tree of SelectBean
 * entries, where each entry's `list` holds its children. Provinces come from the "data" argument
 * or, when none are passed and isShowAll is true, from a JSON asset parsed on the IO scheduler. A
 * single list, mAddress, backs the adapter, and each tab copies its level into it. currentTag
 * records which level a click refers to. Picking a leaf sends a SelectBean with the parent names
 * to dialogListener and closes the dialog.
 */
package com.dalledor.passenger.dialogs.cityselect

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.visible

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.R
import com.dalledor.passenger.net.HttpSubscriber

import io.reactivex.Flowable

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SelectAreaDialog : BaseDialogFragment<SelectBean>() {

    /**
     * Top-level entries. This is replaced by the "data" argument or refilled in place by getData.
     */
    private var provinces = ArrayList<SelectBean>()
    /**
     * Current selections. A newly picked province clears cityBean and districtBean so that stale
     * names are not reported later.
     */
    private var provinceBean: SelectBean? = null
    private var cityBean: SelectBean? = null
    private var districtBean: SelectBean? = null
    private val cities = ArrayList<SelectBean>()
    private val districts = ArrayList<SelectBean>()
    private val streets = ArrayList<SelectBean>()
    /**
     * The adapter's only backing list. Every level is copied in here, so any change must be
     * followed by notifyDataSetChanged.
     */
    private val mAddress = ArrayList<SelectBean>()
    /**
     * 0 means province, 1 means city and 2 means district. This is set by tab clicks and by
     * province picks, and it decides what an item click means.
     */
    private var currentTag = 0
    private val addressAdapter by lazy { SelectItemAdapter(mAddress) }
    /**
     * When false and no data was passed, the asset is not read and the province tab shows
     * different text.
     */
    private var isShowAll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and wrapped height, anchored to the screen bottom.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_area_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each argument is optional. A missing key leaves the field default in place, for example
        // isShowAll stays true.
        if (arguments != null) {
            if (requireArguments().containsKey("title")) {
                val title = arguments?.getString("title")
                requireView().findViewById<TextView>(R.id.tv_title).text = title
            }
            if (requireArguments().containsKey("isShowAll")) {
                isShowAll = arguments?.getBoolean("isShowAll", true) ?: true
            }
            if (requireArguments().containsKey("data")) {
                arguments?.getParcelableArrayList<SelectBean>("data")?.let {
                    provinces = it
                }
            }
        }

        // Fixed size, a vertical list and the shared adapter. position in the click listener
        // indexes mAddress.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = addressAdapter

        addressAdapter.setOnItemClickListener { _, position ->
            val bean = mAddress[position]
            when (currentTag) {
                0 -> {
                    // Uses SelectBean inequality. Tapping the same province again keeps the
                    // current city. A different province clears everything downstream, hides the
                    // district tab and resets the city label.
                    if (bean != provinceBean) {
                        provinceBean = bean
                        cityBean = null
                        districtBean = null
                        requireView().findViewById<TextView>(R.id.tv_district).invisible()
                        requireView().findViewById<TextView>(R.id.tv_city).text = "请选择"
                    }
                    requireView().findViewById<TextView>(R.id.tv_province).text = bean.name
                    // Moves to level 1 before getCities fills mAddress with cities, so the next
                    // click is read as a city pick.
                    currentTag = 1
                    requireView().findViewById<TextView>(R.id.tv_city).visible()
                    resetAllState()
                    requireView().findViewById<TextView>(R.id.tv_city).isSelected = true
                    // This can dismiss the dialog at once if the province has no children.
                    getCities(bean)
                }
                1 -> {
                    cityBean = bean
                    // Builds a new bean rather than passing the list item, so that only id, name
                    // and the parent names travel with result code 1.
                    val selectBean = SelectBean(id = bean.id, name = bean.name)
                    selectBean.provincesName = provinceBean?.name
                    selectBean.citiesName = cityBean?.name
                    dialogListener?.onClick(1, selectBean)
                    this.dismissAllowingStateLoss()
                }
                // Reports code 1 as well. name carries the district's name, and citiesName carries
                // the chosen city's name.
                2 -> {
                    "${provinceBean?.name}-${cityBean?.name}-${bean.name}"
                    val selectBean = SelectBean(id = bean.id, name = bean.name)
                    selectBean.provincesName = provinceBean?.name
                    selectBean.citiesName = cityBean?.name
                    dialogListener?.onClick(1, selectBean)
                    this.dismissAllowingStateLoss()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this@SelectAreaDialog.dismissAllowingStateLoss()
        }

        // Tab clicks switch the shown level without clearing any selection. Picking from the
        // province tab goes back through the level-0 branch.
        requireView().findViewById<TextView>(R.id.tv_province).setOnClickListener {
            currentTag = 0
            resetAllState()
            requireView().findViewById<TextView>(R.id.tv_province).isSelected = true
            mAddress.clear()
            mAddress.addAll(provinces)
            addressAdapter.notifyDataSetChanged()
        }
        // cities holds the children of the last province that loaded some, and is empty before
        // that.
        requireView().findViewById<TextView>(R.id.tv_city).setOnClickListener {
            currentTag = 1
            resetAllState()
            requireView().findViewById<TextView>(R.id.tv_city).isSelected = true
            mAddress.clear()
            mAddress.addAll(cities)
            addressAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tv_district).setOnClickListener {
            currentTag = 2
            resetAllState()
            requireView().findViewById<TextView>(R.id.tv_district).isSelected = true
            mAddress.clear()
            mAddress.addAll(districts)
            addressAdapter.notifyDataSetChanged()
        }

        // Reads the asset only when nothing was passed and isShowAll is set. Otherwise the given
        // provinces, possibly none, are shown directly.
        if (provinces.isEmpty() && isShowAll) {
            getData()
        } else {
            mAddress.clear()
            mAddress.addAll(provinces)
            addressAdapter.notifyDataSetChanged()
        }
        currentTag = 0
        // Example: isShowAll false with no data gives an empty list, and the province tab shows
        // the alternate text instead of the prompt.
        requireView().findViewById<TextView>(R.id.tv_province).text = if (provinces.isEmpty() && isShowAll.not()) "暂无城市数据" else "请选择"
        requireView().findViewById<TextView>(R.id.tv_province).isSelected = true
        // The lower tabs stay hidden until a province pick makes the city tab visible.
        requireView().findViewById<TextView>(R.id.tv_city).invisible()
        requireView().findViewById<TextView>(R.id.tv_district).invisible()
    }

    private fun getData() {
        // The single dummy emission starts the chain, so the asset read and JSON parse run on the
        // IO scheduler.
        Flowable.just("")
            .ioScheduler()
            .flatMap {
                try {
                    val inputStream =
                        context?.assets?.open("citys_3_level.txt")
                    val str = inputStream.use {
                        // Sizes the buffer from available() and decodes it as UTF-8.
                        val size = it?.available() ?: 0
                        val buffer = ByteArray(size)
                        it?.read(buffer)
                        String(buffer, charset("utf8"))
                    }
                    val list = Gson().fromJson<ArrayList<SelectBean>>(str, object :
                        TypeToken<ArrayList<SelectBean>>() {}.type)
                    Flowable.just(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Flowable.error<ArrayList<SelectBean>>(e)
                }
            }
            .defaultScheduler()
            .subscribe(object : HttpSubscriber<ArrayList<SelectBean>>(this) {
                // Refills provinces in place and then mirrors it into mAddress, so the province
                // tab click later finds the loaded data.
                override fun onNext(t: ArrayList<SelectBean>) {
                    super.onNext(t)
                    provinces.clear()
                    provinces.addAll(t)
                    mAddress.clear()
                    mAddress.addAll(provinces)
                    addressAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * A province without children is itself the final choice. It is reported with code 0, carrying
     * the province's id and name. citiesName is null here unless the same province was picked
     * again with a city still selected.
     */
    private fun getCities(selectBean: SelectBean) {
        val list = selectBean.list
        if (list.isNullOrEmpty()) {
            val entity = SelectBean(provinceBean?.id.toString(), provinceBean?.name)
            entity.provincesName = provinceBean?.name
            entity.citiesName = cityBean?.name
            dialogListener?.onClick(0, entity)
            this.dismissAllowingStateLoss()
        } else {
            // Stores the children in cities so the city tab can show them again later.
            cities.clear()
            cities.addAll(list)
            mAddress.clear()
            mAddress.addAll(cities)
            addressAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Same pattern as getCities one level down. A city without children is reported with code 0,
     * using the province's id and the city's name.
     */
    private fun getDistricts(selectBean: SelectBean) {
        val list = selectBean.list
        if (list.isNullOrEmpty()) {
            "${provinceBean?.name}-${cityBean?.name}"
            val entity = SelectBean(provinceBean?.id.toString(), cityBean?.name)
            entity.provincesName = provinceBean?.name
            entity.citiesName = cityBean?.name
            dialogListener?.onClick(0, entity)
            this.dismissAllowingStateLoss()
        } else {
            districts.clear()
            districts.addAll(list)
            mAddress.clear()
            mAddress.addAll(districts)
            addressAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Same pattern again for streets. It reports the province's id with the district's name.
     */
    private fun getStreets(selectBean: SelectBean) {
        val list = selectBean.list
        if (list.isNullOrEmpty()) {
            "${provinceBean?.name}-${cityBean?.name}-${districtBean?.name}"
            val entity = SelectBean(provinceBean?.id.toString(), districtBean?.name)
            entity.provincesName = provinceBean?.name
            entity.citiesName = cityBean?.name
            dialogListener?.onClick(0, entity)
            this.dismissAllowingStateLoss()
        } else {
            streets.clear()
            streets.addAll(list)
            mAddress.clear()
            mAddress.addAll(streets)
            addressAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears the highlight on all three tabs so the caller can mark exactly one of them.
     */
    private fun resetAllState() {
        requireView().findViewById<TextView>(R.id.tv_province).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_city).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_district).isSelected = false
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // When the request ends, calls dismissDialog on the host, but only if it is a
        // BaseActivity.
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissDialog()
        }
    }
}
