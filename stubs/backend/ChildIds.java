// Stand-in for the app's backend (the real Hydrus API server can't be had here): the ids of the
// children that POST user/children creates, above every child id of backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands out new child ids, so that ids stay unique over all users.
 */
final class ChildIds {

    /** The parts of seed.json read here: {"users": [{"children": [{"id": ...}]}]}. */
    private static final class Seed {
        List<SeedUser> users = new ArrayList<>();
    }

    private static final class SeedUser {
        @SerializedName("children")
        List<SeedChild> children = new ArrayList<>();
    }

    private static final class SeedChild {
        long id;
    }

    private long next = 1;

    /** Starts above the largest child id of the seed resource. */
    static ChildIds after(String resource) {
        InputStream in = ChildIds.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        ChildIds ids = new ChildIds();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (SeedUser user : new Gson().fromJson(reader, Seed.class).users) {
                for (SeedChild child : user.children) {
                    ids.next = Math.max(ids.next, child.id + 1);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return ids;
    }

    long next() {
        return next++;
    }
}
