/*
 * Full-screen dialog that shows the file chooser as a three-column grid and reports the pick
 * through its presenter. show stores the source tag and type in the arguments and builds the
 * presenter, which assigns itself to the fragment, before adding the fragment without a container.
 * onViewCreated wires the back and confirm buttons and the adapter. Each onStart then loads the
 * list if the storage permission is held, or requests it and loads once the grant arrives.
 */
package com.pelvavo.ishow.ui.shot.choose.file

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.util.ToastHelper

import java.util.ArrayList

class FileChooseFragment : FullScreenDialogFragment(),FileChooseContract.FileChooseView{
    companion object {
        //来源标识
        val FROM_CREW_EDIT = "from_crew_edit"
        val FROM_BASIC_EDIT = "from_basic_edit"
        val FROM_ANNOUNCE_SAMPLE = "from_announce_sample"
        val FROM_LOGIN = "from_login"
        val FROM_RECORD = "from_record"
        val FROM_SORT = "from_sort"
        val FROM_USER_AVATAR = "from_user_avatar"//用户头像编辑界面
        val FROM_USER_COVER = "from_user_cover"//用户封面编辑界面

        fun show(activity:FragmentActivity, from:String, type:Int){//type:0:视频列表，1：图片列表
            val fileChooseFragment = FileChooseFragment()
            val args = Bundle()
            args.putString("from",from)
            args.putInt("type",type)

            //设置参数到fragment
            fileChooseFragment.arguments = args
            //创建presenter并绑定到fragment
            FileChooseContract.FileChoosePresenter(fileChooseFragment)
            activity.supportFragmentManager
                .beginTransaction()
                .add(fileChooseFragment,"video_choose").commit()
        }

    }

    private lateinit var rvVideos:RecyclerView
    private var adapter:FileChooseAdapter?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_video_choose,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An instance not created through show, such as one the system recreates, has no presenter
        // yet; building one here keeps the lateinit from throwing.
        if(!this::presenter.isInitialized){
            FileChooseContract.FileChoosePresenter(this)
        }

        //注册事件
        view.findViewById<View>(R.id.btn_back).setOnClickListener {
            quit()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            presenter.choose()
        }

        rvVideos = view.findViewById(R.id.rv_videos)
        val layoutManager = GridLayoutManager(context,3)
        rvVideos.layoutManager = layoutManager
        adapter = FileChooseAdapter()
        // Throws if arguments are absent; type 0 gives a video list with durations.
        adapter!!.type = arguments!!.getInt("type")
        rvVideos.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        if(hasPermissions()){
            //加载文件列表
            loadVideosLocal()
        }else{
            // Shown when the permission is missing; the request has already been made, and the
            // list loads only from the grant callback.
            ToastHelper.toast("缺少读写存储文件的权限！")
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Loads only when the request code matches and every result is granted; an empty result
        // (an interrupted request) or any denial leaves the grid empty.
        if(requestCode == Constants.REQ_CODE_FRAG_VIDEO_CHOOSE && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }){
            loadVideosLocal()
        }
    }
    override lateinit var presenter:FileChooseContract.FileChoosePresenter
    private fun loadVideosLocal(){
        // The from argument is required; show always sets it.
        val from = arguments!!.getString("from")!!
        presenter.setArguments(from, arguments!!.getInt("type"))
        // The adapter must be handed over before start, since the load posts its result to it.
        presenter.setAdapter(adapter!!)
        presenter.start()
    }

    override fun quit() {
        dismiss()
    }
    private fun hasPermissions():Boolean{
        // Below Android M, permissions are granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val list = ArrayList<String>()
            if (!PermissionHelper.hasPermission(
                    context!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            //有权限没有通过，需要申请
            if (list.size > 0) {
                requestPermissions(
                    list.toTypedArray(),
                    Constants.REQ_CODE_FRAG_VIDEO_CHOOSE
                )

                // False tells onStart not to load now; loading waits for
                // onRequestPermissionsResult.
                return false
            } else {
                return true
            }

        }
        return true
    }

}
