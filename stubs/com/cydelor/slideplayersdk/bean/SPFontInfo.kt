/* Stand-in for the slide player engine's font registration entry. */
package com.cydelor.slideplayersdk.bean

class SPFontInfo(val name: String, val path: String)
