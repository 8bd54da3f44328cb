/*
 * Models error replies from the server as one abstract base with one subclass per error kind. A
 * numeric code from the reply picks the subclass through CLASS_MAP. Each subclass reports a TYPE
 * constant for branching and a string resource id for the user-facing text. The shared fields are
 * filled by name from the reply, with server_time mapped explicitly. NetworkError and ErrorUnknown
 * have no code in the map and are created by client code, ErrorUnknown with its message passed
 * directly.
 */
package com.sydato.android.model;

import android.support.annotation.StringRes;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ErrorResponse {

    /**
     * Keys are server error codes; code 4 has no entry, and the order of the put calls does not
     * matter in a HashMap.
     */
    private static final Map<Integer, Class> CLASS_MAP = new HashMap<Integer, Class>() {{
        put(1, ErrorInvalidMethod.class);
        put(2, ErrorInvalidInput.class);
        put(3, ErrorNotAuthorized.class);
        put(5, ErrorInvalidCredentials.class);
        put(6, ErrorAlreadyExists.class);
        put(7, ErrorDoesNotExist.class);
        put(9, ErrorDoesNotExistData.class);
        put(8, ErrorNoPermission.class);
        put(10, ErrorAlreadyExistsData.class);
        put(11, ErrorTooManyRequests.class);
    }};

    /**
     * Returns null for any code without an entry, for example 4 or 12, so callers must handle
     * null.
     */
    public static Class getClassForCode(int code) {
        return CLASS_MAP.get(code);
    }


    /**
     * An enum indicating an error category.
     */
    public enum TYPE {
        /**
         * NETWORK_ERROR and UNKNOWN_ERROR are the two constants with no code in CLASS_MAP.
         */
        NETWORK_ERROR,
        INVALID_METHOD,
        INVALID_INPUT,
        NOT_AUTHORIZED,
        INVALID_CREDENTIALS,
        ALREADY_EXISTS,
        ALREADY_EXISTS_DATA,
        UNKNOWN_ERROR,
        DOES_NOT_EXIST,
        NO_PERMISSION,
        DOES_NOT_EXIST_DATA,
        TOO_MANY_REQUESTS
    }

    @SerializedName("server_time")
    protected long serverTime;

    /**
     * Nothing here assigns code, message or reason except ErrorUnknown's constructor. They keep
     * their defaults unless a reflection-based deserializer such as Gson fills them from reply
     * keys of the same names.
     */
    private int code;
    protected String message;
    protected String reason;

    public long getServerTime() {
        return serverTime;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Each subclass returns one fixed resource, mostly named after its TYPE constant; NetworkError
     * maps to NO_DATA_CONNECTION instead.
     */
    @StringRes
    public abstract int getStringId();

    public abstract TYPE getType();

    public static class NetworkError extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NETWORK_ERROR;
        }

        @Override
        @StringRes
        public int getStringId() {
            return R.string.NO_DATA_CONNECTION;
        }
    }

    public static class ErrorUnknown extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.UNKNOWN_ERROR;
        }

        /**
         * The only explicit constructor among the subclasses, so this error can be built without a
         * server reply; code and serverTime then stay 0.
         */
        public ErrorUnknown(String message) {
            this.message = message;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.UNKNOWN_ERROR;
        }
    }

    public static class ErrorInvalidMethod extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_METHOD;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.INVALID_METHOD;
        }
    }

    public static class ErrorInvalidInput extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_INPUT;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.INVALID_INPUT;
        }
    }

    public static class ErrorNotAuthorized extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NOT_AUTHORIZED;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.NOT_AUTHORIZED;
        }
    }

    public static class ErrorInvalidCredentials extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_CREDENTIALS;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.INVALID_CREDENTIALS;
        }
    }

    public static class ErrorAlreadyExists extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS;
        }
    }

    public static class ErrorAlreadyExistsData extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS_DATA;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS_DATA;
        }
    }

    public static class ErrorDoesNotExist extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST;
        }
    }

    public static class ErrorNoPermission extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NO_PERMISSION;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.NO_PERMISSION;
        }
    }

    public static class ErrorDoesNotExistData extends ErrorResponse {
        /**
         * Extra payload that comes with code 9, read from the reply's "data" key under default
         * field naming; Gson leaves it null when the reply has no such key.
         */
        private InitialData data;

        /**
         * Profile values that came with the error. avatarUrl and coverUrl are read from the
         * "avatar" and "cover" keys. Every field except gender has a setter, so callers can change
         * these values after parsing.
         */
        public static class InitialData {

            private String firstName;
            private String lastName;
            private String gender;
            @SerializedName("avatar")
            private String avatarUrl;
            @SerializedName("cover")
            private String coverUrl;

            public String getFirstName() {
                return firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public String getGender() {
                return gender;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setAvatarUrl(String url) {
                this.avatarUrl = url;
            }

            public void setCoverUrl(String url) {
                this.coverUrl = url;
            }

            public void setFirstName(String firstName) {
                this.firstName = firstName;
            }

            public void setLastName(String lastName) {
                this.lastName = lastName;
            }
        }

        public InitialData getData() {
            return data;
        }

        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST_DATA;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST_DATA;
        }
    }

    public static class ErrorTooManyRequests extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.TOO_MANY_REQUESTS;
        }

        @StringRes
        @Override
        public int getStringId() {
            return R.string.TOO_MANY_REQUESTS;
        }
    }
}
