/*
 * Shows the home tab: banners and category tabs rebuilt from MaterialHomeViewModel, and a paged
 * four-column grid of templates. With no category chosen, pages come from the view model's
 * materialList, with the new user's top 4 kept first. With a category chosen, pages come straight
 * from MaterialHomeService, and view-model pages are ignored. category, page and categoryCall are
 * shared by both paths: load starts a page, onMaterials puts it in the adapter, and load-more asks
 * for page + 1.
 */
package com.ai.fly.material.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.pojo.MaterialItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.router.Router
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import resource.Resource
import tv.athena.core.axis.Axis

/**
 * The home tab's page: banners and categories of [MaterialHomeViewModel], the new user's top 4 at the
 * top of the template list, the next page at the list's end; a tap opens the template in the editor.
 */
class MaterialHomeFragment : BizBaseFragment() {

    private lateinit var viewModel: MaterialHomeViewModel
    private lateinit var adapter: MaterialHomeAdapter
    /**
     * The last top 4 from the view model, kept so a fresh first page of all templates can put them
     * back in front.
     */
    private var top4: List<MaterialItem> = emptyList()
    /**
     * The page last put in the adapter, as the answer reports it; load-more asks for the one
     * after.
     */
    private var page = 0

    /** The type of the category whose templates are listed; null lists all. */
    private var category: String? = null
    /**
     * The running category request, disposed before each new load so an older, slower answer can't
     * land after a newer one.
     */
    private var categoryCall: Disposable? = null

    override fun getRootLayoutId(): Int = R.layout.material_home_fragment

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(MaterialHomeViewModel::class.java)
        adapter = MaterialHomeAdapter(viewModel.getCardWidth(requireActivity()))
        val list = requireView().findViewById<RecyclerView>(R.id.materialRv)
        list.layoutManager = GridLayoutManager(activity, 4)
        list.adapter = adapter
    }

    override fun initData() {
        viewModel.materialList.observe(viewLifecycleOwner) { if (category == null) onMaterials(it) }
        viewModel.top4Materials.observe(viewLifecycleOwner) { items ->
            top4 = items
            // Puts the top 4 in front and drops their duplicates (same biId) from the list shown,
            // e.g. top [A,B] over [B,C] gives [A,B,C].
            if (category == null) adapter.setNewData((items + adapter.data.filter { item -> items.none { it.biId == item.biId } }).toMutableList())
        }
        viewModel.banners.observe(viewLifecycleOwner) { banners ->
            val bar = requireView().findViewById<LinearLayout>(R.id.bannerLl)
            bar.removeAllViews()
            banners.orEmpty().forEach { banner ->
                val image = layoutInflater.inflate(R.layout.material_home_banner, bar, false) as ImageView
                Axis.getService(IImageService::class.java)?.universalLoadUrl(banner.img ?: "", image, R.drawable.user_cover_placeholder, -1)
                image.setOnClickListener { banner.action?.let { Router.open(requireActivity(), it) } }
                bar.addView(image)
            }
        }
        viewModel.categories.observe(viewLifecycleOwner) { categories ->
            val bar = requireView().findViewById<LinearLayout>(R.id.categoryLl)
            bar.removeAllViews()
            categories.orEmpty().forEach { cate ->
                val tab = layoutInflater.inflate(R.layout.material_home_category, bar, false) as TextView
                tab.text = cate.name
                // Tapping the selected tab again clears the category and goes back to all
                // templates.
                tab.setOnClickListener { selectCategory(if (category == cate.type) null else cate.type, bar, tab) }
                bar.addView(tab)
            }
            // The tabs exist only now, so a link's category waiting in the intent can be chosen
            // here.
            takeLinkCategory()
        }
        adapter.loadMoreModule.setOnLoadMoreListener { load(page + 1) }
        adapter.setOnItemClickListener { _, _, position ->
            Axis.getService(MaterialEditService::class.java)?.start(activity, adapter.getItem(position).biId)
        }
        // The first page is asked for before any category is chosen, so it comes through the view
        // model.
        load(1)
    }

    override fun onResume() {
        super.onResume()
        // Tried here as well as when the tabs arrive, so whichever comes last finds both the tabs
        // and the extra.
        takeLinkCategory()
    }

    /** A link's category (home/category: MaterialHomeService.startCategoryActivity's ext_category) is listed once its tab is there. */
    private fun takeLinkCategory() {
        val intent = activity?.intent ?: return
        val index = viewModel.categories.value.orEmpty().indexOfFirst { it.type == intent.getStringExtra("ext_category") }
        val bar = view?.findViewById<LinearLayout>(R.id.categoryLl) ?: return
        // Nothing happens until the category's tab is laid out; the extra is removed only when it
        // is taken, so it is applied once and retried until then.
        if (index < 0 || index >= bar.childCount) return
        intent.removeExtra("ext_category")
        selectCategory(viewModel.categories.value!![index].type, bar, bar.getChildAt(index))
    }

    private fun selectCategory(type: String?, bar: LinearLayout, tab: View) {
        category = type
        (0 until bar.childCount).forEach { bar.getChildAt(it).isSelected = type != null && bar.getChildAt(it) === tab }
        load(1)
    }

    /** A page of all templates through the view model, or of the chosen category through the service. */
    private fun load(page: Int) {
        categoryCall?.dispose()
        // With no category, the view model loads the page and answers through materialList, so
        // nothing is subscribed here.
        val type = category ?: return viewModel.loadData(page)
        // Category pages hold 10 templates and always come from the network. The answer is stamped
        // with the page asked for, e.g. load(3) marks page 3, so onMaterials appends it.
        categoryCall = Axis.getService(MaterialHomeService::class.java)!!.getHomeMaterialList(page, 10, type, null, FetchPolicy.ONLY_NET)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it.data?.data?.page = page; onMaterials(it) }, { adapter.loadMoreModule.loadMoreFail() })
    }

    private fun onMaterials(result: Resource<GetMaterialListRsp>) {
        val data = result.data?.data
        // A null payload with an error fails the load-more; without an error it changes nothing.
        if (data == null) {
            if (result.error != null) adapter.loadMoreModule.loadMoreFail()
            return
        }
        val items = data.list.orEmpty()
        page = data.page
        // Page 1 replaces the list, and inside a category no top 4 are put in front.
        if (page == 1) {
            val top = if (category == null) top4 else emptyList()
            adapter.setNewData((top + items.filter { item -> top.none { it.biId == item.biId } }).toMutableList())
        } else {
            adapter.addData(items)
        }
        // An empty page ends load-more; any other page lets the next one be asked for.
        if (items.isEmpty()) adapter.loadMoreModule.loadMoreEnd() else adapter.loadMoreModule.loadMoreComplete()
    }

    override fun onDestroyView() {
        // Stops a running category request so its answer can't reach the adapter after the view is
        // gone.
        categoryCall?.dispose()
        super.onDestroyView()
    }

    /** The template cards: cover and name, the card [cardWidth] wide. */
    class MaterialHomeAdapter(private val cardWidth: Int) :
        BaseQuickAdapter<MaterialItem, BaseViewHolder>(R.layout.material_home_item), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: MaterialItem) {
            val cover = holder.getView<ImageView>(R.id.coverIv)
            // The cover is 4:3 tall: a card 300 px wide gets 400 px.
            cover.layoutParams = cover.layoutParams.apply { width = cardWidth; height = cardWidth * 4 / 3 }
            Axis.getService(IImageService::class.java)?.universalLoadUrl(item.biImg ?: "", cover, R.drawable.user_cover_placeholder, -1)
            holder.setText(R.id.nameTv, item.biName)
        }
    }
}
