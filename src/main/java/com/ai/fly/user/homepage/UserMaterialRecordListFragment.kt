/*
 * Shows a user's material records in a three-column grid and pages through them with the adapter's
 * load-more module. initView must run before initData, because initData uses the lateinit view
 * model and adapter that initView creates. initData observes the view model's material list,
 * registers the load-more and click listeners, and starts the first load. nextId is the paging
 * cursor shared by the observer and loadData: 0 means the next page replaces the data, and -1
 * means nothing is left to load.
 */
package com.ai.fly.user.homepage

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.user.R
import com.ai.fly.user.homepage.adapter.UserMaterialRecordAdapter
import com.bi.baseui.recyclerview.GridThreeSpanItemDecoration
import com.dralavo.commonutil.util.DensityUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import tv.athena.core.axis.Axis

class UserMaterialRecordListFragment : BizBaseFragment() {

    private lateinit var mAdapter: UserMaterialRecordAdapter

    private lateinit var mViewModel: UserHomepageViewModel

    /**
     * Read from the arguments and 0 when absent, in which case no initial load happens.
     */
    private var userUid: Long = 0L

    /**
     * Set to each non-empty page's lNextId and sent back as lastId on the next load-more.
     */
    private var nextId :Long = 0L

    /**
     * Looked up on each access through requireView, so it is only usable while the view exists.
     */
    private val mRv get() = requireView().findViewById<RecyclerView>(R.id.mRv)

    override fun getRootLayoutId(): Int = R.layout.user_material_record_list_fragment

    override fun initData() {
        // A non-empty page replaces the data when nextId is 0 and is appended otherwise. For
        // example, a first page with lNextId 40 is set as new data and nextId becomes 40, and the
        // next scroll then requests lastId 40 and appends that page. A null response marks the
        // load as failed, and an empty list ends paging.
        mViewModel.getMaterialRecordList().observe(this, Observer { rsp ->

            if (rsp != null && !rsp.vRec.isNullOrEmpty()) {
                rsp.vRec?.let { it ->
                    if (nextId == 0L) {
                        mAdapter.setNewData(rsp.vRec)
                    } else {
                        mAdapter.addData(rsp.vRec)
                    }
                    nextId = rsp.lNextId

                    if (rsp.lNextId == -1L) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }

            } else if (rsp == null) {
                mAdapter.loadMoreModule.loadMoreFail()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }

        })

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData(userUid, nextId)
        }

        // If Axis has no MaterialEditService, the click does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->

            val materRecordWrap = mAdapter.getItem(position)!!
            //跳转剪辑页
            val materialEditService: MaterialEditService? = Axis.getService(MaterialEditService::class.java)
            materialEditService?.start(activity, materRecordWrap.sMatId)
        }
        // Only a positive uid triggers the first load, while loadData itself rejects only negative
        // ones. The request sends only lastId.
        if (userUid > 0) {
            loadData(userUid, nextId)
        }
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initView(view: Bundle?) {
        // Scoped to this fragment, so it is a separate instance from any view model held by the
        // hosting activity.
        mViewModel = ViewModelProviders.of(this).get(UserHomepageViewModel::class.java)

        val arguments = arguments
        userUid = arguments?.getLong(U_KEY_UID, 0L) ?: 0L

        mAdapter = UserMaterialRecordAdapter()
        mAdapter.loadMoreModule.loadMoreView = SimpleLoadMoreView()
        mRv.layoutManager = GridLayoutManager(activity, 3)
        mRv.adapter = mAdapter
        mRv.addItemDecoration(GridThreeSpanItemDecoration(DensityUtil.dp2px(1f)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadData(uid: Long, lastId: Long) {
        if (uid < 0) {
            return
        }
        // At the end cursor no request is sent. The pending load-more is completed and then marked
        // ended, so the footer stops loading and shows the end state.
        if (lastId == -1L) {
            mAdapter.loadMoreModule.loadMoreComplete()
            mAdapter.loadMoreModule.loadMoreEnd()
        } else {
            mViewModel.loadMaterialRecordList(lastId)
        }
    }

    companion object {
        private const val U_KEY_UID = "key_uid"

        /**
         * Stores uid under the key that initView reads back.
         */
        fun newInstance(uid: Long): UserMaterialRecordListFragment {
            val fragment = UserMaterialRecordListFragment()
            val bundle = Bundle()
            bundle.putLong(U_KEY_UID, uid)
            fragment.arguments = bundle
            return fragment
        }
    }

}
