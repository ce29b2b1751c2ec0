package service;

import app.data.model.UserResponse;
import network.NetworkTask;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Class room events of the course host: entering and leaving a room (with the device report on
 * entering) and the room's record of who was in it.
 */
public interface PushService {

    /** A class room event (app.model2.RoomAction code); device is the device report JSON or null. */
    @Headers("Domain-Name: course")
    @FormUrlEncoded
    @POST("class_rooms/events")
    NetworkTask.Callback<Void> reportEvent(@Header("Authorization") String token, @Field("class_room_id") long classRoomId,
                                           @Field("action") int action, @Field("device") String device);

    /** The same event, recorded on the lesson. */
    @Headers("Domain-Name: course")
    @FormUrlEncoded
    @POST("lessons/room_events")
    NetworkTask.Callback<Void> reportEventSync(@Header("Authorization") String token, @Field("lesson_id") long lessonId,
                                               @Field("action") int action, @Field("device") String device);

    /** The users who entered the class room, each with the picture to show for them. */
    @Headers("Domain-Name: course")
    @GET("class_rooms/records")
    NetworkTask.Callback<UserResponse> queryRecord(@Query("class_room_id") long classRoomId);
}
