package app.callback

/** A state that SharedStateLiveData shares across the process. */
interface FaceDrivenCallback
