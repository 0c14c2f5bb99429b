/*
 * Shows a full-screen pager of three guide images, one fragment per image, and marks the first
 * launch as done. next() opens MainActivity with the isOpen and func extras this screen received,
 * then closes the guide.
 */
package com.lanberio.user.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SPUtils
import com.lanberio.user.R
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

class GuideActivity : TransparentStatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window feature and fullscreen flags are set before super.onCreate, because
        // requestFeature must come before any content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Clears the first-launch flag as soon as the guide is shown, even if the user never
        // finishes it.
        SPUtils.instance().put("first_launch", false).apply()
        titleBar.gone()
        val imgs = arrayListOf(R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3)
        val fragments = ArrayList<Fragment>()
        // Only the fragment for the last image gets true as its second argument.
        imgs.forEachIndexed { i, img ->
            fragments.add(GuideFragment.newInstance(img, i == imgs.lastIndex))
        }

        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return imgs.size
            }
        }

    }

    fun next() {
        // Forwards both extras unchanged; isOpen defaults to false when it was not passed in.
        startActivity<MainActivity>("isOpen" to intent.getBooleanExtra("isOpen", false), "func" to intent.getParcelableArrayListExtra<Parcelable>("func"))
        finish()
    }

    override fun initClick() {

    }


    override fun setContentView(): Int = R.layout.activity_guide
}
