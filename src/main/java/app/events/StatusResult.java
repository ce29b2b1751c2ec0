/*
 * Pairs a SUCCESS or FAILURE status with a message. ResultCode gives each status a numeric code,
 * 101 or 102, and maps codes back to statuses.
 */
package app.events;

public class StatusResult {
    public String message;
    public ResultCode status;

    public StatusResult(ResultCode status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setStatus(ResultCode status) {
        this.status = status;
    }

    public ResultCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public enum ResultCode {
        SUCCESS(101),
        FAILURE(102);
        public int code;

        ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans the two constants in order. Any other code, for example 200, returns null, so
         * callers must handle that case.
         */
        public static ResultCode fromCode(int code) {
            ResultCode[] values = ResultCode.values();
            for (ResultCode c : values) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return null;
        }
    }
}
