/* Stand-in for the slide player engine's player configuration (the engine is not in the tree). */
package com.cydelor.slideplayersdk.control

class SPConfig
