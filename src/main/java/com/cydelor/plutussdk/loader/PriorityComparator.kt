/*
 * Comparator over AdParam priority, for use with sort or sortedWith.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import java.util.Comparator

// Orders ad params by descending priority.
class PriorityComparator : Comparator<AdParam> {
    override fun compare(o: AdParam, o1: AdParam): Int {
        // The arguments are swapped to reverse natural order. For example, priorities 3 and 5
        // compare as positive, so 5 sorts first.
        return compareValues(o1.priority, o.priority)
    }
}
