/*
 * Shows a list of reference documents and opens the chosen one by URL. onCreate creates the
 * presenter, binds an adapter to the presenter's refList, then asks the presenter to load data.
 * The presenter reports back through onSuccessGetReferenceInfo, which rebinds and redraws the
 * list. It also calls showProgress and hideProgress, which toggle the loading layout. Item taps
 * arrive through ReferenceListener.onClickItem.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.ixmedor.API_URL
import ru.ixmedor.R
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ReferenceInfoPresenter
import ru.ixmedor.presentation.view.Extension.ReferenceAdapter
import ru.ixmedor.presentation.view.Extension.ReferenceListener

class ReferenceInfoActivity : BaseActivity(), ReferenceInfoPresenter.ReferenceInfoPresenterView, ReferenceListener {
    // The getter is renamed so it does not clash with getPresenter() on the JVM
    @get:JvmName("getReferenceInfoPresenter")
    lateinit var presenter: ReferenceInfoPresenter

    lateinit var adapter: ReferenceAdapter

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, ReferenceInfoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        title = "Справочная информация"

        setContentView(R.layout.activity_reference_info)

        // Must come before the adapter, which takes its starting items from presenter.refList.
        presenter = ReferenceInfoPresenter(this)

        adapter = ReferenceAdapter(presenter.refList, this, this)
        findViewById<RecyclerView>(R.id.refInfoRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.refInfoRecycler).adapter = adapter

        // Runs only after the adapter is attached, so the success callback has a list to refresh.
        presenter.getReferenceInfo()

        logEvent("reference_info")
    }

    override fun onSuccessGetReferenceInfo() {
        // Takes the presenter's current list, so a replaced list is picked up as well, then
        // redraws every row.
        adapter.items = presenter.refList
        adapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        // Unchecked cast of the presenter to the generic base type this override returns.
        return presenter as BasicPresenter<BasicView>
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onClickItem(refId: Long) {
        logEvent("reference_info_$refId")
        val intent = Intent(Intent.ACTION_VIEW)
        // For refId 5 the URI is API_URL followed directly by settings/documents/5, with no
        // separator added.
        intent.data = Uri.parse("${API_URL}settings/documents/$refId")
        startActivity(intent)
    }
}
