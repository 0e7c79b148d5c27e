// Stand-in for RxPermissions' result type (RxPermissions is not served): one permission, or several combined, with whether it is granted and whether a rationale should be shown.
package com.tbruyelle.rxpermissions2

class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean = false) {

    /** Several permissions as one: granted when all are, a rationale when any wants one. */
    internal constructor(permissions: List<Permission>) : this(
        permissions.joinToString(", ") { it.name },
        permissions.all { it.granted },
        permissions.any { it.shouldShowRequestPermissionRationale }
    )
}
