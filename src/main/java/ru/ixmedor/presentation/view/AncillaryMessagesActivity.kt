/*
 * Shows and sends the messages for one entity id, with a flag that marks the entity as a service.
 * onCreate reads the id and the flag from the launch intent, creates the presenter and asks it for
 * the messages. The presenter answers through onLoadMessages, onSendMessage and the progress
 * callbacks. The input field is cleared only when the presenter confirms that a send worked.
 */
package ru.ixmedor.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.AncillaryMessageApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.AncillaryMessagesPresenter
import ru.ixmedor.presentation.presenter.AncillaryMessagesPresenter.AncillaryMessagesPresenterView
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.view.Extension.AncillaryMessageAdapter
import ru.ixmedor.presentation.view.Extension.EditTextBackEvent

import unnamed.toArrayList

class AncillaryMessagesActivity : BaseActivity(), AncillaryMessagesPresenterView {


    companion object {
        private const val KEY_ENTITY_ID = "entity_id"
        private const val KEY_IS_SERVICE = "is_service"

        /**
         * Screens should be opened through here, because onCreate needs both extras to be present.
         */
        fun newInstance(context: AppCompatActivity, entityId: Long, isService: Boolean = false) {
            val intent = Intent(context, AncillaryMessagesActivity::class.java)
            intent.putExtra(KEY_ENTITY_ID, entityId)
            intent.putExtra(KEY_IS_SERVICE, isService)
            context.startActivity(intent)
        }
    }

    /**
     * Both fields are read from the intent in onCreate and passed unchanged to each presenter
     * call.
     */
    private var entityId: Long = 0

    private var isService: Boolean = false
    lateinit var adapter : AncillaryMessageAdapter

    lateinit var presenter: AncillaryMessagesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        title = "Сообщения"
        setContentView(R.layout.activity_order_messages)
        // The presenter must exist before setUpView runs, because setUpView starts loading through
        // it.
        presenter = AncillaryMessagesPresenter(this)

        // The !! throws if the activity was started without any extras.
        entityId = intent.extras!!.getLong(KEY_ENTITY_ID)
        isService = intent.extras!!.getBoolean(KEY_IS_SERVICE)

        setUpView()
    }

    private fun setUpView(){
        adapter = AncillaryMessageAdapter(arrayListOf(), this)

        // reverseLayout puts the first list item at the bottom, so the message with the highest id
        // sits next to the input.
        findViewById<RecyclerView>(R.id.recyclerMessages).layoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
        }
        findViewById<RecyclerView>(R.id.recyclerMessages).adapter = adapter

        presenter.getAncillaryMessages(entityId, isService)

        findViewById<ImageButton>(R.id.btnSend).setOnClickListener {
            val text = findViewById<EditTextBackEvent>(R.id.editMessage).text.toString()

            // Blank or whitespace-only text is not sent. The field keeps its text until
            // onSendMessage runs.
            if (!text.isBlank()){
                presenter.sendAncillaryMessage(entityId, isService, text)
            }
        }
    }

    /**
     * Example: ids 3, 1, 2 give the keys -3, -1, -2, so the items become 3, 2, 1. The reversed
     * layout then shows 1 at the top and 3 at the bottom.
     */
    override fun onLoadMessages(messages: ArrayList<AncillaryMessageApiModel>) {
        // Descending by message id
        adapter.items = messages.sortedBy { it.messageId * -1 }.toArrayList()
        adapter.notifyDataSetChanged()
    }

    override fun onSendMessage() {
        findViewById<EditTextBackEvent>(R.id.editMessage).setText("")
    }

    override fun showProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    /**
     * The base activity gets the presenter through this generic type, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
