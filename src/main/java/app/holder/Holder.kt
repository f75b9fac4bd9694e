/*
 * A class whose companion exposes a perform function with an empty body.
 */
package app.holder

class Holder {

    companion object {
        fun perform() {}
    }
}
