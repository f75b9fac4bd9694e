package com.lanbetec.facefusion

import android.app.Dialog

/**
 * The protected constructor on this final class limits construction to the class itself.
 */
class ProductPriceDialog protected constructor() : Dialog(null)
