package sign

/*
 * The other listener slots of an AI task (BaseFaceTask's assignProgressCallback and
 * assignResultCallback, and two that it never keeps). Their events go through TaskListener; these
 * name what an owner registers.
 */

/** Registered with assignProgressCallback. */
interface ProgressListener

/** Registered with assignResultCallback. */
interface ResultListener

/** A slot that BaseFaceTask never keeps (always null). */
interface ErrorListener

/** A slot that BaseFaceTask never keeps (always null). */
interface ResultHandler
