package autofill

/** Where a screen's autofill requests go (AutofillBinder: the platform's AutofillManager). */
internal interface AutofillTarget
