/*
 * Converts values one way and back. The list versions call the single-value map or reverseMap on
 * each element in order.
 */
package ru.ixmedor.data

abstract class Mapper<T1, T2> {

    abstract fun map(value: T1): T2

    abstract fun reverseMap(value: T2): T1

    /**
     * With ignoreErrors, an element that throws is skipped, so three inputs with one failure give
     * two results. Otherwise the first exception escapes. reverseMap behaves the same way.
     */
    fun map(values: List<T1>, ignoreErrors: Boolean = false): List<T2> {
        val result = ArrayList<T2>(values.size)

        values.forEach {
            try {
                result.add(map(it))
            } catch (exception: Exception) {
                if (!ignoreErrors) {
                    throw exception
                }
            }
        }

        return result
    }

    fun reverseMap(values: List<T2>, ignoreErrors: Boolean = false): List<T1> {
        val result = ArrayList<T1>(values.size)

        values.forEach {
            try {
                result.add(reverseMap(it))
            } catch (exception: Exception) {
                if (!ignoreErrors) {
                    throw exception
                }
            }
        }

        return result
    }

}
