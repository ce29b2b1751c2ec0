/*
 * Maps room and class event codes 1 to 5 to constants. fromCode does a linear search and returns
 * null for any other code, so callers must check for null.
 */
package app.model2;

public enum RoomAction {
    ACTION_CREATE(1),  //创建
    ACTION_ROOM_ENTER(2),  //有用户进入房间
    ACTION_ROOM_LEAVE(3),  //有用户离开房间
    ACTION_CLASS_BEGIN(4),  //上课
    ACTION_CLASS_END(5);   //下课

    public int code;

    private RoomAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static RoomAction fromCode(int code) {
        for (RoomAction action : RoomAction.values()) {
            if (action.getCode() == code) {
                return action;
            }
        }
        return null;
    }
}
