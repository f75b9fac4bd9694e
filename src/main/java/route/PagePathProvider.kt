package route

/** A page that names the route it stands for, e.g. "/home/main". */
interface PagePathProvider {
    fun getPagePath(): String
}
