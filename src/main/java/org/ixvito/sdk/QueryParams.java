/*
 * Names every hit parameter the SDK can set and maps each one to the query key it travels under.
 * TrackMe uses these keys when it builds a tracker's query string.
 */
package org.ixvito.sdk;

/**
 * The parameters of a hit, each with the query key under which a tracker sends its value.
 */
public enum QueryParams {
    TITLE("title"),
    ACTION_NAME("action_name"),
    URL("url"),
    URL_PATH("url_path"),
    REFERER("urlref"),
    USER_ID("uid"),
    USER_ID_V1("uid_v1"),
    CUSTOMER_VAR("customer_var"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar"),
    EVENT_NAME("event_name"),
    EVENT_BODY("event_body"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME_V1("e_n"),
    GOAL_ID("idgoal"),
    ORDER_ID("ec_id"),
    REVENUE("revenue"),
    ECOMMERCE_ITEMS("ec_items"),
    SUBTOTAL("ec_st"),
    TAX("ec_tx"),
    SHIPPING("ec_sh"),
    DISCOUNT("ec_dt");

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the query key rather than the constant name, for example "urlref" for REFERER.
        // valueOf still expects the constant name, not the key.
        return value;
    }
}
