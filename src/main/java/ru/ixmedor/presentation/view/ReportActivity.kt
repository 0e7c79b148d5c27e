/*
 * Lets the user write a support complaint with name, phone, email, a comment and up to three JPEG
 * photos, then hands them to ReportPresenter.addComplaint as multipart parts. Three image views
 * act as photo slots: tapping an empty slot asks for storage permission and opens the gallery, and
 * tapping a filled one removes its photo and shifts later photos forward. The shared matrix flags
 * and the imagesFile list record which slots are filled and with which file. onActivityResult,
 * delPhoto and the send handler all read and update them together, keeping filled slots at the
 * front. Presenter callbacks toggle the loading layout, prefill the name, and close the screen
 * after a successful send.
 */
package ru.ixmedor.presentation.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import kotlinx.android.synthetic.main.activity_report.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.ixmedor.AllMask
import ru.ixmedor.MainPreferences
import ru.ixmedor.R
import ru.ixmedor.presentation.base.BaseActivity
import ru.ixmedor.presentation.presenter.BasicPresenter
import ru.ixmedor.presentation.presenter.BasicView
import ru.ixmedor.presentation.presenter.ReportPresenter
import ru.ixmedor.presentation.view.Extension.ValidateController
import unnamed.PhoneType
import unnamed.parsePhone
import unnamed.trimText

class ReportActivity: BaseActivity(), ReportPresenter.ReportPresenterView {

    lateinit var presenter: ReportPresenter
    lateinit var validateController: ValidateController
    /**
     * Filled by setupView with img1, img2, img3 in that order, so index i is photo slot i; each
     * view's tag is set to IMAGE_PICK_CODE[i].
     */
    var images: ArrayList<ImageView> = arrayListOf()

    companion object {
        // Slot i's code serves both as its image view tag and as the request code of its gallery
        // pick, so onActivityResult and delPhoto can map a code back to slot i.
        private val IMAGE_PICK_CODE = arrayListOf(2001, 2002, 2003)
        // 1 where the photo slot holds a picked image, 0 where it is empty
        private var matrix = arrayListOf(0, 0, 0)

        // Starts ReportActivity with a plain explicit intent carrying no extras.
        fun newInstance(context: Context){
            context.startActivity(Intent(context, ReportActivity::class.java))
        }
    }

    /**
     * Holds the File to upload for slot i while matrix[i] is 1, and null otherwise; every place
     * that changes matrix also updates this list at the same index.
     */
    var imagesFile: ArrayList<File?> = arrayListOf(null, null, null)

    /**
     * Hands the presenter to BaseActivity under the generic BasicPresenter<BasicView> type through
     * a cast.
     */
    override fun getPresenter(): BasicPresenter<BasicView> {
        return presenter as BasicPresenter<BasicView>
    }


    /**
     * Presenter callback after a complaint is accepted: shows a confirmation and closes the
     * screen.
     */
    override fun onSuccessAddComplaint() {
        showMessage("Ваше обращение отправлено")
        finish()
    }

    override fun onSuccessMainPassenger() {
        // The !! throws if the presenter's mainPassenger is still null when this callback runs.
        nameEditText.setText(presenter.mainPassenger!!.fullName)
    }

    override fun showProgress() {
        loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadLay.visibility = View.GONE
    }


    /**
     * The toolbar up arrow behaves like the back button, and the super result is returned after
     * onBackPressed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Order matters here. The layout must be set before setupView touches the synthetic view
     * properties. matrix is reset because it lives in the companion object and would otherwise
     * carry slot flags over from an earlier instance, while imagesFile starts empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setTitle("Обращение в службу поддержки")
        setContentView(R.layout.activity_report)
        matrix = arrayListOf(0, 0, 0)
        presenter = ReportPresenter(this)
        validateController = ValidateController(this)
        presenter.getPassengers()
        setupView()
    }

    /**
     * Validates the trimmed name in three steps and shows one message for the first failing check:
     * it must be non-blank, contain a space, and have at least one space-separated word of two or
     * more characters. For example "A B" passes the first two checks but fails the third, while
     * "Ab C" passes.
     */
    private fun checkNameField(): Boolean {
        if (nameEditText.trimText.isBlank()) {
            showMessage("Поле <ФИО> не должно быть пустым")
            return false
        } else if (!nameEditText.trimText.contains(" ")) {
            showMessage("Поле <ФИО> должно обязательно содержать имя и фамилию")
            return false
        } else if (!nameEditText.trimText.split(" ").any {  it.length >= 2 }) {
            showMessage("Заполните поле <ФИО>")
            return false
        } else {
            return true
        }
    }

