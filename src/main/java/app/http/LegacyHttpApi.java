package app.http;

import net.jalvovia.params.h_2;

/**
 * Declares no members of its own; it only combines the listed interfaces.
 */
@Deprecated
public interface LegacyHttpApi
        extends fa.c_2, fa.d_2, HttpClientParams, t8.a_2, m9.a_2, f9.a_2, f9.c_2, h_2 {
}
