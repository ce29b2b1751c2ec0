/*
 * Compares a planned route with the route tracked so far and returns an int code. It returns -1
 * when the tracked route cannot lead to the plan and 0 when they match. Otherwise it returns 1 or
 * 2 when nothing is tracked yet, 3 when tunnelling is still needed, 4 when more hops are needed,
 * or 5 when layering is still needed. compare chooses between the empty-track case, a multi-hop
 * check and a single-hop check, based on hop counts.
 */
package app.route;

import cz.msebera.android.httpclient.annotation.Immutable;
import cz.msebera.android.httpclient.util.Args;

@Immutable
public class RouteMatcher implements RouteComparator {

    @Override
    public int compare(RouteInfo plannedRoute, RouteInfo trackedRoute) {
        Args.notNull(plannedRoute, "Planned route");

        // With nothing tracked, only the plan matters: a plan with one hop gives 1, and a longer
        // plan gives 2.
        if ((trackedRoute == null) || (trackedRoute.getHopCount() < 1)) {
            return getRouteType(plannedRoute);
        }

        // Multi-hop plans are checked before single-hop ones, so a one-hop plan against a longer
        // tracked route reaches matchSingleHop and gets -1.
        if (plannedRoute.getHopCount() > 1) {
            return matchMultiHop(plannedRoute, trackedRoute);
        }

        return matchSingleHop(plannedRoute, trackedRoute);
    }

    /**
     * The target, the security flag and, only when the plan names one, the local address must all
     * agree.
     */
    public int matchSingleHop(RouteInfo plannedRoute, RouteInfo trackedRoute) {
        if (trackedRoute.getHopCount() > 1) {
            return -1;
        }

        if (!plannedRoute.getTargetHost().equals(trackedRoute.getTargetHost())) {
            return -1;
        }

        if (plannedRoute.isSecure() != trackedRoute.isSecure()) {
            return -1;
        }

        // A null planned local address accepts any tracked local address, including null.
        if ( (plannedRoute.getLocalAddress() != null) &&
                ! plannedRoute.getLocalAddress().equals(trackedRoute.getLocalAddress()) ) {
            return -1;
        }

        return 0;
    }
    /**
     * For example, with a plan of 3 hops and a tracked route of 2: the targets match, i=0 is the
     * only hop compared, and 4 is returned because more hops remain.
     */
    public int matchMultiHop(RouteInfo plannedRoute, RouteInfo trackedRoute) {
        if (trackedRoute.getHopCount() <= 1) {
            return -1;
        }

        if (!plannedRoute.getTargetHost().equals(trackedRoute.getTargetHost())) {
            return -1;
        }

        final int thcTracked = trackedRoute.getHopCount();
        final int thcPlanned = plannedRoute.getHopCount();
        if (thcPlanned < thcTracked) {
            return -1;
        }

        // all hops before the tracked route's last one have to match
        for (int i=0; i<thcTracked-1; i++) {
            if (!plannedRoute.getHop(i).equals(trackedRoute.getHop(i))) {
                return -1;
            }
        }

        // Tunnel, layer and security states are compared only once the hop counts are equal.
        if (thcPlanned > thcTracked) {
            return 4;
        }

        // Tunnelling or layering present in the tracked route but absent from the plan rules the
        // tracked route out.
        if (trackedRoute.isTunnelled() && !plannedRoute.isTunnelled()) {
            return -1;
        }

        if (trackedRoute.isLayered() && !plannedRoute.isLayered()) {
            return -1;
        }

        // Tunnelling is checked before layering, so a plan that needs both gets 3 first, and gets
        // 5 only once the tracked route is tunnelled.
        if (plannedRoute.isTunnelled() && !trackedRoute.isTunnelled()) {
            return 3;
        }

        if (plannedRoute.isLayered() && !trackedRoute.isLayered()) {
            return 5;
        }

        // Security is compared last, after the tunnel and layer states already agree.
        if (trackedRoute.isSecure() != plannedRoute.isSecure()) {
            return -1;
        }

        return 0;
    }
    /**
     * compare calls this when nothing has been tracked. A hop count of 1 or less gives 1, and more
     * gives 2.
     */
    public int getRouteType(RouteInfo route) {
        return (route.getHopCount() > 1)
                ? 2 : 1;
    }
}
