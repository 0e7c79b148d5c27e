// Starts the backend stand-in (stubs/backend) for the tests and the run command, and points API_URL at it.
package ru.ixmedor.testing

object Backend {
    /** Call before the app's first use of API_URL; later calls return the same address. */
    fun start(): String = backend.Backend.start().also { System.setProperty("ru.ixmedor.api_url", it) }

    /** The last confirmation code the stand-in "mailed" to this address. */
    fun codeFor(email: String): String? = backend.Backend.journal.lastOrNull { it.startsWith("code of ") && it.contains(" for ${email.lowercase()}: ") }
        ?.substringAfterLast(": ")
}
