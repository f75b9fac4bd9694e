/*
 * Holds a channel's id, icon resource and title, with value equality over all three fields so
 * equal channels compare and hash consistently.
 */
package com.cydelor.edit.save.view

class Channel(
    val id: Int,
    val ic: Int,
    val title: String,
) {

    override fun equals(other: Any?): Boolean {
        // 1. 判断地址相同，直接返回true
        if (this === other) {
            return true
        }
        // 2. 类型不同，直接返回false
        if (other !is Channel) {
            return false
        }
        if (this.id != other.id) {
            return false
        }
        if (this.ic != other.ic) {
            return false
        }
        if (this.title != other.title) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals checks, using the usual 31 multiplier, so
        // equal channels get equal hashes.
        var result = id
        result = 31 * result + ic
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "Channel(id=$id, ic=$ic, title=$title)"
    }
}
