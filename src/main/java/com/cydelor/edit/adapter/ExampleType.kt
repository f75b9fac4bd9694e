package com.cydelor.edit.adapter

/** Which examples a hug page shows: one person's picture (SINGLE), the solo card (SOLO) or the duo cards (DUO). */
enum class ExampleType { SOLO, DUO, SINGLE }
