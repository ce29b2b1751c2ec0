/*
 * Models an error body from the server: a numeric code, a message and an optional Errors object of
 * per-field validation messages. parse reads one such body, and parseList reads a top-level JSON
 * array of them, each with a fresh Gson instance. Callers read the message, or look up the string
 * array for a given input field in Errors.
 */
package api.response;

import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ApiError {

    /**
     * Filled from either "code" or "status_code"; stays 0 when neither key is present.
     */
    @SerializedName(value="code", alternate = {"status_code"})
    public int code;

    /**
     * Read from "message" or "msg"; null when neither key appears.
     */
    @SerializedName(value="message", alternate = {"msg"})
    public String message;

    /**
     * Null when the body carries no "errors" object.
     */
    @SerializedName("errors")
    public Errors errors;


    /**
     * Expects a top-level JSON array; Gson returns null for an empty string and throws
     * JsonSyntaxException on malformed input.
     */
    public static List<ApiError> parseList(String jsonString) {
        // Anonymous subclass keeps the generic list type at runtime
        Type type = new TypeToken<ArrayList<ApiError>>(){}.getType();
        return new Gson().fromJson(jsonString, type);
    }

    /**
     * Behaves like parseList on empty or malformed input, but reads a single JSON object.
     */
    public static ApiError parse(String jsonString) {
        return new Gson().fromJson(jsonString, ApiError.class);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Errors getErrors() {
        return errors;
    }


    /**
     * Holds per-field validation messages keyed by input name. Each array can hold several
     * messages for one field, and a field the server did not report stays null, so check for null
     * before reading index 0.
     */
    public static class Errors {

        @SerializedName("nickname")
        public String[] nickname;

        @SerializedName("telephone")
        public String[] telephone;

        @SerializedName("approvals")
        public String[] approvals;

        @SerializedName("password")
        public String[] password;

        @SerializedName("email")
        public String[] email;

        @SerializedName("password_confirmation")
        public String[] passwordConfirmation;

        @SerializedName("sms_code")
        public String[] smsCode;

        @SerializedName("birthday")
        public String[] birthday;

        @SerializedName("gender")
        public String[] gender;

        public String[] getApprovals() {
            return approvals;
        }

        public String[] getBirthday() {
            return birthday;
        }

        public String[] getEmail() {
            return email;
        }

        public String[] getGender() {
            return gender;
        }

        public String[] getNickname() {
            return nickname;
        }

        public String[] getPassword() {
            return password;
        }

        public String[] getPasswordConfirmation() {
            return passwordConfirmation;
        }

        public String[] getSmsCode() {
            return smsCode;
        }

        public String[] getTelephone() {
            return telephone;
        }

        public void setApprovals(String[] approvals) {
            this.approvals = approvals;
        }

        public void setBirthday(String[] birthday) {
            this.birthday = birthday;
        }

        public void setEmail(String[] email) {
            this.email = email;
        }

        public void setGender(String[] gender) {
            this.gender = gender;
        }

        public void setNickname(String[] nickname) {
            this.nickname = nickname;
        }

        public void setPassword(String[] password) {
            this.password = password;
        }

        public void setPasswordConfirmation(String[] passwordConfirmation) {
            this.passwordConfirmation = passwordConfirmation;
        }

        public void setSmsCode(String[] smsCode) {
            this.smsCode = smsCode;
        }

        public void setTelephone(String[] telephone) {
            this.telephone = telephone;
        }
    }
}
