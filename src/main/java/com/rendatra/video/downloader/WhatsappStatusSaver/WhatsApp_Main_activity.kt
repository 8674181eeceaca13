/*
 * Hosts a two-tab screen, Status and Downloads, whose pages come from MyAdapter_whatsapp inside a
 * ViewPager. onCreate adds the tabs first so the adapter receives their count. It then links pager
 * and tabs both ways: swiping changes the selected tab, and picking a tab moves the pager. The
 * toolbar back button and the system back key both start HomeActivity and finish this one.
 */
package com.rendatra.video.downloader.WhatsappStatusSaver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.rendatra.video.downloader.HomeActivity
import com.rendatra.video.downloader.R
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.ArrayList

class WhatsApp_Main_activity : AppCompatActivity() {
    lateinit var backBtn: ImageButton
    lateinit var helper_dilaog_btn: ImageButton
    var viewPager:ViewPager?=null
    var tabLayout: TabLayout?=null
    lateinit var listFile  : Array<File>
    lateinit var f_path : ArrayList<String>
    var checker=true
    var checker_after_edit=true

    companion object {
      /**
       * Assigned in onCreate to the most recently created instance; because it is lateinit,
       * reading it before any onCreate has run throws.
       */
      lateinit var activity_whats:Activity
        var fragment = false
    }


    override fun onBackPressed() {
        // Opens HomeActivity explicitly instead of returning through the back stack, then finishes
        // so this screen is not left beneath it.
        startActivity(Intent(this@WhatsApp_Main_activity, HomeActivity::class.java))
        finish()

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_app__main_activity)
        activity_whats = this
        backBtn = findViewById(R.id.back_btn)
        backBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@WhatsApp_Main_activity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
        tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        viewPager=findViewById<ViewPager>(R.id.viewPager)
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Status"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Downloads"))
        tabLayout!!.setTabGravity(TabLayout.GRAVITY_FILL)
        val fragmentManager = supportFragmentManager
        // The page count comes from tabCount, so with the two tabs added above the adapter gets 2.
        val adapter_whatsapp = MyAdapter_whatsapp(this,fragmentManager, tabLayout!!.tabCount)
        viewPager!!.adapter = adapter_whatsapp
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
