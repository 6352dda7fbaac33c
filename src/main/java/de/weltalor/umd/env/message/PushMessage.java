/*
 * Models a push message with nine optional fields. The fields live in a Builder, filled from a
 * JSON object, a string map or setter calls, and build wraps that builder. Every getter, toJson,
 * equals and hashCode reads the builder's fields directly. Because the message keeps the builder
 * itself, setter calls made on the same builder after build still change the message. JSON input
 * accepts the message code as an enum name or a numeric code, while toJson writes the numeric
 * code.
 */
package de.weltalor.umd.env.message;

import de.weltalor.umd.messaging.MessageJsonable;
import de.weltalor.umd.util.ObjectUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *      Push message model.
 * </p>
 */
public class PushMessage implements MessageJsonable {
    
    private final Builder builder;

    /**
     * Constructor
     *
     * @param builder builder
     */
    private PushMessage(Builder builder) {
        this.builder = builder;
    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Any field may stay null; only the two parsing constructors default messageCode to
         * UNKNOWN when its key is absent.
         */
        private PushMessageCode messageCode;
        private String accountId, licensePlateNumber, text, title;
        private Short reasonCode;
        private Integer version;
        private Boolean testSuccessful;
        private Long messageTime;
        
        public Builder() {
            // The cast selects the Map overload, since a bare null would match both constructors.
            // With a null map every field, messageCode included, stays null rather than UNKNOWN.
            this((Map<String, String>) null);
        }

        /**
         * Constructor
         *
         * @param params parameters
         *
         * @throws JSONException if json can not be parsed
         */
        public Builder(JSONObject params) throws JSONException {
            // A missing messageCode key yields UNKNOWN, and any other absent key leaves its field
            // null. getString, getInt, getBoolean and getLong throw JSONException when a present
            // value cannot be coerced.
            this.setMessageCode(params.has("messageCode") ? parseMessageCode(params) : PushMessageCode.UNKNOWN);
            this.setAccountId(params.has("accountID") ? params.getString("accountID") : null);
            // shortValue keeps only the low 16 bits of the int, so 300 stays 300 while 70000
            // becomes 4464.
            this.setReasonCode(params.has("reasonCode") ? Integer.valueOf(params.getInt("reasonCode")).shortValue() : null);
            this.setTestSuccessful(params.has("testSuccessful") ? params.getBoolean("testSuccessful") : null);
            this.setTitle(params.has("title") ? params.getString("title") : null);
            this.setText(params.has("text") ? params.getString("text") : null);
            this.setVersion(params.has("version") ? params.getInt("version") : null);
            this.setLicensePlateNumber(params.has("licensePlateNumber") ? params.getString("licensePlateNumber") : null);
            this.setMessageTime(params.has("messageTime") ? params.getLong("messageTime") : null);
        }

        /**
         * Constructor
         *
         * @param params parameters
         */
        public Builder(Map<String, String> params) {
            if (params != null) {
                // Numeric strings are parsed with valueOf, which throws NumberFormatException on
                // text such as "abc". Unlike the JSON path, the message code here is read only as
                // a number, never as an enum name.
                this.setMessageCode(params.containsKey("messageCode") ? PushMessageCode.fromCode(Integer.valueOf(params.get("messageCode"))) : PushMessageCode.UNKNOWN);
                this.setAccountId(params.containsKey("accountID") ? params.get("accountID") : null);
                this.setReasonCode(params.containsKey("reasonCode") ? Short.valueOf(params.get("reasonCode")) : null);
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // present string becomes false, never null.
                this.setTestSuccessful(params.containsKey("testSuccessful") ? Boolean.valueOf(params.get("testSuccessful")) : null);
                this.setTitle(params.containsKey("title") ? params.get("title") : null);
                this.setText(params.containsKey("text") ? params.get("text") : null);
                this.setVersion(params.containsKey("version") ? Integer.valueOf(params.get("version")) : null);
                this.setLicensePlateNumber(params.containsKey("licensePlateNumber") ? params.get("licensePlateNumber") : null);
                this.setMessageTime(params.containsKey("messageTime") ? Long.valueOf(params.get("messageTime")) : null);
            }
        }

        /**
         * Tries the enum constant name first, e.g. "UNKNOWN". A numeric string such as "5" fails
         * that lookup and is then passed to fromCode. If both attempts throw, UNKNOWN is used, so
         * no exception leaves this method.
         */
        private final PushMessageCode parseMessageCode(JSONObject params) {
            PushMessageCode messageCode;

            try {
                messageCode = PushMessageCode.valueOf(params.getString("messageCode"));
            } catch (Exception e) {

                try {
                    messageCode = PushMessageCode.fromCode(Integer.valueOf(params.getString("messageCode")));
                } catch (Exception e2) {
                    messageCode = PushMessageCode.UNKNOWN;
                }
            }

            return messageCode;
        }

        public Builder setMessageCode(PushMessageCode messageCode) {
            this.messageCode = messageCode;
            return this;
        }

        public Builder setTestSuccessful(Boolean testSuccessful) {
            this.testSuccessful = testSuccessful;
            return this;
        }

        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setMessageTime(Long messageTime) {
            this.messageTime = messageTime;
            return this;
        }

        public Builder setReasonCode(Short reasonCode) {
            this.reasonCode = reasonCode;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public PushMessage build() {
            // The new message shares this builder rather than copying its values.
            return new PushMessage(this);
        }

        public Builder setLicensePlateNumber(String licensePlateNumber) {
            this.licensePlateNumber = licensePlateNumber;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Converts the object to json
     *
     * @return JSONObjects
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject params = new JSONObject();
        // org.json's put removes the key when the value is null, so unset fields are left out of
        // the JSON instead of being written as null.
        params.put("messageCode", builder.messageCode != null ? builder.messageCode.getCode() : null);
        params.put("accountID", builder.accountId);
        params.put("reasonCode", builder.reasonCode);
        params.put("testSuccessful", builder.testSuccessful);
        params.put("title", builder.title);
        params.put("text", builder.text);
        params.put("version", builder.version);
        params.put("licensePlateNumber", builder.licensePlateNumber);
        params.put("messageTime", builder.messageTime);
        return params;
    }

    @Override
    public void onTimeout(long timeout) { }

    public String getAccountId() {
        return builder.accountId;
    }

    public String getLicensePlateNumber() {
        return builder.licensePlateNumber;
    }

    public PushMessageCode getMessageCode() {
        return builder.messageCode;
    }

    @Override
    public boolean equals(Object object) {
        // Stays false unless the other object is a PushMessage whose nine fields all match under
        // ObjectUtils.areEqual. Once one comparison fails, the short-circuiting && skips the
        // remaining ones.
        boolean isEqual = false;

        if (object != null) {

            if (object instanceof PushMessage) {
                PushMessage other = (PushMessage) object;
                isEqual = ObjectUtils.areEqual(this.getMessageCode(), other.getMessageCode());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getAccountId(), other.getAccountId());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getReasonCode(), other.getReasonCode());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getTestSuccessful(), other.getTestSuccessful());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getTitle(), other.getTitle());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getText(), other.getText());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getVersion(), other.getVersion());
                isEqual &= isEqual && ObjectUtils.areEqual(this.getLicensePlateNumber(), other.getLicensePlateNumber());
                isEqual = isEqual && ObjectUtils.areEqual(this.getMessageTime(), other.getMessageTime());
            }

        }

        return isEqual;
    }

    public Long getMessageTime() {
        return builder.messageTime;
    }

    public Short getReasonCode() {
        return builder.reasonCode;
    }

    public String getText() {
        return builder.text;
    }

    @Override
    public int hashCode() {
        // ORs together each non-null field's hash after xoring it with a fixed mask. An accountId
        // alone gives its hash ^ 127; version uses 127 ^ 7 = 120, license plate 127 ^ 31 = 96 and
        // message time 127 ^ 19 = 108. messageCode and text are never included, so messages that
        // differ only in those fields share a hash.
        int hash = 0;

        if (this.getAccountId() != null) {
            hash |= this.getAccountId().hashCode() ^ 127;
        }

        if (this.getReasonCode() != null) {
            hash |= this.getReasonCode().hashCode() ^ 31;
        }

        if (this.getTestSuccessful() != null) {
            hash |= this.getTestSuccessful().hashCode() ^ 7;
        }

        if (this.getTitle() != null) {
            hash |= this.getTitle().hashCode() ^ 19;
        }

        if (this.getVersion() != null) {
            hash |= this.getVersion().hashCode() ^ 127 ^ 7;
        }

        if (this.getLicensePlateNumber() != null) {
            hash |= this.getLicensePlateNumber().hashCode() ^ 127 ^ 31;
        }

        if (this.getMessageTime() != null) {
            hash |= this.getMessageTime().hashCode() ^ 127 ^ 19;
        }

        return hash;
    }

    public String getTitle() {
        return builder.title;
    }

    public Integer getVersion() {
        return builder.version;
    }

    public Boolean getTestSuccessful() {
        return builder.testSuccessful;
    }
}
