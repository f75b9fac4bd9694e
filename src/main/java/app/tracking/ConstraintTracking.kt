package app.tracking

import androidx.work.Logger
import androidx.work.impl.utils.futures.a_2
import androidx.work.m_2

val TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Both public checks ask the receiver's o about one fixed m_2.a_2 state each.
 */
fun a_2<m_2.a_2>.isFirstStateTracked(): Boolean = hasFirstState()

fun a_2<m_2.a_2>.isSecondStateTracked(): Boolean = hasSecondState()

private fun a_2<m_2.a_2>.hasFirstState(): Boolean {
    return this.o(m_2.a_2.a())
}

private fun a_2<m_2.a_2>.hasSecondState(): Boolean {
    return this.o(m_2.a_2.b())
}
