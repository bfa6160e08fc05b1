package com.pelvavo.ishow.ui.user.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.ui.share.ShareHolder
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.ToastHelper

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The QR code of the user whose share panel was open (ShareHolder): the user's avatar, nickname
 * and QR code link (the share link when there is no QR code link), drawn as a QR code image
 * (zxing) with the link as text under it.
 */
class QrCodeFragment : FullScreenDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        val userIdCode = ShareHolder.getObjectIdCode()
        if (TextUtils.isEmpty(userIdCode)) {
            ToastHelper.toast("无法获取二维码")
            dismiss()
            return
        }
        RemoteRepository.getInstance().userBasic(BaseUserRequest(userIdCode),
            object : RemoteRepository.RequestListener<UserBasicResponse> {
                override fun onSuccess(data: UserBasicResponse) {
                    data.data?.let { bind(it) }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastHelper.toast("无法获取二维码")
                }
            })
    }

    private fun bind(bean: UserBasicResponse.UserBasicBean) {
        // The reply can come after the dialog was closed.
        val root = view ?: return
        ImageHelper.bindImage(root.findViewById<CircleImageView>(R.id.iv_avatar), bean.avatar, R.drawable.avatar_default)
        root.findViewById<TextView>(R.id.tv_user).text = bean.nickname
        val link = if (TextUtils.isEmpty(bean.qrCodeUrl)) bean.shareUrl else bean.qrCodeUrl
        root.findViewById<TextView>(R.id.tv_qr_code).text = link
        val code = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400)
        val pixels = IntArray(code.width * code.height) { if (code.get(it % code.width, it / code.width)) Color.BLACK else Color.WHITE }
        root.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(Bitmap.createBitmap(pixels, code.width, code.height, Bitmap.Config.ARGB_8888))
    }

    companion object {

        @JvmStatic
        fun show(activity: FragmentActivity) {
            activity.supportFragmentManager.beginTransaction().add(QrCodeFragment(), "qr_code").commit()
        }
    }
}
