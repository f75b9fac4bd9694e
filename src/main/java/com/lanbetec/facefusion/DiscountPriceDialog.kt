package com.lanbetec.facefusion

import android.app.Dialog

/**
 * The protected constructor on this final class limits construction to the class itself.
 */
class DiscountPriceDialog protected constructor() : Dialog(null)
