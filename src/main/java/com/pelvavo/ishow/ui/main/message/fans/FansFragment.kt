/*
 * A full-screen dialog that shows the message list driven by FansContract.FansPresenter. show()
 * creates the fragment and its presenter before adding it. onCreateView attaches the presenter,
 * and onViewCreated wires the RecyclerView, starts the first load and sets up the back button. The
 * no-data label also works as a retry button, and onDestroyView detaches the presenter.
 */
package com.pelvavo.ishow.ui.main.message.fans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import kotlinx.android.synthetic.main.frag_fans.view.*

class FansFragment : FullScreenDialogFragment() , FansContract.FansView {
    // show() builds the presenter, which calls setPresenter on this fragment. onCreateView builds
    // one if this field was never set, as when the system recreates the fragment.
    override lateinit var presenter: FansContract.FansPresenter
    // This is built when the fragment is constructed, because the presenter's constructor reads it
    // right away.
    override var adapter = FansAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The new presenter is discarded here because its constructor assigns itself to this
        // fragment's presenter property.
        if (!::presenter.isInitialized) FansContract.FansPresenter(this)
        presenter.onAttach(this)
        return inflater.inflate(R.layout.frag_fans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        view!!.rv_fans.layoutManager = manager
        view!!.rv_fans.adapter = adapter
        // The first load starts only after the adapter is attached, so the rows it fills in are
        // shown.
        presenter.start()

        view!!.btn_back.setOnClickListener {
            dismiss()
        }
        view!!.tv_no_data.setOnClickListener {
            // The label is hidden while the request runs. onSuccess hides it for good, and
            // onNoData shows it again.
            view!!.tv_no_data.visibility = View.INVISIBLE
            presenter.refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
    }

    override fun onSuccess() {
        view!!.tv_no_data.visibility = View.GONE
    }

    override fun onNoData() {
        view!!.tv_no_data.visibility = View.VISIBLE
    }

    companion object {
        fun show(activity: FragmentActivity)
        {
            val frag = FansFragment()
            FansContract.FansPresenter(frag)
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state. In that case the transaction may not survive a restore.
            activity.supportFragmentManager.beginTransaction().add(frag, "msgfans").commitAllowingStateLoss()
        }
    }
}
