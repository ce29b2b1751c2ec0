/*
 * Route paths for the book module; the fragment route resolves to "/book/fragment".
 */
package app.route2;

public class BookRoutes extends RouteBase {

    public static final String ROUTE_BOOK = "/book";

    public static final String ROUTE_BOOK_FRAGMENT = ROUTE_BOOK + FRAGMENT_SUFFIX;

}
