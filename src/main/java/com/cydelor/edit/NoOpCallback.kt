/*
 * A shared callback that does nothing when invoked.
 */
package com.cydelor.edit

val NoOpCallback: () -> Unit = {}
