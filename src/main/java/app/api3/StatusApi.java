package app.api3;

import network.NetworkTask;
import api.response.ProfileResponse;

import java.util.List;
import java.util.Map;

import ld.b_2;
import ld.c_2;
import ld.d_2;
import ld.e_2;
import ld.f_2;
import ld.i_2;
import ld.k_2;
import ld.o_2;
import ld.s_2;

/**
 * Every method carries the same "Domain-Name: status" entry; new methods here should keep it.
 */
public interface StatusApi {

    @Deprecated
    @k_2({
            "Domain-Name: status"
    })
    @e_2
    @o_2("statuses")
    NetworkTask.Callback<Void> createStatus(
            @i_2("Authorization") String auth_token,
            @c_2("content") String content,
            @c_2("images[]") List<String> images,
            @c_2("video") String video,
            @c_2("link_url") String linkUrl
    );

    /**
     * Each list element goes out under the name "images[]", brackets included; other fields come
     * from param.
     */
    @k_2({
            "Domain-Name: status"
    })
    @e_2
    @o_2("statuses")
    NetworkTask.Callback<Void> createStatusWithImages(
            @i_2("Authorization") String auth_token,
            @c_2("images[]") List<String> images,
            @d_2 Map<String, Object> param
    );

    @k_2({
            "Domain-Name: status"
    })
    @e_2
    @o_2("statuses/{statusId}/comments")
    NetworkTask.Callback<Void> addComment(
            @i_2("Authorization") String auth_token,
            @s_2("statusId") Long statusId,
            @c_2("content") String content
    );

    /**
     * Unlike the methods above, this carries no e_2 and no c_2 fields; only the token and path id
     * are sent.
     */
    @k_2({
            "Domain-Name: status"
    })
    @o_2("statuses/{statusId}/likes")
    NetworkTask.Callback<Void> likeStatus(
            @i_2("Authorization") String auth_token,
            @s_2("statusId") Long statusId
    );

    @k_2({
            "Domain-Name: status"
    })
    @b_2("statuses/{statusId}")
    NetworkTask.Callback<Void> deleteStatus(
            @i_2("Authorization") String auth_token,
            @s_2("statusId") Long statusId
    );

    /**
     * The include list is fixed in the path, so callers cannot change which parts come back.
     */
    @k_2({
            "Domain-Name: status"
    })
    @f_2("statuses/{statusId}?include=images,video")
    NetworkTask.Callback<ProfileResponse> getStatus(
            @i_2("Authorization") String auth_token,
            @s_2("statusId") Long statusId
    );

}
