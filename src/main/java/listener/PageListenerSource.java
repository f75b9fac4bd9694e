package listener;

/**
 * Where the photo preview's page listener comes from.
 */
public interface PageListenerSource {
}
