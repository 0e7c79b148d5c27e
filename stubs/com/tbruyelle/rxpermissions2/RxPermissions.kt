// Stand-in for RxPermissions (not served): checks and requests runtime permissions through the platform, answering as Rx observables.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class RxPermissions private constructor(
    private val activity: () -> FragmentActivity,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, { fragment.childFragmentManager })

    /** True once every permission is granted; the ones not yet granted are asked for. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /** One result per permission, in the order given; the ones not yet granted are asked for. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val activity = activity()
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        val answers = if (missing.isEmpty()) Single.just(emptyMap()) else requestFragment().request(missing.toTypedArray())
        answers.flatMapObservable { granted ->
            Observable.fromIterable(permissions.map { name ->
                val isGranted = name !in missing || granted[name] == true
                Permission(name, isGranted, !isGranted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name))
            })
        }
    }

    /** One result for all the permissions together. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { Permission(it) }.toObservable()

    private fun requestFragment(): RxPermissionsFragment {
        val manager = fragmentManager()
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    /** A fragment without a view that asks for permissions and hears the answers. */
    class RxPermissionsFragment : Fragment() {
        private val pending = HashMap<Int, SingleSubject<Map<String, Boolean>>>()
        private var nextRequestCode = 0

        internal fun request(permissions: Array<String>): Single<Map<String, Boolean>> {
            val subject = SingleSubject.create<Map<String, Boolean>>()
            val requestCode = nextRequestCode++ and 0xff
            pending[requestCode] = subject
            @Suppress("DEPRECATION")
            requestPermissions(permissions, requestCode)
            return subject
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            pending.remove(requestCode)?.onSuccess(
                permissions.indices.associate { permissions[it] to (grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED) }
            )
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
