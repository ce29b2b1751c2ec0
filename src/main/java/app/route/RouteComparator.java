/*
 * A single strategy method; implementations turn two routes into one next-step code.
 */
package app.route;

/**
 * Compares a planned route with the route tracked so far and returns the next step (a code, as
 * {@link RouteMatcher} gives it: -1 unreachable, 0 complete, above 0 the step to take).
 */
public interface RouteComparator {
    int compare(RouteInfo plannedRoute, RouteInfo trackedRoute);
}
