/*
 * Lets the user search for a country and pick one. Typing in country_search drives
 * CountryPresenter lookups, the presenter's countryIata list feeds a CountryAdapter, and tapping a
 * row returns the chosen country to the caller. The screen is started from newIntent with an
 * initial country string and an integer tag. The tag goes back unchanged with the result under
 * "TAG", so the caller can match the result to its request. The presenter shows and hides the
 * progress bar through showProgress and hideProgress.
 */
package ru.ixmedor.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import ru.ixmedor.R
import ru.ixmedor.data.repository.api.model.CountryApiModel
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.CountryPresenter
import ru.ixmedor.presentation.view.Extension.CountryAdapter
import ru.ixmedor.presentation.view.Extension.OnCountryClickListener

class CountryActivity : BaseActivity(), CountryPresenter.CountryPresenterView,
    OnCountryClickListener {
    lateinit var adapter: CountryAdapter //адаптер для вывода списка стран
    @get:JvmName("getPresenter_2")
    lateinit var presenter: CountryPresenter
    lateinit var country: String //переменная для хранения строки для выбора страны
    var tag = 0 //переменная для хранения тэга в интенте

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)
        // Both extras have defaults when absent: country becomes an empty string and tag becomes
        // 0.
        country = intent.getStringExtra("COUNTRY") ?: ""
        tag = intent.getIntExtra("TAG", 0)
        // The adapter below is built from presenter.countryIata, so the presenter must be created
        // first; the activity is also passed as the click listener that receives onSelectCountry.
        presenter = CountryPresenter(this)
        //Подготовка адаптера для отображения списка доступных стран
        adapter = CountryAdapter(this, presenter.countryIata, country, this)
        findViewById<RecyclerView>(R.id.countryRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.countryRecyclerView).adapter = adapter
        supportActionBar?.setDisplayHomeAsUpEnabled(true) //показать кнопку назад
        supportActionBar?.setDisplayShowHomeEnabled(true) //показать иконку
        supportActionBar?.title = "Гражданство" //титул
        setupView()
    }

    fun setupView() {
        findViewById<AppCompatEditText>(R.id.country_search).requestFocus() //фокус для текста
        // Each edit yields the field's current text. Only a value that stays unchanged for 300 ms
        // and differs from the last one passed on reaches the presenter, so a burst of typing
        // triggers a single lookup. The lookup runs only for non-empty text while the field has
        // focus, so clearing the field keeps the previous list on screen. The subscription is kept
        // in presenter.disposables.
        RxTextView.textChanges(findViewById(R.id.country_search))
            .map { text -> text.toString() }// получаем строку из editText каждый раз когда пользователь вводит новый текст
            .debounce(300, TimeUnit.MILLISECONDS) //эмитим событие не чаще чем раз в 300 миллисекунд
            .distinctUntilChanged() //если ранее изменения не произошли событие не эмититься
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()) //задаём поток для подписки
            .map { country ->
                if (country.isNotEmpty() && findViewById<AppCompatEditText>(R.id.country_search).hasFocus())
                    presenter.getCountryIata(
                        country
                    )
            }
            .subscribe { unit -> Log.e("Error", unit.toString()) }
            .let { presenter.disposables.add(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }

    override fun onSuccessLoadCountryIata() {
        // Replaces the whole item list and redraws every row rather than updating only the changed
        // ones.
        adapter.items = presenter.countryIata
        adapter.notifyDataSetChanged() //отображаем дату в адаптере
    }

    override fun onFailLoadCountryIata() {

    }

    override fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_LONG).show() //выводим сообщение для пользователя
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.countryProgressBar).visibility = View.VISIBLE //показываем progressBar
    }

    override fun hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used for the loading
        // overlay elsewhere.
        findViewById<ProgressBar>(R.id.countryProgressBar).visibility = View.INVISIBLE //скрываем progressBar
    }

    override fun onSelectCountry(country: CountryApiModel) {
        val intent = Intent()
        // The cast selects the Parcelable overload of putExtra and throws if CountryApiModel is
        // not Parcelable. The "COUNTRY" key carries a String into this screen but a Parcelable out
        // of it.
        intent.putExtra("COUNTRY", country as Parcelable) //выбранная страна
        intent.putExtra("TAG", this.tag) //передаем tag в intent
        setResult(RESULT_OK, intent)
        finish() //закрываем экран
    }

    companion object {
        fun newIntent(context: Context, country: String, tag: Int = 0): Intent {
            val intent = Intent(context, CountryActivity::class.java)
            // These keys match the ones read in onCreate; tag defaults to 0 when the caller omits
            // it.
            intent.putExtra("COUNTRY", country)
            intent.putExtra("TAG", tag)
            return intent
        }
    }
}
