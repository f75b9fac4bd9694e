/*
 * Turns the ratio label into an identifier by swapping each colon for an underscore, so "16:9"
 * becomes "16_9".
 */
package app.effect

fun ImageRatio.toIdentifier(): String {
    return ratio.replace(":", "_")
}
