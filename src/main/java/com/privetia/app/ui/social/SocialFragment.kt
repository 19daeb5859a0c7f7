/*
 * Hosts a three-tab social feed: a ViewPager2 of SocialFeedCloneFragment pages paired with a
 * MagicIndicator CommonNavigator whose titles come from tabTitles. Swiping is turned off, so pages
 * change only through title clicks, which set currentTabIndex and the pager item, while pager
 * callbacks forward scroll and selection events back to the indicator. Login changes arrive
 * through a LiveData observed on App.eventViewModelInstance, set isLoginChange, and are applied by
 * applyLoginChange, which also runs on tab switches and when the fragment is shown again. Child
 * pages are looked up by the "f" plus position tag that FragmentStateAdapter gives its fragments.
 */
package com.privetia.app.ui.social

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.jsj.library.base.fragment.BaseFragment
import com.jsj.library.rxbus.EventInfo
import com.jsj.library.rxbus.RxBus
import com.jsj.library.util.LogUtil
import com.privetia.app.App
import com.privetia.app.databinding.FragmentSocialBinding
import com.privetia.app.viewmodel.SocialViewModel

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import unnamed.SocialFeedCloneFragment

class SocialFragment : BaseFragment<SocialViewModel, FragmentSocialBinding>() {
    override fun lazyLoadData() {}
    // 当前选中的标签索引
    private var currentTabIndex = 2

    companion object {
        fun newInstance() = SocialFragment()
    }
    private lateinit var fragmentAdapter: Fragment2StateAdapter
    private lateinit var commonNavigator: CommonNavigator
    private lateinit var viewPager: ViewPager2
    // 添加一个标志位，用于标记登录状态是否已更改
    private var isLoginChange = false

    // 定义pageTitle
    private val tabTitles = listOf("关注", "推荐", "最新")



    // 通过反射放大 ViewPager2 内部 RecyclerView 的滑动阈值
    private fun setTouchSlopFactor(viewPager2: ViewPager2, factor: Int) {
        // Reads private fields by reflection; if either field is missing, the exception is caught
        // and printed and the slop stays unchanged. A slop of 10 px with factor 3 becomes 30 px.
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(viewPager2) as RecyclerView

            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, touchSlop * factor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun getRootLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentSocialBinding.inflate(inflater, container, false)
        viewPager = mBinding.viewPager
        // The pager is stored here so the slop can be raised once, right after inflation.
        setTouchSlopFactor(viewPager, 3)
        return mBinding.root
    }

    override fun createObserver() {
        super.createObserver()

        // The emitted value is ignored; any emission counts as a login change.
        val callObserver: (Any) -> Unit = { _ ->
            isLoginChange = true
            applyLoginChange()
        }
        App.eventViewModelInstance.refreshHistoryLogin.observe(viewLifecycleOwner, callObserver)
    }

    private fun applyLoginChange() {
        val currentItem = mBinding.viewPager.currentItem
        // Acts only when tab 0 is selected and a change is pending. The flag is cleared even when
        // the tag lookup finds no SocialFeedCloneFragment, for example when that page has not been
        // created yet.
        if (currentTabIndex == 0 && isLoginChange) {
            // ViewPager2's FragmentStateAdapter tags each page fragment as "f" plus its item id,
            // which here equals the position.
            val fragment = childFragmentManager.findFragmentByTag("f$currentTabIndex")
            if (fragment is SocialFeedCloneFragment) {
                fragment.updateTabId(currentTabIndex)
                fragment.loadDataLoginChange()
            }
            isLoginChange = false
            LogUtil.d("isLoginChange", "change login out")
        }
    }

    override fun initData() {
        setupViewPagerAndTabs()
    }

    private fun setupViewPagerAndTabs() {
        // 初始化适配器
        fragmentAdapter = Fragment2StateAdapter(this)

        // 初始化MagicIndicator
        commonNavigator = CommonNavigator(requireActivity())
        commonNavigator.scrollPivotX = 0.65f
        // 设置各个 tab 的标题和样式
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 25 dp instead of the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 25.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.setColors(Color.parseColor("#FFFFFF"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                val padding = UIUtil.dip2px(context, 10.0)
                simplePagerTitleView.setPadding(padding, 0, padding, 0)
                simplePagerTitleView.text = tabTitles[index]
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.normalColor = Color.parseColor("#B9B9BA")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFFFFF")
                simplePagerTitleView.setOnClickListener {
                    // Tapping the title that is already selected refreshes that page's list;
                    // tapping another title switches pages.
                    if (currentTabIndex == index) {
                        val fragment = childFragmentManager.findFragmentByTag("f$index")
                        if (fragment is SocialFeedCloneFragment) {
                            fragment.refreshRecyclerView()
                            fragment.updateTabId(currentTabIndex)
                        }
                    } else {
                        // currentTabIndex must be set before applyLoginChange, because that method
                        // checks it to decide whether tab 0 should reload.
                        currentTabIndex = index
                        mBinding.viewPager.currentItem = index
                        applyLoginChange()
                    }
                }
                return simplePagerTitleView
            }
        }

        // 设置 MagicIndicator 的导航器
        mBinding.magicIndicator.navigator = commonNavigator

        // 设置 ViewPager2 的页面切换监听器
        mBinding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Each pager callback is forwarded so the indicator line and title colours follow
                // the pager's position.
                mBinding.magicIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                mBinding.magicIndicator.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mBinding.magicIndicator.onPageSelected(position)

                val fragment = childFragmentManager.findFragmentByTag("f$position")
                if (fragment is SocialFeedFragment) {
                }
            }
        })
        mBinding.viewPager.adapter = fragmentAdapter
        // With swiping off, title clicks are the only way to change pages, which keeps
        // currentTabIndex in step with the pager.
        mBinding.viewPager.isUserInputEnabled = false

        // set default tab
        mBinding.viewPager.setCurrentItem(2, false)
        // A limit of 3 lets all three pages stay created, so tag lookups for any tab can find its
        // fragment once it exists.
        mBinding.viewPager.offscreenPageLimit = tabTitles.size
        commonNavigator.isReselectWhenLayout = true
        // Marks tab 2 as selected in the indicator; isReselectWhenLayout makes it reapply that
        // selection after the titles are laid out.
        commonNavigator.onPageSelected(2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setListener() {
        // The post button only shows a toast.
        mBinding.postStatus.setOnClickListener {
            Toast.makeText(context, "暂不可用", Toast.LENGTH_SHORT).show()
        }
        super.setListener()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Sends RxBus event 132 with no payload when hidden; when shown, it first applies any
        // pending login change, then sends event 139.
        if (hidden) {
            RxBus.getInstance().send(132, null)
        } else {
            applyLoginChange()
            RxBus.getInstance().send(139, EventInfo())
        }
    }

    /**
     * Builds the three feed pages, and getItemCount bounds positions to tabTitles.size.
     */
    private inner class Fragment2StateAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Positions 0 to 2 pass their index to newInstance; the no-argument branch is
                // never reached while the count is 3.
                0, 1, 2 -> {
                     SocialFeedCloneFragment.newInstance(position)
                }
                else -> SocialFeedCloneFragment()
            }
        }

        override fun getItemCount(): Int {
            return tabTitles.size
        }
    }
}