    /**
     * Fills the contact fields from MainPreferences, wires the three photo slots and the phone
     * mask, and installs the send handler that validates the form and builds the multipart parts.
     */
    fun setupView(){

        emailLabel.setText(MainPreferences.email)
        contactLabel.setText(MainPreferences.phone.parsePhone(PhoneType.formated))
        // With a nonblank keyUser, the name and email fields become read-only.
        if (MainPreferences.keyUser.isNotBlank()){
            nameEditText.isEnabled = false
            emailLabel.isEnabled = false
        }

        images.addAll(arrayListOf(img1, img2, img3))
        // Each slot toggles by the flag at its index: a filled slot (matrix 1) is cleared through
        // delPhoto, and an empty one starts the permission check and gallery pick, both keyed by
        // the view's tag.
        images.forEachIndexed { index, imageView ->
            imageView.tag = IMAGE_PICK_CODE[index]

            imageView.setOnClickListener {
                if (matrix[index] != 0){
                    delPhoto(it.tag as Int)
                } else {
                    checkPerm(it.tag as Int)
                }
            }
        }

        // The listener formats input with the cell phone mask and is registered below both as the
        // text watcher and as the focus listener of the same field.
        val listener = MaskedTextChangedListener(
            AllMask.cellPhone.mask,
            contactLabel
        )

        contactLabel.addTextChangedListener(listener)
        contactLabel.onFocusChangeListener = listener

        sendReport.setOnClickListener {

            // Sending requires a valid name, exactly 11 digits in the phone field after mask
            // characters are dropped, and an email that ValidateController accepts. checkNameField
            // runs first and shows its own message when it fails.
            if (checkNameField() && contactLabel.trimText.filter { it.isDigit() }.length == 11 &&
                validateController.isEmailValid(emailLabel)) {

                // Each filled slot becomes a JPEG RequestBody plus a form part named photo1,
                // photo2 or photo3 carrying the file name; an empty slot gives null for both.
                val partBoby0 = if (matrix[0] != 1) null else {
                    RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[0]!!)
                }
                val part0 = if (partBoby0 == null) null else {
                    MultipartBody.Part.createFormData("photo1", imagesFile[0]!!.name, partBoby0)
                }

                val partBoby1 = if (matrix[1] != 1) null else {
                    RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[1]!!)
                }
                val part1 = if (partBoby1 == null) null else {
                    MultipartBody.Part.createFormData("photo2", imagesFile[1]!!.name, partBoby1)
                }

                val partBoby2 = if (matrix[2] != 1) null else {
                    RequestBody.create(MediaType.parse("image/jpeg")!!, imagesFile[2]!!)
                }
                val part2 = if (partBoby2 == null) null else {
                    MultipartBody.Part.createFormData("photo3", imagesFile[2]!!.name, partBoby2)
                }

                // The four cases cover none, first, first two and all three slots filled, matching
                // the front-packed layout that onActivityResult and delPhoto keep. Each form part
                // goes to fileN and its request body to nameN.
                if (partBoby0 == null && partBoby1 == null && partBoby2 == null){
                    presenter.addComplaint(
                        name = nameEditText.trimText.toString(),
                        comment = commentLabel.trimText.toString(),
                        email= emailLabel.trimText.toString(),
                        phone = contactLabel.trimText.toString().parsePhone(PhoneType.formated),
                        file1 = null,
                        name1 = null,
                        file2 = null,
                        name2 = null,
                        file3 = null,
                        name3 = null
                    )
                }
                if (partBoby0 != null && partBoby1 == null && partBoby2 == null){
                    presenter.addComplaint(
                        name = nameEditText.trimText.toString(),
                        comment = commentLabel.trimText.toString(),
                        email= emailLabel.trimText.toString(),
                        phone = contactLabel.trimText.toString().parsePhone(PhoneType.formated),
                        file1 = part0,
                        name1 = partBoby0,
                        file2 = null,
                        name2 = null,
                        file3 = null,
                        name3 = null
                    )
                }
                if (partBoby0 != null && partBoby1 != null && partBoby2 == null){
                    presenter.addComplaint(
                        name = nameEditText.trimText.toString(),
                        comment = commentLabel.trimText.toString(),
                        email= emailLabel.trimText.toString(),
                        phone = contactLabel.trimText.toString().parsePhone(PhoneType.formated),
                        file1 = part0,
                        name1 = partBoby0,
                        file2 = part1,
                        name2 = partBoby1,
                        file3 = null,
                        name3 = null
                    )
                }
                if (partBoby0 != null && partBoby1 != null && partBoby2 != null){
                    presenter.addComplaint(
                        name = nameEditText.trimText.toString(),
                        comment = commentLabel.trimText.toString(),
                        email= emailLabel.trimText.toString(),
                        phone = contactLabel.trimText.toString().parsePhone(PhoneType.formated),
                        file1 = part0,
                        name1 = partBoby0,
                        file2 = part1,
                        name2 = partBoby1,
                        file3 = part2,
                        name3 = partBoby2
                    )
                }
            } else {
                // On failure, focus goes to the first bad field in email, phone, name order. The
                // phone case shows its own message, the email case shows none here, and the name
                // message was already shown by checkNameField.
                if (!validateController.isEmailValid(emailLabel)) emailLabel.requestFocus()
                else {
                    if (contactLabel.trimText.filter { it.isDigit() }.length != 11){
                        showMessage("Неправильно заполнено поле для телефона")
                        contactLabel.requestFocus()
                    } else nameEditText.requestFocus()
                }

            }

        }


    }

    /**
     * Removes the photo of the tapped slot and shifts later photos one slot forward, moving both
     * the imagesFile entry and the displayed drawable, so filled slots stay at the front. The view
     * after the new empty slot is hidden so only one add icon shows. For example, with matrix
     * [1,1,0], deleting slot 0 copies slot 1 into slot 0, resets slot 1 to the add icon, hides
     * slot 2 and leaves [1,0,0].
     */
    private fun delPhoto(tag: Int){
        when(tag){
            IMAGE_PICK_CODE[0] -> {
                val img0 = images.first { it.tag == IMAGE_PICK_CODE[0] }
                val img1 = images.first { it.tag == IMAGE_PICK_CODE[1] }
                val img2 = images.first { it.tag == IMAGE_PICK_CODE[2] }

                // The three checks run in sequence, but each branch changes matrix so that no
                // later check also matches for the same tap.
                if (matrix[1] == 0 && matrix[2] == 0){
                    matrix[0] = 0
                    imagesFile[0] = null

                    img0.setImageResource(R.drawable.ic_add_photo)
                    img1.visibility = View.GONE
                }

                if (matrix[1] == 1 && matrix[2] == 0){

                    matrix[0] = 1
                    matrix[1] = 0

                    imagesFile[0] = imagesFile[1]
                    imagesFile[1] = null

                    img0.setImageDrawable(img1.drawable)
                    img1.setImageResource(R.drawable.ic_add_photo)
                    img2.visibility = View.GONE
                }

                // With all three filled, photos 2 and 3 move to slots 0 and 1, and slot 2 shows
                // the add icon and stays visible as the only empty slot.
                if (matrix[1] == 1 && matrix[2] == 1){
                    matrix[0] = 1
                    matrix[1] = 1
                    matrix[2] = 0

                    imagesFile[0] = imagesFile[1]
                    imagesFile[1] = imagesFile[2]
                    imagesFile[2] = null

                    img0.setImageDrawable(img1.drawable)
                    img1.setImageDrawable(img2.drawable)
                    img2.setImageResource(R.drawable.ic_add_photo)
                }


            }
            IMAGE_PICK_CODE[1] -> {

                val img1 = images.first { it.tag == IMAGE_PICK_CODE[1] }
                val img2 = images.first { it.tag == IMAGE_PICK_CODE[2] }

                // If slot 2 is empty, slot 1 is simply cleared and slot 2 hidden; otherwise photo
                // 3 moves into slot 1 and slot 2 becomes the add icon.
                if (matrix[2] == 0){
                    matrix[1] = 0

                    imagesFile[1] = null

                    img1.setImageResource(R.drawable.ic_add_photo)
                    img2.visibility = View.GONE

                } else {

                    matrix[1] = 1
                    matrix[2] = 0

                    imagesFile[1] = imagesFile[2]
                    imagesFile[2] = null

                    img1.setImageDrawable(img2.drawable)
                    img2.setImageResource(R.drawable.ic_add_photo)
                }
            }
            // The last slot has nothing after it, so it is only cleared and stays visible.
            IMAGE_PICK_CODE[2] -> {
                matrix[2] = 0

                val img2 = images.first { it.tag == IMAGE_PICK_CODE[2] }
                imagesFile[2] = null

                img2.setImageResource(R.drawable.ic_add_photo)
            }
        }



    }

    /**
     * Requests read storage access and opens the gallery for this slot's code once it is granted.
     * A denial that can still be explained shows a short message, while a permanent denial shows a
     * toast.
     */
    private fun checkPerm(tag: Int){

        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEachCombined(
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission.granted) {
                    pickImageFromGallery(tag)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showMessage("Недостаточно прав")
                } else {
                    showNoStoragePermissionSnackbar()
                }
            }

    }

    /**
     * The slot tag becomes the request code so onActivityResult knows which slot was tapped.
     */
    private fun pickImageFromGallery(tag: Int) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/jpeg"
        startActivityForResult(intent, tag)
    }


    private fun showNoStoragePermissionSnackbar() {
        Toast.makeText(this, "Вы запретили приложению автоматически загружать электронные билеты", Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies the picked content into a new temp file in the app cache, for pictures whose
     * MediaStore path is missing or unreadable. Both streams are closed by use, and the !! throws
     * if the resolver returns no stream.
     */
    private fun copyToCache(uri: Uri): File {
        val file = File.createTempFile("photo", ".jpg", cacheDir)
        contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    /**
     * Only successful results that carry data are handled; cancelled picks leave the slots
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            val selectedImage = data.data!!

            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // The MediaStore DATA column yields a filesystem path, which becomes the File uploaded
            // later; a missing or unreadable path is replaced by a copy in the cache.
            val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)!!
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath = cursor.getString(columnIndex)
            // Lazy, so the readability check or the cache copy runs only when a branch below
            // stores pickedFile.
            val pickedFile by lazy {
                picturePath?.let { File(it) }?.takeIf { it.canRead() } ?: copyToCache(selectedImage)
            }

            // A result for a slot past the first empty one fills that empty slot instead.
            val slot = IMAGE_PICK_CODE.indexOf(requestCode)
            val firstEmpty = matrix.indexOf(0)
            // Example: with matrix [1,0,0], a result for code 2003 has slot 2 and firstEmpty 1, so
            // it is handled as 2002 and fills slot 1. With no empty slot, firstEmpty is -1 and the
            // request code is used as is. An unknown code gives slot -1 and matches no branch.
            when(if (slot > firstEmpty && firstEmpty >= 0) IMAGE_PICK_CODE[firstEmpty] else requestCode){
                IMAGE_PICK_CODE[0] -> {

                    if (resultCode == Activity.RESULT_OK) {
                        matrix[0] = 1

                        // Slot 0's view (img1) shows the picture and slot 1's view (img2) is
                        // revealed as the next add target; the slot 1 branch likewise reveals
                        // img3.
                        img1.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img1.setImageURI(data.data)
                        imagesFile[0] = pickedFile
                        cursor.close()
                    }

                }
                IMAGE_PICK_CODE[1] -> {

                    matrix[1] = 1

                    img2.visibility = View.VISIBLE
                    img3.visibility = View.VISIBLE
                    img2.setImageURI(data.data)
                    imagesFile[1] = pickedFile
                    cursor.close()
                }
                IMAGE_PICK_CODE[2] -> {

                    matrix[2] = 1

                    img3.visibility = View.VISIBLE
                    img3.setImageURI(data.data)
                    imagesFile[2] = pickedFile
                    cursor.close()
                }
            }


        }
    }
}
