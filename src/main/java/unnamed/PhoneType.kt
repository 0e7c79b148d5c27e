/*
 * Chooses whether parsePhone keeps only the digits or lays them out with separators.
 */
package unnamed

enum class PhoneType { raw, formated }
