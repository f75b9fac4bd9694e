/*
 * Declares a read-only integer progress that implementing classes must supply.
 */
package app.core

interface ProgressProvider {
    val progress: Int
}
