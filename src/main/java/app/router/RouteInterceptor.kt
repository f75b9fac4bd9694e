package app.router

/** A step that a route passes before its page opens: it hands the (possibly changed) postcard on. */
interface RouteInterceptor {
    fun init()

    fun intercept(postcard: PostcardBuilder?, callback: InterceptorCallback?)
}

/** Takes the postcard on from an interceptor. */
interface InterceptorCallback {
    fun onContinue(postcard: PostcardBuilder?)
}
